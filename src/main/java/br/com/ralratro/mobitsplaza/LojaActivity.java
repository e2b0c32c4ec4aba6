/*
 * Shows the details of one store in a fragment and sends the user from it to related screens.
 * onCreate takes the store from the launching intent and gets its full data from one of three
 * sources: the intent object itself when it already has a description, the local database copy, or
 * a network StoreRequest with this activity as its listener. On success, the request callback
 * stores the result and shows the fragment; on error, it shows a snackbar and then closes the
 * screen. The veio* flags record which screen launched this one and steer openPromocao and the
 * home button.
 */
package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.database.LojasDao;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.model.Promocao;
import app.model.Loja;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.StoreRequest;

import app.session.AccountStorage;

import app.ui.LojaCancelListener;
import app.ui.LojaInviteClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

public class LojaActivity extends NavigationActivity implements ConnectionListener, LojaFragment.LojaFragmentListener {
	/**
	 * Origin flags, each read from the intent extra of the same name in onCreate and false when
	 * that extra is absent.
	 */
	public boolean veioDaPlanta = false;
	public boolean veioDaPromo = false;
	public boolean veioDePush = false;
	public boolean veioDeFavoritos = false;
	public Loja loja;
	/**
	 * Created only on the network path of onCreate, so the connection callbacks can rely on it
	 * being set.
	 */
	public ProgressDialog progressDialog;
	public StoreRequest lojaTask;
	public LojaFragment lojaFragment;

	/**
	 * Builds a fresh fragment with the current loja as its "loja" argument, so when it is called
	 * again after a network result, the earlier fragment is replaced.
	 */
	public final void showLojaFragment() {
		final FragmentManager fm = getSupportFragmentManager();
		lojaFragment = (LojaFragment) RalratroApp.sdkManager.resolve(LojaFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("loja", loja);
		lojaFragment.setArguments(args);
		// transaction that puts the fragment in the details container, replacing any already there
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.lojas_detalhes_frag, lojaFragment);
		// Allows the commit even after the activity state has been saved, for example when a
		// network callback arrives late, instead of throwing; the change may then be lost on
		// restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public final void openPromocao(final Promocao promocao) {
		// When this screen was opened from a promotion, finishing returns to that screen instead
		// of stacking another promotion screen on top.
		if(veioDaPromo) {
			finish();
		} else {
			// resolve returns an instance, and its runtime class becomes the intent target, so
			// whatever subclass the sdkManager supplies is the one launched.
			final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass());
			intent.putExtra("promocao", promocao);
			intent.putExtra("veioDaLoja", true);
			startActivity(intent);
		}
	}

	@Override
	public final void onFragmentStarted() { }

	@Override
	public final void onFragmentDestroyed() { }

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final View view = findViewById(R.id.loja_layout);
		final Snackbar snackbar = Snackbar.make(view, R.string.erro_buscar_dados_lojas, Snackbar.LENGTH_LONG);
		// Any kind of dismissal, whether timeout, swipe or replacement, closes the activity, so a
		// failed load never leaves an empty details screen open.
		final BaseTransientBottomBar.BaseCallback<Snackbar> callback = new BaseTransientBottomBar.BaseCallback<Snackbar>() {
			@Override
			public final void onDismissed(Snackbar object, final int event) {
				finish();
			}
		};
		snackbar.addCallback(callback);
		snackbar.show();
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The server's store replaces the partial one that came in the intent before the fragment
		// is built from it.
		loja = (Loja) task.getResult();
		showLojaFragment();
	}

	@Override
	public final void openPlanta(final Loja loja) {
		final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass());
		intent.putExtra("loja", loja);
		// CLEAR_TOP with SINGLE_TOP reuses an existing PlantaActivity in the task and drops the
		// activities above it, instead of creating a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public final void openCupons(final Loja loja) {
		final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarCuponsTipoActivity.class).getClass());
		intent.putExtra("loja", loja);
		intent.putExtra("veioDaLoja", true);
		startActivity(intent);
	}

	@Override
	public final void openOfertas(final Loja loja) {
		final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarOfertasActivity.class).getClass());
		intent.putExtra("loja", loja);
		intent.putExtra("veioDaLoja", true);
		startActivity(intent);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment sees the result first, so lojaFragment must already exist by the time any
		// result arrives.
		lojaFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed() {
		// The result is set before the superclass finishes the activity, so the caller receives
		// RESULT_OK on back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loja);
		final Intent intent = getIntent();
		String textoNotificacao = null;
		if (intent != null) {
			loja = intent.getParcelableExtra("loja");
			veioDaPlanta = intent.getBooleanExtra("veioDaPlanta", false);
			veioDaPromo = intent.getBooleanExtra("veioDaPromo", false);
			veioDePush = intent.getBooleanExtra("veioDePush", false);
			veioDeFavoritos = intent.getBooleanExtra("veioDeFavoritos", false);
			textoNotificacao = intent.getStringExtra("textoNotificacao");
			// A null store shows nothing. A store that already has a description is shown
			// directly; otherwise the database copy is used if one exists, and if not, the store
			// is fetched from the server.
			if (loja != null) {
				if (loja.descricao != null) {
					showLojaFragment();
				} else {
					Loja lojaBanco = null;
					final LojasDao lojasDao = new LojasDao(getApplicationContext());
					try {
						lojaBanco = lojasDao.buscar(loja.id);
					} catch (final ErroAoBuscarEntidadeException e) {
						// A failed lookup leaves lojaBanco null, which sends the flow into the
						// network branch below.
						e.printStackTrace();
					}
					if (lojaBanco != null) {
						// Coming from PlantaActivity, the intent's coordinates override the stored
						// ones and are saved back.
						if (veioDaPlanta) {
							lojaBanco.posicaoX = loja.posicaoX;
							lojaBanco.posicaoY = loja.posicaoY;
							try {
								// Re-reads the id to choose between updating an existing row and
								// inserting a new one.
								final Loja lojaAux = lojasDao.buscar(lojaBanco.id);
								if (lojaAux != null) {
									lojasDao.atualizar(lojaBanco);
								} else {
									lojasDao.inserir(lojaBanco);
								}
							} catch (final ErroAoBuscarEntidadeException e) {
								e.printStackTrace();
							}
						}
						loja = lojaBanco;
						showLojaFragment();
					} else {
						progressDialog = ProgressDialog.show(this, null,
								getString(R.string.carregando), true);
						// The user can cancel the wait; what happens next is left to
						// LojaCancelListener.
						progressDialog.setCancelable(true);
						progressDialog
								.setOnCancelListener(new LojaCancelListener(this));
						lojaTask = new StoreRequest(this, loja, AccountStorage.getAccountCookie(this));
						lojaTask.start();
					}
				}
			}
			// Logs an analytics event for notification opens, with the category string and the
			// notification text passed through truncate; the text may be null if the extra was
			// missing.
			if (veioDePush) {
				final Bundle bundle = new Bundle();
				bundle.putString("categoria",
						truncate(getString(R.string.ga_notificacao)));
				bundle.putString("mensagem", truncate(textoNotificacao));
				analytics.logEvent("abrir_notificacao", bundle);
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_opcoes_convidar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Cancels any outstanding request and drops the reference when the activity goes away.
		if(lojaTask != null) {
			lojaTask.cancelRequest();
			lojaTask = null;
		}
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up navigation depends on origin: from PlantaActivity it reopens that screen, and from a
		// promotion it simply closes. Every other case goes to the matching store list, with
		// favorites also returning result code 4.
		if (item.getItemId() == android.R.id.home) {
			if(veioDaPlanta) {
				openPlanta(loja);
				finish();
				return true;
			} else if(veioDaPromo) {
				finish();
				return true;
			} else if(veioDeFavoritos) {
				setResult(4);
			}
			// Food stores return to ListarLojasAlimentacaoActivity and others to
			// ListarLojasActivity; both receive the store's area and reuse an existing list
			// instance.
			if (!loja.alimentacao) {
				final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("area", loja.area);
				startActivity(intent);
			} else {
				final Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("area", loja.area);
				startActivity(intent);
			}
			finish();
			return true;
		} else if(item.getItemId() == R.id.menu_bt_convidar) {
			// Offers the invite choices from the escolher_convite array in a list dialog.
			final String[] options = getResources().getStringArray(R.array.escolher_convite);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.convidar);
			final LojaInviteClickListener inviteListener = new LojaInviteClickListener(this);
			// The invite options and their click listener.
			builder.setItems(options, inviteListener);
	        final AlertDialog dialog = builder.create();
	        dialog.show();
	        return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem menuBtConvidar = menu.findItem(R.id.menu_bt_convidar);
		// The invite button is shown only for stores whose alimentacao flag is true.
		menuBtConvidar.setVisible(loja.alimentacao);
		return super.onPrepareOptionsMenu(menu);
	}
}
