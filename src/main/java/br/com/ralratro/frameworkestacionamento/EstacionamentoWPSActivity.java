/*
 * Starts the WPS parking flow in a single container. It shows either the ticket lookup or, when
 * the caller asks to resume a pending Pix, the Pix payment fragment with that transaction. The
 * fragment is added only on first creation.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import app.parking.ui.BaseActivity;
import app.parking.ui.ConsultaHolder;
import app.parking.ui.PagarTicketPixFragment;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * WPS parking screen opened by MBFrameworkEstacionamento: hosts the ticket lookup (ConsultaHolder),
 * or, with "abrirTransacaoPendente", the pending Pix transaction of "transacao_pix".
 */
public class EstacionamentoWPSActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_estacionamento_wps);
        showToolbarTitle(R.string.mb_actionbar_pagamento);
        // After recreation the fragment manager restores the fragment already in the container.
        // Adding it again would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        // When the flag is false or missing, the ticket lookup is shown.
        if (getIntent().getBooleanExtra("abrirTransacaoPendente", false)) {
            Bundle args = new Bundle();
            // The transaction is passed to the fragment under the same "transacao_pix" key; it is
            // null if the extra is absent.
            args.putParcelable("transacao_pix", getIntent().getParcelableExtra("transacao_pix"));
            getSupportFragmentManager().beginTransaction().add(R.id.estacionamento_wps_container, PagarTicketPixFragment.class, args).commit();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.estacionamento_wps_container, ConsultaHolder.class, null).commit();
        }
    }
}
