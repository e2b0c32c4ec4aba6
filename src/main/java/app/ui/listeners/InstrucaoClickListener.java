/*
 * Handles view clicks by action. Action 0 opens InstrucaoImpressaoActivity for the current
 * promocao, 1 hides the keyboard and runs consultarTicket, and any other value cancels a
 * LoginDialog.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.zenvanex.InstrucaoImpressaoActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;

import app.parking.ui.ConsultaTicketFragment;
import login.LoginDialog;

public final class InstrucaoClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public InstrucaoClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                PromocaoActivity activity = (PromocaoActivity) this.target;
                Intent intent = new Intent(activity, InstrucaoImpressaoActivity.class);
                intent.putExtra("promocao", activity.promocao);
                // Request code 6 is how the activity's onActivityResult tells this result apart
                // from its other launches.
                activity.startActivityForResult(intent, 6);
                break;
            }
            case 1: {
                ConsultaTicketFragment fragment = (ConsultaTicketFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                fragment.consultarTicket();
                break;
            }
            default:
                ((LoginDialog) this.target).onCancelClicked();
        }
    }
}
