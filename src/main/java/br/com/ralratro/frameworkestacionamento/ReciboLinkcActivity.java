/*
 * Fills the shared receipt layout with a Linkc payment. The amount and payer document come from a
 * Receipt when one is passed, and otherwise from a statement item. Rows that neither source
 * supplies are hidden before any filling, so only the amount and document remain, plus the ticket
 * number and payment date for statement items. When neither extra is present, the static rows are
 * still hidden but nothing is filled.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.parking.ui.BaseActivity;

import br.com.ralratro.frameworkestacionamento.modelo.ExtratoLinkcItem;
import br.com.ralratro.frameworkestacionamento.modelo.Receipt;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * Shows a Linkc payment: right after paying ("recibo_linkc" with "pagamento_linkc" true, with the
 * success banner) or picked from the statement ("extrato_linkc").
 */
public class ReciboLinkcActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_recibo_wps);
        showToolbarTitle(R.string.mb_actionbar_comprovante);

        // The extra defaults to false, so screens opened from the statement, which do not set it,
        // keep the success banner hidden.
        boolean pagamento = getIntent().getBooleanExtra("pagamento_linkc", false);
        findViewById(R.id.sucesso_pagamento).setVisibility(pagamento ? View.VISIBLE : View.GONE);
        findViewById(R.id.saida_liberada).setVisibility(View.GONE);
        findViewById(R.id.local_pagamento).setVisibility(View.GONE);
        findViewById(R.id.wrapper_desconto).setVisibility(View.GONE);
        findViewById(R.id.btn_recibo_nfse_qr_code).setVisibility(View.GONE);
        // rows Linkc does not give: hidden with their labels
        for (int wrapper : new int[]{R.id.wrapper_recibo_rps, R.id.wrapper_recibo_nfse_numero,
                R.id.wrapper_recibo_nfse_cod_verificacao, R.id.wrapper_recibo_cod_autorizacao, R.id.wrapper_recibo_nsu,
                R.id.wrapper_recibo_cnpj_estabelecimento, R.id.wrapper_recibo_data_entrada}) {
            findViewById(wrapper).setVisibility(View.GONE);
        }

        String valor;
        String documento;
        Receipt recibo = getIntent().getParcelableExtra("recibo_linkc");
        ExtratoLinkcItem item = getIntent().getParcelableExtra("extrato_linkc");
        // The Receipt is checked first, so if both extras are present the statement item is
        // ignored.
        if (recibo != null) {
            valor = recibo.valor;
            documento = recibo.documento;
            // This branch has no ticket number or payment date to write, so those rows are hidden
            // instead of showing layout defaults.
            findViewById(R.id.wrapper_recibo_numero_ticket).setVisibility(View.GONE);
            findViewById(R.id.wrapper_recibo_data_pagamento).setVisibility(View.GONE);
        } else if (item != null) {
            valor = item.valor;
            documento = item.documento;
            ((TextView) findViewById(R.id.recibo_numero_ticket)).setText(item.ticket);
            ((TextView) findViewById(R.id.recibo_data_pagamento)).setText(item.dataPagamento);
        } else {
            // Leaves early with the amount and document rows unfilled, after the fixed rows above
            // were already hidden.
            return;
        }
        ((TextView) findViewById(R.id.recibo_valor_pago)).setText("R$ " + String.format("%.02f", Double.parseDouble(valor)));
        // A null or empty document hides the whole CPF/CNPJ row with its label, not just the text.
        if (documento == null || documento.isEmpty()) {
            findViewById(R.id.wrapper_recibo_cpf_cnpj).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.recibo_cpf_cnpj)).setText(documento);
        }
    }
}
