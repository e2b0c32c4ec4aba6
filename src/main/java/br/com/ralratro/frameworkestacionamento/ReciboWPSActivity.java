/*
 * Fills a receipt screen from the TicketItem passed as the "recibo" intent extra. When the
 * "sucesso" extra is true it also shows a payment-confirmation block with the garage name and, if
 * "saida_ate" is set, a formatted date from it, then notifies the framework's WPS listener.
 * Amounts are formatted with two decimals, optional fiscal fields are shown or hidden through
 * setTextOrHide, and abrirNotaFiscal opens the receipt's url in ExibirSiteActivity.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DateFormatter;

import app.parking.ui.BaseActivity;

import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import br.com.ralratro.frameworkestacionamento.modelo.TicketItem;

import analytics.Analytics;

import java.util.Date;

/**
 * Activity exibida após o pagamento dos tickets do estacionamento. Também é
 * usada para visualizar recibos já existentes.
 */
public class ReciboWPSActivity extends BaseActivity {

    public TextView numeroTicket, rps, dataEntrada, dataPagamento, cnpjEstabelecimento, cpfCnpj, valorPago, valorOriginal, valorDesconto, nfseNumero, nsu, codAutorizacao, codVerificacao;
    public LinearLayout wrapperDesconto, wrapperRps, wrapperCpfCnpj, wrapperNfseNumero, wrapperNsu, wrapperCodAutorizacao, wrapperCodVerificacao;
    public Button btnQrCode;
    public ImageView poweredByView;
    public TicketItem recibo;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_recibo_wps);
        showToolbarTitle(R.string.mb_actionbar_comprovante);

        numeroTicket = (TextView) findViewById(R.id.recibo_numero_ticket);
        valorPago = (TextView) findViewById(R.id.recibo_valor_pago);
        dataEntrada = (TextView) findViewById(R.id.recibo_data_entrada);
        dataPagamento = (TextView) findViewById(R.id.recibo_data_pagamento);
        cnpjEstabelecimento = (TextView) findViewById(R.id.recibo_cnpj_estabelecimento);
        cpfCnpj = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        rps = (TextView) findViewById(R.id.recibo_rps);
        valorOriginal = (TextView) findViewById(R.id.recibo_valor_original);
        valorDesconto = (TextView) findViewById(R.id.recibo_valor_desconto);
        nfseNumero = (TextView) findViewById(R.id.recibo_nfse_numero);
        nsu = (TextView) findViewById(R.id.recibo_nsu);
        codAutorizacao = (TextView) findViewById(R.id.recibo_cod_autorizacao);
        codVerificacao = (TextView) findViewById(R.id.recibo_nfse_cod_verificacao);
        btnQrCode = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
        poweredByView = (ImageView) findViewById(R.id.poweredbyView);

        // The powered-by image is hidden only when the framework singleton asks for it; otherwise
        // the layout's visibility stands.
        MBFrameworkEstacionamento mbf = MBFrameworkEstacionamento.getInstance(this);
        if(mbf.deveEsconderPoweredBy()){
            poweredByView.setVisibility(View.GONE);
        }

        wrapperDesconto = (LinearLayout) findViewById(R.id.wrapper_desconto);
        wrapperRps = (LinearLayout) findViewById(R.id.wrapper_recibo_rps);
        wrapperCpfCnpj = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);
        wrapperNfseNumero = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_numero);
        wrapperNsu = (LinearLayout) findViewById(R.id.wrapper_recibo_nsu);
        wrapperCodAutorizacao = (LinearLayout) findViewById(R.id.wrapper_recibo_cod_autorizacao);
        wrapperCodVerificacao = (LinearLayout) findViewById(R.id.wrapper_recibo_nfse_cod_verificacao);

        Intent extras = getIntent();
        if (extras != null) {
            // The code below dereferences recibo without a check, so callers must always put a
            // "recibo" extra.
            recibo = extras.getParcelableExtra("recibo");

            boolean sucesso = extras.getBooleanExtra("sucesso", false);
            // saida_ate is read as epoch milliseconds for new Date; the default 0 means none and
            // hides the exit row.
            long saidaAte = extras.getLongExtra("saida_ate", 0);
            if (sucesso) {
                findViewById(R.id.sucesso_pagamento).setVisibility(View.VISIBLE);

                // Requires the framework singleton to hold a WPS garage, since getNome is called
                // on it directly.
                String nomeGaragemWPS = MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getNome();

                ((TextView) findViewById(R.id.local_pagamento)).setText(getString(R.string.mb_pagamento_realizado_em, nomeGaragemWPS));

                if (saidaAte != 0) {
                    String saidaAteStr = getString(R.string.mb_pagamento_saida_ate,
                            DateFormatter.formatDateTime(new Date(saidaAte)));
                    ((TextView) findViewById(R.id.saida_liberada)).setText(saidaAteStr);
                } else {
                    ((TextView) findViewById(R.id.saida_liberada)).setVisibility(View.GONE);
                }

                // onCreate already runs on the main thread, so runOnUiThread runs this at once
                // instead of queueing it; the listener is optional and skipped when null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(MBFrameworkEstacionamento.getInstance(ReciboWPSActivity.this).getWPSListener()!=null){
                            MBFrameworkEstacionamento.getInstance(ReciboWPSActivity.this).getWPSListener().sucessoAoExibirComprovante(ReciboWPSActivity.this);
                        }
                    }
                });

            }

            numeroTicket.setText(recibo.numeroTicket);


            // For this value type the paid amount is shown as zero and the full amount moves into
            // the discount row. Example: valorPago 2.50 and valorDesconto 1.00 give paid 0.00,
            // discount 3.50 and original 3.50; with any other type they give 2.50, 1.00 and 3.50.
            // recibo.tipoValor must be non-null for the comparison.
            String tipoValor = "isento valor pequeno";

            if(recibo.tipoValor.equals(tipoValor)){

                // %.02f uses the default locale, so the decimal separator may be a comma.
                valorPago.setText(String.format("R$ %s", String.format("%.02f", 0f)));

            }else{
                valorPago.setText("R$ " + String.format("%.02f", recibo.valorPago));

            }

            dataEntrada.setText(DateFormatter.formatDateTime(recibo.dataEntrada));
            dataPagamento.setText(DateFormatter.formatDateTime(recibo.dataPagamento));
            cnpjEstabelecimento.setText(recibo.cnpjEstabelecimento);

            // The discount block is made visible only for a positive discount; otherwise its
            // visibility is left as the layout defines it.
            if (recibo.valorDesconto > 0) {
                float valorTotal = recibo.valorPago + recibo.valorDesconto;


                if(recibo.tipoValor.equals(tipoValor)){

                    valorDesconto.setText(String.format("R$ %s", String.format("%.02f", recibo.valorDesconto + recibo.valorPago)));
                }else{
                    valorDesconto.setText("R$ " + String.format("%.02f", recibo.valorDesconto));
                }
                valorOriginal.setText("R$ " + String.format("%.02f", valorTotal));
                wrapperDesconto.setVisibility(View.VISIBLE);
            }

            // The "0" check treats a zero document number as absent, hiding the row just as for
            // null or empty.
            if (recibo.cpfCnpj != null && !recibo.cpfCnpj.isEmpty() && !"0".equals(recibo.cpfCnpj)) {
                cpfCnpj.setText(recibo.cpfCnpj);
                wrapperCpfCnpj.setVisibility(View.VISIBLE);
            } else {
                wrapperCpfCnpj.setVisibility(View.GONE);
            }

            // Each optional fiscal field gets its row only when it has text.
            setTextOrHide(recibo.numeroRps, rps, wrapperRps);
            setTextOrHide(recibo.codigoAutorizacao, codAutorizacao, wrapperCodAutorizacao);
            setTextOrHide(recibo.codigoVerificacao, codVerificacao, wrapperCodVerificacao);
            setTextOrHide(recibo.numeroNfse, nfseNumero, wrapperNfseNumero);
            setTextOrHide(recibo.numeroNsu, nsu, wrapperNsu);

            // exibe ou esconde o botão de ver nota fiscal
            if (recibo.url != null && !recibo.url.isEmpty()) {
                btnQrCode.setVisibility(View.VISIBLE);
            } else {
                btnQrCode.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Screen tracking runs on every resume, so returning to this receipt counts again.
        Analytics.trackScreen(this, R.string.mb_ga_extrato, R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }

    /**
     * Hiding leaves the TextView's previous text in place, since only the wrapper's visibility
     * changes; both views must be non-null.
     */
    public static void setTextOrHide(String str, TextView view, LinearLayout wrapper) {
        if (str != null && !str.isEmpty()) {
            view.setText(str);
            wrapper.setVisibility(View.VISIBLE);
        } else {
            wrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Abre o site com a nota fiscal do recibo
     */
    public void abrirNotaFiscal(View v) {
        // Relies on recibo set in onCreate; its url goes to ExibirSiteActivity under the "url"
        // key.
        Analytics.trackEvent(this, getString(R.string.mb_ga_extrato), getString(R.string.mb_ga_ver_nota_fiscal), null, null, null);
        Intent intent = new Intent(this, ExibirSiteActivity.class);
        intent.putExtra("url", recibo.url);
        startActivity(intent);
    }
}
