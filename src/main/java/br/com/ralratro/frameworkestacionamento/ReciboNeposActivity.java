/*
 * Fills the shared receipt layout with one Nepos receipt. Ticket number, amount, entry and payment
 * dates and establishment CNPJ are always written. Optional fields go through setTextOrHide, which
 * drops a row whose value is null or empty. The success banner, discount block, invoice rows and
 * QR code button are always hidden here.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.parking.ui.BaseActivity;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Shows one Nepos receipt, passed as the "recibo_nepos" extra.
 */
public class ReciboNeposActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recibo_wps);
        showToolbarTitle(R.string.mb_actionbar_comprovante);

        ReciboNeposData recibo = getIntent().getParcelableExtra("recibo_nepos");
        // Without the extra, the method returns before any view is touched, so the layout keeps
        // its inflated visibility.
        if (recibo == null) {
            return;
        }
        findViewById(R.id.sucesso_pagamento).setVisibility(View.GONE);
        findViewById(R.id.wrapper_desconto).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.recibo_numero_ticket)).setText(recibo.numeroTicket);
        ((TextView) findViewById(R.id.recibo_valor_pago)).setText("R$ " + String.format("%.02f", recibo.valorPago));
        ((TextView) findViewById(R.id.recibo_data_entrada)).setText(recibo.dataEntrada);
        ((TextView) findViewById(R.id.recibo_data_pagamento)).setText(recibo.dataPagamento);
        ((TextView) findViewById(R.id.recibo_cnpj_estabelecimento)).setText(recibo.cnpjEstabelecimento);
        setTextOrHide(recibo.documento, R.id.recibo_cpf_cnpj, R.id.wrapper_recibo_cpf_cnpj);
        setTextOrHide(recibo.codigoAutorizacao, R.id.recibo_cod_autorizacao, R.id.wrapper_recibo_cod_autorizacao);
        setTextOrHide(recibo.nsu, R.id.recibo_nsu, R.id.wrapper_recibo_nsu);
        // Passing null hides the RPS and NFS-e rows unconditionally, reusing the same helper.
        setTextOrHide(null, R.id.recibo_rps, R.id.wrapper_recibo_rps);
        setTextOrHide(null, R.id.recibo_nfse_numero, R.id.wrapper_recibo_nfse_numero);
        setTextOrHide(null, R.id.recibo_nfse_cod_verificacao, R.id.wrapper_recibo_nfse_cod_verificacao);
        findViewById(R.id.btn_recibo_nfse_qr_code).setVisibility(View.GONE);
    }

    /**
     * Hides the wrapper rather than the text view so no bare label is left. For example, nsu ""
     * hides wrapper_recibo_nsu, while nsu "123" sets recibo_nsu to "123".
     */
    private void setTextOrHide(String texto, int idTexto, int idWrapper) {
        if (texto == null || texto.isEmpty()) {
            findViewById(idWrapper).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(idTexto)).setText(texto);
        }
    }
}
