package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.session.AppUtils;
import analytics.AnalyticsTracker;
import app.model.PermanenciaResultado;
import app.util.DateFormatter;

import java.text.ParseException;
import java.util.Locale;

/**
 * Activity que exibe o layout do recibo do estacionamento.
 */
public final class ReceiptActivity extends NavigationActivity {
    /**
     * Layout que engloba o tempo entrada.
     */
    public LinearLayout dataEntryLayout;

    /**
     * Layout que engloba tempo saída.
     */
    public LinearLayout dataExitLayout;

    /**
     * Layout que engloba o tempo pagamento.
     */
    public LinearLayout paymentDateLayout;

    /**
     * Layout que engloba o CPF.
     */
    public LinearLayout cpfCnpjLayout;

    /**
     * Textview do número do ticket do cliente.
     */
    public TextView ticketNumberView;

    /**
     * Textview que exibe o valor pago pelo o cliente.
     */
    public TextView amountView;

    /**
     * Textview data de entrada.
     */
    public TextView entryDateView;

    /**
     * Textview data de saída.
     */
    public TextView exitDateView;

    /**
     * Textview data de pagamento.
     */
    public TextView paymentDateView;

    /**
     * Textview do cpf ou cnpj.
     */
    public TextView cpfCnpjView;

    /**
     * Textview do número de série, correspondente ao RPS.
     */
    public TextView rpsView;

    /**
     * Recibo do estacionamento.
     */
    public PermanenciaResultado receipt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean createdByPayment = false;

        /* infla o layout */
        setContentView(R.layout.recibo_linkc);

        /* resgata as views necessárias para preencher o recibo */
        ticketNumberView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_numero_ticket);
        amountView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_valor_pago);
        dataEntryLayout = (LinearLayout) findViewById(R.id.recibo_data_entrada_layout);
        entryDateView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_data_entrada);
        dataExitLayout = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_data_saida_ate_layout);
        exitDateView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_data_saida_ate);
        paymentDateLayout = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_data_pagamento_layout);
        paymentDateView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_data_pagamento);
        cpfCnpjLayout = (LinearLayout) findViewById(R.id.recibo_cpf_cnpj_wrapper);
        cpfCnpjView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_cpf_cnpj);
        rpsView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_rps);

        Intent intent = getIntent();

        /* recupera o recibo do estacionamento e verifica origem do mesmo */
        if (intent != null) {
            // The extra must be present, since its fields are read right after.
            receipt = intent.getParcelableExtra("recibo_linkc");
            createdByPayment = intent.getBooleanExtra("pagamento_linkc", false);
            ticketNumberView.setText(receipt.ticketNumber);
            // amountPaid is a numeric string. "12.5" shows "R$ 12,50" in a pt-BR locale and "R$
            // 12.50" in en-US.
            amountView.setText(String.format(Locale.getDefault(), "R$ %.02f", Double.parseDouble(receipt.amountPaid)));

            /* tenta definir o tempo de entrada deltro do recibo */
            try {
                // Each date is formatted on its own. A parse failure hides only that row.
                final String entrada = DateFormatter.formatDate(receipt.entryDate);
                entryDateView.setText(entrada);
            } catch (ParseException e) {
                Log.e("y1", "preencherDados: formato de data incorreto", e);

                dataEntryLayout.setVisibility(View.GONE);
            }

            /* tenta definir o tempo de saída deltro do recibo */
            try {
                final String saida = DateFormatter.formatDate(receipt.exitDate);
                exitDateView.setText(saida);
            } catch (ParseException e) {
                Log.e("y1", "preencherDados: formato de data incorreto", e);

                dataExitLayout.setVisibility(View.GONE);
            }

            /* tenta definir o tempo de pagamento deltro do recibo */
            try {
                final String data = DateFormatter.formatDate(receipt.paymentDate);
                paymentDateView.setText(data);
            } catch (ParseException e) {
                Log.e("y1", "preencherDados: formato de data incorreto", e);

                paymentDateLayout.setVisibility(View.GONE);
            }

            /* verifica se o recibo possui CPF ou CNPJ */
            if (receipt.documento.equals("")) {
                cpfCnpjLayout.setVisibility(View.GONE);
            } else {
                cpfCnpjView.setText(receipt.documento);
            }

            rpsView.setText(receipt.rps);
        }

        /* caso a activity tenha sido criada no fluxo de pagamento */
        if (createdByPayment) {
            // Only when the "pagamento_linkc" extra is true, which defaults to false.
            AppUtils.showRatingIfNeeded(this);
        }
    }

    @Override
    public void onResume() {
        // receipt comes from the intent read in onCreate. success (a payment receipt) picks the screen name sent
        // to analytics.
        super.onResume();

        /* seleciona definição do nome da view segundo o Analytics */
        if (receipt.success) {
            AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
        } else {
            AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_extrato));
        }
    }
}
