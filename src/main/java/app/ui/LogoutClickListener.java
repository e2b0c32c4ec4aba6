/*
 * Confirm handler for logout. It logs a logout_iniciado analytics event, shows a progress dialog
 * on the activity and starts a SignOutRequest with the account cookie and the saved GCM token.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.network.SignOutRequest;
import app.session.AccountStorage;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final MinhaContaActivity activity;

    public LogoutClickListener(MinhaContaActivity activity) {
        this.activity = activity;
    }

    /**
     * Metodo chamado quando a opção de logout do usuário é confirmado.
     */

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /* eventos analytics */
        activity.analytics.logEvent("logout_iniciado", null);

        /* requisita logout para o backend */
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        // The dialog cannot be dismissed by the user while the sign-out request runs.
        activity.progressDialog.setCancelable(false);

        // The task is kept in the activity's pendingTask. The token argument is null when no GCM
        // token was saved.
        activity.pendingTask = new SignOutRequest(activity, AccountStorage.getAccountCookie(activity), RalratroApp.getGcmToken(activity));
        activity.pendingTask.start();
    }
}
