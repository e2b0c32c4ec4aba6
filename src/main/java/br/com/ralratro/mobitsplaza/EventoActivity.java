/*
 * Shows the details of an event received as the "evento" intent extra. If the extra already has a
 * descricao, EventoFragment is added at once. Otherwise a cancelable progress dialog is shown and
 * the full event is fetched, by chave for deep links or by the event object for any other source.
 * A successful fetch replaces evento, logs a deep-link analytics event when it applies, and then
 * adds the fragment. On failure, a by-object fetch shows a Snackbar and finishes the screen, while
 * a by-chave fetch shows a non-cancelable alert. Opening from a push notification logs its own
 * analytics event.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.session.AccountStorage;
import app.ui.EventoCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.listeners.FidelidadeDialogClickListener;
import app.network.BaseRequest;
import app.network.ConnectionListener;
import app.network.EventoChaveRequest;
import app.network.EventoRequest;
import app.network.HttpTask;

import app.model.Evento;

public class EventoActivity extends NavigationActivity implements ConnectionListener {

	public static final int valorInicial;

	static {
		valorInicial = 0;
	}

	public Evento evento;
	public ProgressDialog progresso;
	public BaseRequest conexaoObterEvento;

	/**
	 * Both flags come from intent extras and default to false. The deep-link flag is read from the
	 * key "veioDeDeep".
	 */
	public boolean veioDePush;
    public boolean veioDeDeepLink;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.evento);

		Intent intent = getIntent();
		
		if (intent != null) {
			// Without this extra evento stays null and no fragment or fetch is started, although
			// the push event below can still be logged.
			evento = intent.getParcelableExtra("evento");
			veioDePush = intent.getBooleanExtra("veioDePush", false);
			String textoNotificacao = intent.getStringExtra("textoNotificacao");

            veioDeDeepLink = intent.getBooleanExtra("veioDeDeep", false);

			// A null descricao means only partial event data arrived. A deep link fetches by
			// chave, and any other source fetches with the event object.
			// After recreation the restored fragment is already shown.
			if (evento != null && getSupportFragmentManager().findFragmentById(R.id.eventos_detalhes_frag) == null) {
				// Verificando se os dados do evento já estão preenchidos
				if (evento.descricao != null) {
					mostrarDetalhesEvento();
				} else {
					// Cancelable, unlike the parking screens. Cancellation is handed to
					// EventoCancelListener.
					progresso = ProgressDialog.show(this, null, getString(R.string.carregando), true);
					progresso.setCancelable(true);
					progresso.setOnCancelListener(new EventoCancelListener(this));

                    if (veioDeDeepLink)
						conexaoObterEvento = new EventoChaveRequest(this, AccountStorage.getAccountCookie(this), evento.chave);
                    else
						conexaoObterEvento = new EventoRequest(this, evento, AccountStorage.getAccountCookie(this));
								
					// Either request reports back to this activity through the ConnectionListener
					// callbacks.
					conexaoObterEvento.start();
				}
			}


			// Logged whenever the screen came from a push, whether or not an event was shown.
			if (veioDePush) {
				Bundle params = new Bundle();
				params.putString("categoria", truncate(getString(R.string.ga_notificacao)));
				params.putString("mensagem", truncate(textoNotificacao));
				analytics.logEvent("abrir_notificacao", params);
			}
		}
	}

	public final void mostrarDetalhesEvento() {
		// The fragment is an instance resolved by sdkManager and cast to EventoFragment. It
		// receives the current evento as its "evento" argument.
		EventoFragment eventoFrag = (EventoFragment) RalratroApp.sdkManager.resolve(EventoFragment.class);
		
		Bundle args = new Bundle();
		args.putParcelable("evento", evento);
		eventoFrag.setArguments(args);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 1: operação de adição do fragment
		transaction.add(R.id.eventos_detalhes_frag, eventoFrag);
		// commitAllowingStateLoss lets this run from a network callback after the state has been
		// saved, at the cost of possibly losing the add on recreation.
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public final void conexaoRetornouComErro(HttpTask conexao) {
		// progresso is created in onCreate just before the request starts, and callbacks only come
		// from that request, so it exists here.
		if (progresso.isShowing()) {
			progresso.dismiss();
		}
		
		// The Snackbar finishes the activity when it is dismissed for any reason, including a
		// timeout or a swipe.
		if(conexao instanceof EventoRequest) {
			Snackbar sb = Snackbar.make(findViewById(R.id.evento_layout), R.string.erro_ao_buscar_evento, BaseTransientBottomBar.LENGTH_LONG);
			sb.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
				@Override
				public void onDismissed(Snackbar transientBottomBar, int event) {
					finish();
				}
			});
			sb.show();
		} else if (conexao instanceof EventoChaveRequest) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			// Título e mensagem do alerta
			builder.setTitle(getString(R.string.aviso));
			builder.setMessage(getString(R.string.erro_ao_buscar_evento));
			// Non-cancelable, so the dialog can only be closed through its positive button.
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new FidelidadeDialogClickListener(2, this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask conexao) {		
		if (progresso.isShowing()) {
			progresso.dismiss();
		}
		
		// The fetched event replaces the partial one, so the fragment receives complete data.
		evento = (Evento) conexao.getResult();

        if (veioDeDeepLink) {
            Bundle params2 = new Bundle();
            params2.putString("categoria", truncate(getString(R.string.ga_categoria_deeplink_analytics)));
            params2.putString("item_tipo", truncate(getString(R.string.ga_evento)));
            params2.putString("item_id", truncate(String.valueOf(evento.id)));
            analytics.logEvent("ver_item", params2);
        }

		mostrarDetalhesEvento();
	}

	@Override
	public final void onBackPressed() {
		// RESULT_OK is set before super, so the caller gets it when the user leaves with back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Home goes to the event list. CLEAR_TOP closes the screens above an existing list,
			// and SINGLE_TOP reuses the list if it is already on top. This screen then finishes.
			Intent intent = new Intent(getApplicationContext(), ListarEventosActivity.class);
			// Clear para fechar as telas abertas ao ir para o menu ou outras telas
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Evita a criação de uma nova activity quando ela já estiver no topo
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onDestroy() {
		// Cancelando a requisição pendente pois a tela foi destruída
		if (conexaoObterEvento != null) {
			// Setting the request to null after cancelling means it is not cancelled again.
			conexaoObterEvento.cancelRequest();
			conexaoObterEvento = null;
		}
		// The dialog exists only on the fetch path, hence the null check before dismissing it on
		// destroy.
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}
		super.onDestroy();
	}

}
