/*
 * Dialog button handler in which the constructor's action picks a branch and target is cast to
 * that branch's class. It ends an activity with result 401, passes the click to a fragment,
 * finishes an activity, reloads partners, or applies the EstacionamentoActivity rule. Any action
 * above 3 or below 0 takes the last branch, so its target must be a NavigationActivity.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.ralratro.zenvanex.EmailActivity;
import br.com.ralratro.mobitsplaza.BeneficiosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;

import app.ui.NavigationActivity;

public final class FidelidadeDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public FidelidadeDialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                Activity activity = (EmailActivity) this.target;
                activity.setResult(401, new Intent());
                activity.finish();
                break;
            }
            case 1:
                // Handling of this click, including which button was pressed, is left to the
                // fragment's static handleDialogClick.
                BeneficiosFidelidadeFragment.handleDialogClick((BeneficiosFidelidadeFragment) this.target, dialog, which);
                break;
            case 2: {
                Activity activity = (EventoActivity) this.target;
                dialog.cancel();
                activity.finish();
                break;
            }
            case 3:
                ((ParceirosActivity) this.target).loadPartners();
                break;
            default: {
                // This is the same rule as action 7 of ActivityDialogClickListener: only an
                // EstacionamentoActivity is finished, and any other activity keeps running with
                // the dialog dismissed.
                Activity activity = (NavigationActivity) this.target;
                if (activity instanceof EstacionamentoActivity) {
                    activity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        }
    }
}
