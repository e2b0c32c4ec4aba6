package estacionamento;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.model.Cliente;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * "Apagar cartão" confirmation of the account screen: forgets the parking card saved for the
 * signed-in client by the configured payment partner — WPS ("CARTAOWPS" + client) or NEPOS/PagPark
 * ("CARTAONEPOS" + client + establishment) — and hides the card row.
 */
public final class ApagarCartaoListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int pagamento;

    public ApagarCartaoListener(Activity activity, int pagamento) {
        this.activity = activity;
        this.pagamento = pagamento;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = activity.getApplicationContext();
        String uuid = new Cliente(context).getUserId();
        if (uuid == null) {
            uuid = "";
        }
        String arquivo = null;
        if (pagamento == context.getResources().getInteger(R.integer.pagamento_wps)) {
            arquivo = "CARTAOWPS" + uuid;
        } else if (pagamento == context.getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
            arquivo = "CARTAONEPOS" + uuid + context.getString(R.string.id_estabelecimento_estacionamento_nepos_pagpark);
        }
        if (arquivo != null) {
            context.getSharedPreferences(arquivo, Context.MODE_PRIVATE).edit().clear().apply();
            View container = activity.findViewById(R.id.informacao_numero_cartao_container);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
        dialog.dismiss();
    }
}
