/*
 * Handles the confirm button of a card-deletion dialog on PagarTicketEstacionamentoActivity:
 * removes the user's saved cards, shows the card-entry form again, logs the deletion and marks the
 * card as not saved.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.session.CartaoUtil;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class DeleteItemDialogListener implements DialogInterface.OnClickListener {
    public final PagarTicketEstacionamentoActivity activity;

    public DeleteItemDialogListener(PagarTicketEstacionamentoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cards are removed by the session user's id converted to a string.
        CartaoUtil.apagarCartoes(this.activity, String.valueOf(this.activity.sessaoUsuario.getId()));
        // These lines swap the saved-card view for the no-card form.
        this.activity.layoutCartaoSalvo.setVisibility(View.GONE);
        this.activity.layoutSemCartao.setVisibility(View.VISIBLE);
        this.activity.guardarCartaoCheck.setVisibility(View.VISIBLE);
        Bundle parametros = new Bundle();
        parametros.putString("categoria", this.activity.truncate(this.activity.getString(R.string.ga_estacionamento)));
        parametros.putString("item_tipo", this.activity.truncate(this.activity.getString(R.string.ga_cartao)));
        // The apagar_item event carries the truncated category and item-type strings.
        this.activity.analytics.logEvent("apagar_item", parametros);
        // sucessoCartaoGravado is reset to the not-saved string, since the stored card is gone.
        this.activity.sucessoCartaoGravado = this.activity.getString(R.string.ga_sucesso_nao);
    }
}
