/*
 * Opens a BeSistemas promotion from its partner button: iniciar shows a blocking progress dialog
 * and starts a redirect request for the set promocao. Either callback closes that dialog and
 * clears tarefa. On success the returned address opens inside the app; on failure an expired
 * session signs the client out with an alert, and other errors show a toast. promocao must be set
 * before iniciar, since its id goes with the request.
 */
package integracao;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Promocao;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.NavigationActivity;
import partners.RedirecionamentoRequest;

/**
 * Partner button of a BeSistemas promotion (promotion screen). The client is already signed in
 * (the screen sends the user through sign-in first): the backend gives the address of the
 * promotion at BeSistemas for the client, opened inside the app.
 */
public class BePromosIntegrator implements ConnectionListener {

	public final NavigationActivity activity;
	public Promocao promocao;
	public HttpTask tarefa;
	public Dialog dialogo;

	public BePromosIntegrator(NavigationActivity activity) {
		this.activity = activity;
	}

	public void iniciar() {
		// Cancels a request still running so that tarefa tracks only the latest one.
		if (tarefa != null) {
			tarefa.cancelRequest();
		}
		ProgressDialog progresso = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
		// The dialog cannot be dismissed by the user; only fecharDialogo closes it, from either
		// callback.
		progresso.setCancelable(false);
		dialogo = progresso;
		RedirecionamentoRequest requisicao = new RedirecionamentoRequest(this, AccountStorage.getAccountCookie(activity), "be_sistemas", 0);
		requisicao.promocao = String.valueOf(promocao.id);
		tarefa = requisicao;
		tarefa.start();
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		fecharDialogo();
		tarefa = null;
		activity.helper.openSiteInApp((String) task.getResult());
	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		fecharDialogo();
		tarefa = null;
		// On -401 the stored account is cleared, and the alert is kept in dialogo like the
		// progress dialog was.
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
		// An empty error message falls back to the generic connection error text.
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
