/*
 * Routes a dialog button click to one of several screens: the int action fixed at construction
 * picks the branch, and target is cast to the class that branch expects. Branches end an activity
 * with a result, close a dialog or activity, rerun start-up steps, or open the store page. Whoever
 * builds the listener must pair action and target correctly, because a target of the wrong class
 * throws ClassCastException only when the button is pressed. Any action outside 0 to 7 lands in
 * the store-page branch.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.zenvanex.AutenticacaoActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.frameworkestacionamento.SalvarPlacaDialog;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.NavigationActivity;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActivityDialogClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                Activity activity = (AutenticacaoActivity) this.target;
                // Result code 401 with an empty Intent goes to whichever activity started this one
                // for a result, and finish() then delivers it.
                activity.setResult(401, new Intent());
                activity.finish();
                break;
            }
            case 1: {
                NotasActivity activity = (NotasActivity) this.target;
                Intent intent = new Intent();
                // Unlike action 0, the caller also gets the promocao back under the "promocao"
                // key.
                intent.putExtra("promocao", activity.promocao);
                activity.setResult(401, intent);
                activity.finish();
                break;
            }
            case 2: {
                DialogFragment fragment = (SalvarPlacaDialog) this.target;
                // This goes through the DialogFragment's getDialog() rather than the dialog
                // argument, and cancel(), unlike dismiss(), also runs any cancel listener.
                fragment.getDialog().cancel();
                break;
            }
            case 3: {
                NavigationActivity activity = (ExtratoEstacionamentoActivity) this.target;
                // The session is over: back to the start screen.
                activity.setupHelper(activity);
                break;
            }
            case 4: {
                Activity activity = (FilmeActivity) this.target;
                dialog.cancel();
                activity.finish();
                break;
            }
            case 5: {
                SplashActivity activity = (SplashActivity) this.target;
                // Same retry as SplashRetryListener.
                if (!activity.showTermsIfNeeded()) {
                    activity.checkStartupRequirements();
                }
                break;
            }
            case 6: {
                Activity activity = (VerCupomActivity) this.target;
                dialog.dismiss();
                activity.finish();
                break;
            }
            case 7: {
                Activity activity = (NavigationActivity) this.target;
                // Only an EstacionamentoActivity is closed; any other NavigationActivity just
                // dismisses the dialog and stays open.
                if (activity instanceof EstacionamentoActivity) {
                    activity.finish();
                } else {
                    dialog.dismiss();
                }
                break;
            }
            default: {
                // Opens this app's store page, if some app can handle the link
                Activity activity = (Activity) this.target;
                // The URL is the string resource prefix followed by the package name, so the link
                // always names the installed package.
                String url = activity.getString(R.string.url_fixa_avaliacao_google_play) + activity.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                // Without this check, startActivity would throw ActivityNotFoundException on a
                // device with nothing able to open the URL.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}
