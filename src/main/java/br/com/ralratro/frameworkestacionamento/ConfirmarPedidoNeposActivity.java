/*
 * Shows the outcome of a Nepos payment request and its single OK button, with the layout built in
 * code. The result is preset to RESULT_CANCELED, so leaving with back reports a cancel. OK
 * replaces that result with RESULT_OK before finishing.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.ui.BaseActivity;

import br.com.ralratro.frameworkestacionamento.modelo.Ticket;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Confirms a Nepos payment request: shows the ticket ("ticketNepos") and the Nepos order
 * ("identificacao_integracao"). OK closes with RESULT_OK (the payment screen closes too); back
 * closes with RESULT_CANCELED (the payment screen queries the ticket again).
 */
public class ConfirmarPedidoNeposActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mb_actionbar_pagamento);
        Ticket ticket = getIntent().getParcelableExtra("ticketNepos");
        String pedido = getIntent().getStringExtra("identificacao_integracao");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels; at a density of 2.0 that is 32 px on every side.
        int margem = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(margem, margem, margem, margem);

        TextView mensagem = new TextView(this);
        mensagem.setGravity(Gravity.CENTER);
        StringBuilder texto = new StringBuilder(getString(R.string.mb_ticket_pago_com_sucesso));
        // Each extra is optional and its line is left out when it is missing. With both present,
        // the text reads the success message, a blank line, "Ticket 123", then the order on its
        // own line.
        if (ticket != null) {
            texto.append("\n\nTicket ").append(ticket.numero);
        }
        if (pedido != null) {
            texto.append("\n").append(pedido);
        }
        mensagem.setText(texto);
        layout.addView(mensagem);

        Button ok = new Button(this);
        ok.setText(R.string.mb_ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(ok);
        setContentView(layout);
        // Set as the default result, so any exit other than OK reports a cancel.
        setResult(RESULT_CANCELED);
    }
}
