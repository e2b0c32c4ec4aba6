package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.parking.ui.BaseActivity;
import app.parking.ui.PagarTicketPixFragment;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Pix payment of a WPS ticket, opened by PagarTicketWPSActivity with "transacao_pix": hosts
 * PagarTicketPixFragment, which returns the outcome as this screen's result. While dialogo shows,
 * the fragment holds the status results back.
 */
public class PagarTicketPixWPSActivity extends BaseActivity {
    public AlertDialog dialogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_estacionamento_wps);
        showToolbarTitle(R.string.mb_actionbar_pagamento);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.estacionamento_wps_container, PagarTicketPixFragment.class, getIntent().getExtras()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving keeps the transaction pending: ask first.
        dialogo = new AlertDialog.Builder(this)
                .setTitle(R.string.mb_atencao)
                .setMessage(R.string.wps_sair_pix)
                .setPositiveButton(R.string.mb_sim, (dialog, which) -> finish())
                .setNegativeButton(R.string.mb_nao, null)
                .show();
    }
}
