/*
 * Confirms account deletion. On the positive click it shows a blocking progress dialog, logs the
 * start event and launches an AccountDeletionRequest that carries the stored account cookie. The
 * dialog and the request are both stored on the activity, which keeps the references after this
 * listener returns.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.network.AccountDeletionRequest;
import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Listener do click no botão positivo da dialog de confirmação no ExcluirContaActivity
 */
public final class DeleteAccountConfirmListener implements DialogInterface.OnClickListener {

    public final ExcluirContaActivity activity;

    /**
     * Construtor da classe
     *
     * @param activity activity
     */
    public DeleteAccountConfirmListener(ExcluirContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The indeterminate dialog goes into the activity's field so it stays reachable while the
        // request runs.
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);

        Bundle bundle1 = new Bundle();
        bundle1.putString("categoria", activity.truncate(activity.getString(R.string.ga_conta_shopping)));
        activity.analytics.logEvent("excluir_conta_iniciado", bundle1);

        activity.deletionRequest = new AccountDeletionRequest(activity, AccountStorage.getAccountCookie(activity));
        activity.deletionRequest.start();
    }
}
