/*
 * Handles dialog button clicks for several screens: the action given to the constructor picks a
 * branch, and target is cast to the class that branch needs. Branches end an activity with result
 * 401, call into a ConsultaHolder or a fragment, open system settings, move the splash start-up
 * on, or rebuild and restart a LoginDialog. A mismatched action and target fails only at click
 * time with ClassCastException. Any action above 9 or below 0 is taken as a LoginDialog.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import br.com.ralratro.zenvanex.EdicaoActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.YoutubeVideoPlayer;

import app.parking.ui.ConsultaHolder;
import app.ui.NavigationActivity;
import app.ui.PartnerAuthorizationActivity;
import login.LoginDialog;
import com.facebook.login.LoginClient;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                Activity activity = (EdicaoActivity) this.target;
                // This is the same ending as action 2 here and action 0 of
                // ActivityDialogClickListener: an empty result Intent with code 401, then
                // finish().
                activity.setResult(401, new Intent());
                activity.finish();
                break;
            }
            case 1: {
                PromocaoActivity activity = (PromocaoActivity) this.target;
                // The session is cleared first, then the sign-up opens, as after a 401 result.
                activity.logout();
                activity.abrirCadastro();
                // FrameworkHolder creates its instance on first use, but controller stays null
                // until something assigns it, hence the check before onLogout.
                if (FrameworkHolder.getInstance(activity).controller != null) {
                    FrameworkHolder.getInstance(activity).controller.onLogout();
                }
                break;
            }
            case 2: {
                Activity activity = (TipoEnvioNotasActivity) this.target;
                activity.setResult(401, new Intent());
                activity.finish();
                break;
            }
            case 3: {
                ConsultaHolder holder = (ConsultaHolder) this.target;
                // This passes true, while ViewClickListener action 3 passes false and clears the
                // stored plate first.
                holder.exibirConsulta(true);
                break;
            }
            case 4:
            {
                // Expired session on the NEPOS parking screen: back to the start screen.
                EstacionamentoNEPOSFragment fragment = (EstacionamentoNEPOSFragment) this.target;
                fragment.irParaInicio(fragment.getActivity());
            }
                break;
            case 5: {
                // Opens the system settings page of the WebView package
                Context context = (FilmeActivity) this.target;
                dialog.dismiss();
                // Uri.fromParts builds package:com.google.android.webview, the form the
                // app-details settings screen uses to know which app to show.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", "com.google.android.webview", null));
                context.startActivity(intent);
                break;
            }
            case 6: {
                NavigationActivity activity = (PartnerAuthorizationActivity) this.target;
                // The session is over: back to the start screen.
                activity.setupHelper(activity);
                break;
            }
            case 7: {
                // Fully qualified because this PromocaoActivity is a different class from the
                // imported zenvanex one.
                Activity activity = (br.com.ralratro.mobitsplaza.PromocaoActivity) this.target;
                dialog.cancel();
                activity.finish();
                break;
            }
            case 8: {
                SplashActivity activity = (SplashActivity) this.target;
                // "Mais tarde": the location question is left for a later start, and the app goes on to home.
                activity.setDontAskLocationAgain(false);
                // The push token is registered on this path too, before home opens.
                activity.registerPushToken();
                activity.navigateToHome();
                break;
            }
            case 9: {
                Activity activity = (YoutubeVideoPlayer) this.target;
                dialog.cancel();
                activity.finish();
                break;
            }
            default: {
                LoginDialog loginDialog = (LoginDialog) this.target;
                // createContentView(false) builds a fresh layout. It replaces the current one only
                // while the fragment still has a Dialog, because getDialog() returns null before
                // one is created or after it is gone.
                View contentView = loginDialog.createContentView(false);
                Dialog currentDialog = loginDialog.getDialog();
                if (currentDialog != null) {
                    currentDialog.setContentView(contentView);
                }
                LoginClient.Request request = loginDialog.pendingRequest;
                // A login is restarted only when a request is pending; with none, the dialog just
                // shows the new view.
                if (request != null) {
                    loginDialog.startLogin(request);
                }
                break;
            }
        }
    }
}
