/*
 * Confirms and reports the deletion of the signed-in account. onClickExcluirConta only opens the
 * confirmation; the outcome of the request comes back through the ConnectionListener callbacks,
 * which first close the progress dialog and then either show the success notice or handle the
 * error.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.network.AccountDeletionRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.DeleteAccountConfirmListener;
import app.ui.DialogClickListener;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Account deletion. The button asks for confirmation (DeleteAccountConfirmListener sends
 * AccountDeletionRequest). After the server accepts the request the screen ends with
 * RESULT_FIRST_USER, which makes the account screen sign out; an expired session ends it with
 * RESULT_OK after signing out.
 */
public class ExcluirContaActivity extends NavigationActivity implements ConnectionListener {

	/**
	 * Nothing in this class assigns these two fields, so dismissProgress and onDestroy check them
	 * for null before use.
	 */
	public ProgressDialog progressDialog;
	public AccountDeletionRequest deletionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excluir_conta);
	}

	public void onClickExcluirConta(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.excluir_conta_titulo);
		builder.setMessage(R.string.excluir_conta_confirmacao);
		builder.setPositiveButton(R.string.excluir_conta_botao, new DeleteAccountConfirmListener(this));
		builder.setNegativeButton(R.string.cancelar, null);
		builder.show();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		dismissProgress();

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_conta_shopping)));
		bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("excluir_conta_concluido", bundle);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.aviso);
		builder.setMessage(R.string.excluir_conta_sucesso);
		// Not cancelable, so the notice stays until its OK button is pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogClickListener(this, true, 0));
		builder.show();
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		dismissProgress();

		// An error code of -401 signs the account out locally and closes the screen with
		// RESULT_OK, showing no error dialog.
		if (task.error.getCode() == -401) {
			AccountStorage.logout(this);
			setResult(RESULT_OK);
			finish();
			return;
		}
		String mensagem = task.error.getMessage();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.erro);
		// A missing or empty server message falls back to the generic account connection error.
		if (mensagem == null || mensagem.isEmpty()) {
			builder.setMessage(R.string.erro_conexao_conta);
		} else {
			builder.setMessage(mensagem);
		}
		builder.setPositiveButton(R.string.ok, new DialogClickListener(this, false, 0));
		builder.show();
	}

	public final void dismissProgress() {
		// Does nothing when no dialog exists or it is already closed, so both callbacks can call
		// it unconditionally.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// A request still in flight is cancelled and its reference dropped before super.onDestroy.
		if (deletionRequest != null) {
			deletionRequest.cancelRequest();
			deletionRequest = null;
		}
		super.onDestroy();
	}
}
