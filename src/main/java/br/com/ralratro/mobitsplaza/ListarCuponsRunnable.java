/*
 * Runnable that calls atualizarLista on the activity held by the given Atualizacao, so a list
 * refresh can be posted to run later.
 */
package br.com.ralratro.mobitsplaza;

public final class ListarCuponsRunnable implements Runnable {
	public final ListarCuponsActivity.Atualizacao atualizacao;

	public ListarCuponsRunnable(ListarCuponsActivity.Atualizacao atualizacao) {
		this.atualizacao = atualizacao;
	}

	@Override
	public void run() {
		atualizacao.activity.atualizarLista();
	}

}
