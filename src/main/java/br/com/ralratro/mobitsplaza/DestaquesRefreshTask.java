/*
 * Timer task that starts a new search when the activity's pending text differs, ignoring case,
 * from the last searched term, replacing any running search request.
 */
package br.com.ralratro.mobitsplaza;

import java.util.TimerTask;

import app.network.SearchRequest;
import app.session.AccountStorage;

public final class DestaquesRefreshTask extends TimerTask {
	public final SearchQueryListener parent;

	public DestaquesRefreshTask(SearchQueryListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// Nothing to do while the typed text matches the last searched term
		if (parent.activity.textoPendente.equalsIgnoreCase(parent.activity.termoBusca)) {
			return;
		}

		// The term is recorded before the request starts, so later ticks with the same text return
		// early.
		parent.activity.termoBusca = parent.activity.textoPendente;

		if (parent.activity.buscaTask != null) {
			parent.activity.buscaTask.cancelRequest();
		}

		parent.activity.buscaTask = new SearchRequest(parent.activity, parent.activity.termoBusca, AccountStorage.getAccountCookie(parent.activity));
		parent.activity.buscaTask.start();

		// TimerTask runs on the timer's own thread, so clearing results is posted to the UI
		// thread, and it is skipped while progressoPesquisa is null.
		parent.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (parent.activity.progressoPesquisa != null) {
					DestaquesActivity.limparResultados(parent.activity);
				}
			}
		});
	}
}
