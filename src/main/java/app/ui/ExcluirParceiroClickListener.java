/*
 * Confirm handler that starts revoking a partner's terms for the signed-in account. It shows a
 * progress dialog on ParceirosActivity and logs the start event. It then creates a
 * TermsRevocationRequest, stores it in the activity's request field and starts it.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.network.TermsRevocationRequest;
import app.session.AccountStorage;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class ExcluirParceiroClickListener implements DialogInterface.OnClickListener {
    public final ParceirosActivity activity;
    public final String nome;
    public final String id;

    public ExcluirParceiroClickListener(ParceirosActivity activity, String nome, String id) {
        this.activity = activity;
        this.nome = nome;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParceirosActivity parceiros = activity;
        String nome = this.nome;
        String id = this.id;
        parceiros.progressDialog = ProgressDialog.show(parceiros, null, parceiros.getString(R.string.carregando), true);
        // The progress dialog cannot be cancelled by the user, so it stays up until code elsewhere
        // dismisses it.
        parceiros.progressDialog.setCancelable(false);
        // The lower-cased name serves as both the analytics item type and the request's last
        // argument. For example, "Parceiro X" becomes "parceiro x".
        String nomeMinusculo = nome.toLowerCase();
        Bundle bundle = new Bundle();
        bundle.putString("categoria", parceiros.truncate(parceiros.getString(R.string.ga_parceiro)));
        bundle.putString("item_tipo", parceiros.truncate(nomeMinusculo));
        parceiros.analytics.logEvent("excluir_item_iniciado", bundle);
        // The request gets the account cookie and a timestamp taken at the moment the user
        // confirmed.
        parceiros.request = new TermsRevocationRequest(parceiros, AccountStorage.getAccountCookie(parceiros), id, System.currentTimeMillis(), nomeMinusculo);
        parceiros.request.start();
    }
}
