package delegate;

import android.app.Dialog;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.ancar.IntervencaoTagmeActivity;

import app.model.Cliente;
import app.network.HttpTask;
import app.ui.NavigationActivity;
import partners.RedirecionamentoRequest;
import services.ServiceTaskController;

/**
 * Table reservation at a store through Tagme (store screen): after the client accepted Tagme's
 * terms, the backend gives the reservation page of the store (lojaId), opened inside the app.
 * requestTask and dialog are the running request and its progress dialog.
 */
public class TagmeDelegate {

	public int lojaId;
	public HttpTask requestTask;
	public Dialog dialog;

	public final Controlador controlador;

	public TagmeDelegate(NavigationActivity activity) {
		this.controlador = new Controlador(activity);
	}

	public void iniciarReserva() {
		controlador.iniciar();
		atualizar();
	}

	/** The store fragment hands on every activity result. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		controlador.processarResultado(requestCode, resultCode, data);
		atualizar();
	}

	private void atualizar() {
		requestTask = controlador.tarefa;
		dialog = controlador.dialogo;
	}

	/** The Tagme flow; the store goes with the request. */
	public final class Controlador extends ServiceTaskController {

		Controlador(NavigationActivity activity) {
			super(activity);
		}

		@Override
		public String getParceiro() {
			return "tagme";
		}

		@Override
		public int getRequestCode() {
			return 111;
		}

		@Override
		public Class<?> getTelaIntervencao() {
			return IntervencaoTagmeActivity.class;
		}

		@Override
		public boolean isAceito(Cliente cliente) {
			return cliente.getTagmeAceito().after(cliente.getTagmeRevogado());
		}

		@Override
		protected void prepararRequisicao(RedirecionamentoRequest requisicao) {
			requisicao.loja = String.valueOf(lojaId);
		}

		@Override
		public void conexaoRetornouComSucesso(HttpTask task) {
			super.conexaoRetornouComSucesso(task);
			atualizar();
		}

		@Override
		public void conexaoRetornouComErro(HttpTask task) {
			super.conexaoRetornouComErro(task);
			atualizar();
		}
	}
}
