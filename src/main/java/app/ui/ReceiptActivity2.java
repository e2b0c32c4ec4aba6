/*
 * Displays a parking receipt handed over as the Parcelable extra recibo, copying its fields into
 * the TextViews of the recibo_nepos layout in onCreate. When the pagamento extra is true, the
 * rating prompt from AppUtils may follow once the fields are filled. onResume picks the tracked
 * screen name from the receipt's success flag, so it relies on onCreate having set receipt.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.ComprovanteEstacionamento;
import app.session.AppUtils;

public final class ReceiptActivity2 extends NavigationActivity {

	public TextView cardHighlightView;
	public TextView exitTimeHighlightView;
	public TextView establishmentNameView;
	public TextView establishmentAddressView;
	public TextView ccmView;
	public TextView cnpjView;
	public TextView stateRegistrationView;
	public TextView rpsView;
	public TextView seriesView;
	public TextView operatorView;
	public TextView cardView;
	public TextView barcodeView;
	public TextView paymentDateView;
	public TextView entryDateView;
	public TextView periodTotalView;
	public TextView paidValueView;
	public TextView totalValueView;
	public TextView gate2allView;
	public TextView tidView;
	public TextView authNumberView;
	/**
	 * Set from the intent in onCreate and read again in onResume for the screen name.
	 */
	public ComprovanteEstacionamento receipt;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recibo_nepos);

		// Ids are taken from two R classes, and every view is used without a null check, so each
		// id has to be present in recibo_nepos.
		cardHighlightView = (TextView) findViewById(R.id.recibo_nepos_cartao_destaque);
		exitTimeHighlightView = (TextView) findViewById(R.id.recibo_nepos_saida_ate_destaque);
		establishmentNameView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_nome_estabelecimento);
		establishmentAddressView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_endereco_estabelecimento);
		ccmView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_ccm_estabelecimento);
		cnpjView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_cnpj_estabelecimento);
		stateRegistrationView = (TextView) findViewById(R.id.recibo_nepos_ie_estabelecimento);
		rpsView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_rps);
		seriesView = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_serie);
		operatorView = (TextView) findViewById(R.id.recibo_nepos_operador);
		cardView = (TextView) findViewById(R.id.recibo_nepos_cartao);
		barcodeView = (TextView) findViewById(R.id.recibo_nepos_cod_barras);
		paymentDateView = (TextView) findViewById(R.id.recibo_nepos_data_pagamento);
		entryDateView = (TextView) findViewById(R.id.recibo_nepos_data_entrada);
		periodTotalView = (TextView) findViewById(R.id.recibo_nepos_periodo_total);
		paidValueView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_valor_pago);
		totalValueView = (TextView) findViewById(R.id.recibo_nepos_valor_total);
		gate2allView = (TextView) findViewById(R.id.recibo_nepos_gate2all);
		tidView = (TextView) findViewById(R.id.recibo_nepos_tid);
		authNumberView = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.recibo_nepos_numero_autorizacao);

		// Stays false without an intent or without the pagamento extra, which skips the rating
		// prompt.
		boolean isPayment = false;

		Intent intent = getIntent();

		if (intent != null) {
			receipt = (ComprovanteEstacionamento) intent.getParcelableExtra("recibo");
			isPayment = intent.getBooleanExtra("pagamento", false);

			// The card number fills both the highlight and the detail row.
			cardHighlightView.setText(receipt.numeroCartao);
			exitTimeHighlightView.setText(receipt.saidaAte);
			establishmentNameView.setText(receipt.nomeEstabelecimento);
			establishmentAddressView.setText(receipt.enderecoEstabelecimento);
			ccmView.setText(receipt.ccm);
			cnpjView.setText(receipt.cnpjEstabelecimento);
			stateRegistrationView.setText(receipt.ieEstabelecimento);
			rpsView.setText(receipt.numeroRps);
			seriesView.setText(receipt.serie);
			operatorView.setText(receipt.operador);
			cardView.setText(receipt.numeroCartao);
			barcodeView.setText(receipt.codBarras);
			// Date and time are joined with a single space; a null part prints as the word null,
			// as string concatenation does.
			paymentDateView.setText(receipt.dataPagamento + " " + receipt.horaPagamento);
			entryDateView.setText(receipt.dataEntrada + " " + receipt.horaEntrada);
			periodTotalView.setText(receipt.periodoTotal);
			// The currency prefix is put before the stored value as it is; no number formatting
			// happens here.
			paidValueView.setText("R$ " + receipt.valorPago);
			totalValueView.setText("R$ " + receipt.valorTotal);
			gate2allView.setText(receipt.nomeGateway);
			// The TID and authorization code are placed into format string resources through
			// getString's format arguments.
			tidView.setText(getString(R.string.recibo_ntk_tid, receipt.tid));
			authNumberView.setText(getString(R.string.recibo_ntk_numero_autorizacao, receipt.codAutorizacao));
		}

		if (isPayment) {
			// Only a payment receipt can lead to the rating prompt, and it comes after every field
			// is filled.
			AppUtils.showRatingIfNeeded(this);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The screen name depends on success (a payment receipt): a receipt is tracked separately from a
		// statement.
		if (receipt.success) {
			AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_comprovante_estacionamento));
		} else {
			AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_extrato));
		}
	}
}
