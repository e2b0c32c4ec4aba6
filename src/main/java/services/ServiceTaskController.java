package services;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.IntentLauncher;
import partners.RedirecionamentoRequest;

/**
 * Opens a redirect partner (Foodstop, Scardlet, Tagme) from a screen. A client who has not
 * accepted the partner's terms (or is not signed in) first goes through the partner's
 * intervention screen, which signs in and returns RESULT_OK with the acceptance time
 * ("tempoAceite"). Then the backend gives the partner's address, opened inside the app.
 * tarefa and dialogo are the running request and its progress dialog; the host cancels and
 * dismisses them when it is destroyed.
 */
public abstract class ServiceTaskController implements ConnectionListener {

	public final Activity activity;
	public HttpTask tarefa;
	public Dialog dialogo;

	protected ServiceTaskController(Activity activity) {
		this.activity = activity;
	}

	/** Partner name in the backend paths ("onyo_web", "scardlet", "tagme"). */
	public abstract String getParceiro();

	/** Request code of the intervention screen (its getRequestCode()). */
	public abstract int getRequestCode();

	/** The partner's intervention screen. */
	public abstract Class<?> getTelaIntervencao();

	/** Whether the client's acceptance of the partner's terms is in force. */
	public abstract boolean isAceito(Cliente cliente);

	/** Lets a subclass add its fields to the request (e.g. the store of a reservation). */
	protected void prepararRequisicao(RedirecionamentoRequest requisicao) {
	}

	public void iniciar() {
		Cliente cliente = new Cliente(activity);
		if (cliente.getId() != 0 && isAceito(cliente)) {
			redirecionar(0);
		} else {
			activity.startActivityForResult(new Intent(activity, getTelaIntervencao()), getRequestCode());
		}
	}

	/**
	 * Hands on the intervention screen's answer; results of other request codes are ignored.
	 */
	public void processarResultado(int requestCode, int resultCode, Intent data) {
		if (requestCode == getRequestCode() && resultCode == Activity.RESULT_OK) {
			long tempoAceite = data != null ? data.getLongExtra("tempoAceite", System.currentTimeMillis()) : System.currentTimeMillis();
			redirecionar(tempoAceite);
		}
	}

	public void redirecionar(long tempoAceite) {
		if (tarefa != null) {
			tarefa.cancelRequest();
		}
		ProgressDialog progresso = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
		progresso.setCancelable(false);
		dialogo = progresso;
		RedirecionamentoRequest requisicao = new RedirecionamentoRequest(this, AccountStorage.getAccountCookie(activity), getParceiro(), tempoAceite);
		prepararRequisicao(requisicao);
		tarefa = requisicao;
		tarefa.start();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		fecharDialogo();
		tarefa = null;
		RedirecionamentoRequest requisicao = (RedirecionamentoRequest) task;
		// The reply's client carries the partner's acceptance; it replaces the saved one.
		if (requisicao.cliente != null) {
			requisicao.cliente.save(activity);
		}
		new IntentLauncher(activity).openSiteInApp((String) task.getResult());
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		fecharDialogo();
		tarefa = null;
		if (task.error.getCode() == -401) {
			AccountStorage.logout(activity);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, null);
			dialogo = builder.show();
			return;
		}
		String mensagem = task.error.getMessage();
		Toast.makeText(activity, mensagem.isEmpty() ? activity.getString(R.string.erro_conexao_generico) : mensagem,
				Toast.LENGTH_LONG).show();
	}

	private void fecharDialogo() {
		if (dialogo != null && dialogo.isShowing()) {
			dialogo.dismiss();
		}
		dialogo = null;
	}
}
