/*
 * Shows a promotion's guess prompt, collects the user's typed guess, asks for confirmation and
 * sends it with a PredictionAnswerRequest that reports back to this activity as its listener.
 * onCreate must load promocao from the intent first, because every later step reads its guess
 * fields. enviar fills palpite and progressDialog, which the onSuccess and onFailure callbacks
 * then read. Each outcome dismisses the progress dialog and logs an analytics event. Success
 * finishes with RESULT_OK; failure shows an error dialog.
 */
package br.com.ralratro.zenvanex;

import androidx.appcompat.app.AlertDialog;
import analytics.AnalyticsTracker;
import app.zenvanex.api.ApiTask;
import app.zenvanex.api.PredictionAnswerRequest;
import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.PermissionDialogClickListener;

import br.com.ralratro.zenvanex.model.Promocao;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import analytics.AnalyticsEvent;

import br.com.ralratro.zenvanex.componente.EditTextCustomFont;
import br.com.ralratro.zenvanex.componente.TextViewCustomFont;
import br.com.ralratro.zenvanex.componente.ToolbarCustomFont;
import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.Objects;

public class PalpiteActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {

	public androidx.appcompat.app.ActionBar actionBar;
	public Promocao promocao;
	/**
	 * Holds the trimmed text from the last enviar call, so both callbacks can log the same value
	 * that was sent.
	 */
	public String palpite;
	/**
	 * Set only once the user confirms; the callbacks null-check it because they are its only
	 * readers.
	 */
	public ProgressDialog progressDialog;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.palpite);

		ToolbarCustomFont toolbar = (ToolbarCustomFont) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = Objects
				.requireNonNull(getSupportActionBar());
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The promotion must arrive as the "promocao" parcelable extra; without it the activity
		// finishes and returns before any promocao field is read.
		if (getIntent() != null && getIntent().hasExtra("promocao")) {
			promocao = getIntent().getParcelableExtra("promocao");
			// A promotion whose temPalpite is false is logged and the activity is finished.
			if (!promocao.temPalpite) {
				Log.e("PalpiteActivity", "onCreate: promoção não tem palpite");
				finish();
			}
		} else {
			Log.e("PalpiteActivity", "onCreate: promoção não foi passada");
			finish();
			return;
		}

		actionBar.setTitle(promocao.nomePalpite);

		TextViewCustomFont tituloTextView = (TextViewCustomFont) findViewById(R.id.titulo);
		TextViewCustomFont descricaoTextView = (TextViewCustomFont) findViewById(R.id.descricao);

		tituloTextView.setText(promocao.tituloPalpite);
		// A null or empty description hides the view rather than leaving a blank text area.
		if (promocao.descricaoPalpite != null && !promocao.descricaoPalpite.equals("")) {
			descricaoTextView.setText(promocao.descricaoPalpite);
		} else {
			descricaoTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_palpite));
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void enviar(View v) {
		// The answer is trimmed before sending, so "  12 x 3 " becomes "12 x 3".
		palpite = ((EditTextCustomFont) findViewById(R.id.resposta))
				.getText().toString().trim();
		AlertDialog.Builder a = new AlertDialog.Builder(this);
		a.setTitle(R.string.ep_confirma_palpite);
		a.setMessage(R.string.ep_palpite_aviso);
		// Only the positive button starts the request; the negative button just closes the dialog,
		// and the dialog cannot be cancelled, so the user must pick one.
		a.setPositiveButton(R.string.ep_sim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = ProgressDialog.show(PalpiteActivity.this,
						null, "Enviando...");
				// The non-cancelable progress dialog blocks further input until a callback
				// dismisses it.
				progressDialog.setCancelable(false);

				AnalyticsEvent analyticsParams = new AnalyticsEvent(PalpiteActivity.this);
				analyticsParams.put(R.string.ep_ga_categoria_palpite_ep, "categoria");
				analyticsParams.put("item_nome", promocao.nomePalpite);
				analyticsParams.put("mensagem", palpite);
				analytics.logEvent("enviar_item_iniciado", analyticsParams.params);

				// The activity is passed both as context and as the ApiTaskListener, so the result
				// comes back through onSuccess or onFailure.
				new PredictionAnswerRequest(PalpiteActivity.this, PalpiteActivity.this,
						promocao, palpite).start();
			}
		});
		a.setNegativeButton(R.string.ep_nao, null);
		a.setCancelable(false);
		a.show();
	}

	@Override
	public final void onSuccess(ApiTask apiTask) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		AnalyticsEvent analyticsParams = new AnalyticsEvent(PalpiteActivity.this);
		analyticsParams.put(R.string.ep_ga_categoria_palpite_ep, "categoria");
		analyticsParams.put("item_nome", promocao.nomePalpite);
		analyticsParams.put("mensagem", palpite);
		analyticsParams.put(R.string.ep_ga_com_sucesso, "sucesso");
		analytics.logEvent("enviar_item_concluido", analyticsParams.params);

		// RESULT_OK tells the starting activity that the guess was accepted.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public final void onFailure(ApiTask apiTask) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// sessão expirada
		if (apiTask.error instanceof ErroConexaoException && apiTask.error.codigo == -401) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					PalpiteActivity.this);
			alertBuilder.setTitle(R.string.ep_aviso);
			alertBuilder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
			alertBuilder.setPositiveButton(R.string.ep_botao_ok,
					new PermissionDialogClickListener(PalpiteActivity.this, 1));
			alertBuilder.setCancelable(false);
			alertBuilder.create().show();
			return;
		}

		String errorMessage = apiTask.error.getErrorMessage();
		// When the error carries an empty message, the text is looked up from the error code
		// through ErroConexaoException.getMensagemErro.
		if (errorMessage.equals("")) {
			errorMessage = getString(ErroConexaoException.getMensagemErro(apiTask.error.codigo));
		}

		AnalyticsEvent analyticsParams = new AnalyticsEvent(PalpiteActivity.this);
		analyticsParams.put(R.string.ep_ga_categoria_palpite_ep, "categoria");
		analyticsParams.put("item_nome", promocao.nomePalpite);
		analyticsParams.put("mensagem", palpite);
		analyticsParams.put(R.string.ep_ga_sem_sucesso, "sucesso");
		analyticsParams.put("erro", errorMessage);
		// This uses the same event name as success; the two are told apart by the sucesso value
		// and the extra erro entry.
		analytics.logEvent("enviar_item_concluido", analyticsParams.params);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				this);
		alertBuilder.setTitle(R.string.ep_erro);
		alertBuilder.setMessage(errorMessage);
		alertBuilder.setPositiveButton(R.string.ep_botao_ok, null);
		// The activity stays open after the error dialog, so the user can edit the guess and send
		// again.
		alertBuilder.show();
	}
}
