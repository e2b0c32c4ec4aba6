/*
 * Shows the signed-in user's list of receipts ("notas") for a loyalty program. onCreate reads the
 * reader key from the intent and calls carregarNotas, which opens a cancellable progress dialog
 * and starts a ReceiptListRequest with the account cookie. The request reports back through the
 * ConnectionListener callbacks. On success the list goes to a ListarNotasFragment inside a Bundle,
 * or an empty-state layout is shown; on failure a dialog or snackbar is chosen by error code. The
 * task field is shared by the cancel listener, onDestroy and carregarNotas, so only the latest
 * request is tracked and cancelled.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Note;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ReceiptImageRequest;
import app.network.ReceiptListRequest;
import app.network.SendReceiptRequest;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

public class ListarNotasActivity extends NavigationActivity implements ConnectionListener {

	/**
	 * self lets the anonymous dialog listener pass the activity to setupHelper without qualifying
	 * this.
	 */
	public ListarNotasActivity self = this;
	/**
	 * Result code set when the session expires, so the caller receives 0 together with the
	 * sessaoExpirada extra.
	 */
	public static final int DEFAULT_CODE = 0;
	public ArrayList<Note> notas;
	public String chaveLeitorMobile;
	public ProgressDialog progressDialog;
	public ReceiptListRequest task;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.lista_notas);

		final Intent intent = getIntent();
		// May be null if the extra is absent; it is only forwarded to TipoEnvioNotasActivity when
		// a new receipt is added.
		chaveLeitorMobile = intent.getStringExtra("chave_leitor_mobile");

		carregarNotas();
	}

	public void carregarNotas() {
		// Each call assigns a new dialog and a new task, replacing the previous references;
		// reloads after a submitted receipt also come through here.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				// Cancelling the dialog aborts the request and clears task so onDestroy does not
				// cancel it a second time.
				if (task != null) {
					task.cancelRequest();
					task = null;
				}
			}
		});

		task = new ReceiptListRequest(ListarNotasActivity.this, AccountStorage.getAccountCookie(ListarNotasActivity.this));
		task.start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_bt_nova_nota_fidelidade, menu);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.menu_bt_nova_nota) {

			final Context context = getApplicationContext();
			// The target class is resolved through sdkManager, so a substituted subclass can be
			// launched; request code 100 ties the answer back to onActivityResult.
			final Intent intent = new Intent(context, RalratroApp.sdkManager.resolve(TipoEnvioNotasActivity.class).getClass());

			intent.putExtra("chave_leitor_mobile", chaveLeitorMobile);
			startActivityForResult(intent, 100);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {

			// Only RESULT_OK triggers a reload; any other result leaves the current list as it is.
			if (resultCode == RESULT_OK) {
				// Atualiza lista de notas
				carregarNotas();
			}
		}
	}

	/**
	 * Dispatches on the concrete request type; ReceiptImageRequest and SendReceiptRequest
	 * completions both reload the list, which later ends in the ReceiptListRequest branch.
	 */
	public void conexaoRetornouComSucesso(HttpTask clazz) {
		if (clazz instanceof ReceiptListRequest) {
			// The unchecked cast relies on ReceiptListRequest producing an ArrayList of Note.
			notas = (ArrayList<Note>) clazz.getResult();
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// For example, 3 notes hide the empty layout and replace the fragment container with a
			// new fragment holding those 3; an empty result only shows the empty layout and leaves
			// any earlier fragment in place.
			if (!notas.isEmpty()) {
				findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
				final ListarNotasFragment frag = (ListarNotasFragment) RalratroApp.sdkManager.resolve(ListarNotasFragment.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("notas", notas);
				frag.setArguments(bundle);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.lista_ultimas_notas_frag, frag);
				// commitAllowingStateLoss lets the callback replace the fragment even when it
				// arrives after the activity state was saved.
				transaction.commitAllowingStateLoss();
			} else {
				findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
			}
		}
		if (clazz instanceof ReceiptImageRequest) {
			// nota foi enviada
			carregarNotas();
		}
		if (clazz instanceof SendReceiptRequest) {
			// nota foi enviada
			carregarNotas();
		}
	}

	/**
	 * Dismisses the loader first, then picks feedback by error code: -401 runs the session-expired
	 * path, -400 shows the server's own message in a snackbar, and any other code shows a generic
	 * connection error.
	 */
	public void conexaoRetornouComErro(HttpTask clazz) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		// conexão retornou erro. Posso alertar o usuário de alguma forma
		if (clazz.error.getCode() == -401) {
			// se o erro foi 401 (Unauthorized), tenho de fazer logout do usuário
			Builder b = new Builder(this);
			b.setTitle(R.string.aviso);
			b.setMessage(R.string.erro_sessao_expirada);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// setupHelper runs only when the user presses OK, after the logout below has
					// already happened.
					setupHelper(self);
				}
			});
			b.show();

			// Logout and the result intent run right away, not on dialog dismissal, so the caller
			// gets sessaoExpirada=true with DEFAULT_CODE whenever this activity finishes.
			AccountStorage.logout(this);
			final Intent intent = new Intent();
			intent.putExtra("sessaoExpirada", true);
			this.setResult(DEFAULT_CODE, intent);
		} else if (clazz.error.getCode() == -400) {
			Snackbar.make(findViewById(R.id.lista_notas_layout), clazz.error.getMessage(), Snackbar.LENGTH_SHORT).show();

		} else {
			Snackbar.make(findViewById(R.id.lista_notas_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
		}
	}

	public void onDestroy() {

		// Cancels an in-flight request so its callback does not reach a destroyed activity; the
		// null check on the dialog covers the case where it was never created.
		if (task != null) {
			task.cancelRequest();
			task = null;
		}

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen on every resume, including returns from the receipt submission flow.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_minhas_notas_fidelidade));
	}
}
