package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import app.parking.ui.BaseActivity;
import app.parking.ui.ConsultaTicketNeposFragment;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Nepos parking screen opened by MBFrameworkEstacionamento: hosts the ticket lookup (ConsultaTicketNeposFragment).
 */
public class EstacionamentoNeposActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_estacionamento);
        // the toolbar carries the lookup fragment's menu (receipts, delete saved card)
        showToolbarTitle(R.string.mb_actionbar_pagamento);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.estacionamento_frag_container, ConsultaTicketNeposFragment.class, null).commit();
        }
    }
}
