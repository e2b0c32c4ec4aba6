/*
 * Click handler for a partner's revoke control. It shows an alert asking the user to confirm
 * revocation for that partner. OK hands off to ExcluirParceiroClickListener, which starts the
 * revocation request; Cancel only closes the alert.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class RevogacaoClickListener implements View.OnClickListener {
    public final ParceirosActivity activity;
    public final String nomeParceiro;
    public final String idParceiro;
    public final String tipo;

    public RevogacaoClickListener(ParceirosActivity activity, String nomeParceiro, String idParceiro, String tipo) {
        this.activity = activity;
        this.nomeParceiro = nomeParceiro;
        this.idParceiro = idParceiro;
        this.tipo = tipo;
    }

    @Override
    public final void onClick(View view) {
        ParceirosActivity parceiros = activity;
        String nome = nomeParceiro;
        String id = idParceiro;
        String tipoParceiro = tipo;
        AlertDialog.Builder builder = new AlertDialog.Builder(parceiros);
        // The partner's name fills the placeholder in parceiro_alerta_revogacao.
        String mensagem = parceiros.getString(R.string.parceiro_alerta_revogacao, nome);
        builder.setMessage(mensagem);
        builder.setPositiveButton(R.string.ok, new ExcluirParceiroClickListener(parceiros, id, tipoParceiro));
        // A null listener means the negative button only closes the alert.
        builder.setNegativeButton(R.string.cancelar, null);
        builder.create().show();
    }
}
