/*
 * Shows a coupon's details and runs its redemption, acting as the network callback for three
 * requests. onCreate either shows the coupon from the intent or fetches it by key or by id, and a
 * successful fetch replaces the field cupom and shows the detail fragment. Redemption goes through
 * resgatarCupom, which may detour through account creation, a loyalty-points confirmation or a
 * partner intervention screen before emitirCupom. onActivityResult resumes the flow from those
 * screens. The progressDialog field and the three request fields are shared by these paths, closed
 * in the callbacks and cleaned up in onDestroy.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Parcelable;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.parking.ui.CancelListener;
import app.parking.ui.DialogActionListener;
import app.parking.ui.MultiCancelListener;

import com.google.android.material.snackbar.Snackbar;

import app.model.Coupon;
import app.model.Cupom;

import app.data.CpfValidator;

import app.session.AccountStorage;

import app.ui.CupomCancelListener;
import app.ui.DismissClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.VerCupomClickListener;
import app.ui.VerCupomSnackbarCallback;

import app.adapters.FeaturedCouponAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.listeners.ActivityDialogClickListener;
import app.ui.listeners.DismissDialogClickListener;

import app.network.ConnectionListener;
import app.network.CouponByKeyRequest;
import app.network.CouponRedeemRequest;
import app.network.CouponDetailRequest;
import app.network.HttpTask;

import analytics.AnalyticsTracker;

public class VerCupomActivity extends NavigationActivity
		implements ConnectionListener, VerCupomFragment.FuncoesLojaListener, FeaturedCouponAdapter.OnCouponSelectedListener {

	public static final int CODIGO_PADRAO = 0;

	/**
	 * Origin flags read from intent extras in onCreate; they choose between fetching the coupon
	 * and showing the passed one, and steer analytics and up navigation.
	 */
	public boolean veioDeDeeplink;
	public boolean veioDePush;
	public boolean veioDeCampanha;

	public Cupom cupom;
	/**
	 * Passed to the detail fragment and to further coupon screens; each featured-coupon click
	 * increments it before forwarding.
	 */
	public int contador;

	/**
	 * Shared by all three requests; whichever callback arrives dismisses it.
	 */
	public ProgressDialog progressDialog;
	public CouponDetailRequest buscaCupomRequisicao;
	public CouponByKeyRequest buscaCupomPorCodigoRequisicao;
	public CouponRedeemRequest emissaoCupomRequisicao;
	/**
	 * Lets the anonymous listener in the session-expired dialog refer to this activity.
	 */
	public VerCupomActivity activity = this;

	/**
	 * Opens another instance of this screen for the chosen coupon, carrying over the campaign flag
	 * and the incremented counter; this screen stays below it.
	 */
	@Override
	public void onCouponClicked(Cupom cupom) {
		contador++;

		Bundle bundleAnalytics = new Bundle();
		bundleAnalytics.putString("categoria", truncate(getString(R.string.ga_cupom)));
		bundleAnalytics.putString("item_id", truncate(String.valueOf(cupom.id)));
		bundleAnalytics.putString("item_nome", truncate(cupom.nome));
		analytics.logEvent("selecionar_item_destaque", bundleAnalytics);

        Intent it = new Intent(this, RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
        it.putExtra("cupom", (Parcelable) cupom);
        it.putExtra("veioDeCampanha", this.veioDeCampanha);
        it.putExtra("contador", this.contador);
        this.startActivity(it);
	}

	/**
	 * Exibe o fragmento com os detalhes do cupom.
	 */
	public void mostrarDetalhes() {
		// Relies on cupom having been set, either from the intent or from a fetch result; replace
		// swaps out any fragment already in the container, so a refetch does not stack details.
		VerCupomFragment newFragment = (VerCupomFragment) RalratroApp.sdkManager.resolve(VerCupomFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("cupom", cupom);
		args.putInt("contador", contador);
		newFragment.setArguments(args);
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		transaction.replace(R.id.ver_cupom_detalhes_frag, newFragment);
		transaction.commit();
	}

	/**
	 * Redireciona para a tela de intervenção quando o cupom for do tipo "va_rapido".
	 * Caso contrário, é realizada a emissão do cupom.
	 */
	public void verificarIntervencaoVaRapido() {
		// Request code 1 ties the intervention screen's result to case 1 of onActivityResult,
		// which emits on RESULT_OK and closes on result code 2.
		if ("va_rapido".equals(cupom.parceiro)) {
            Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(IntervencaoVaRapidoActivity.class).getClass());
            intent.putExtra("cupom", (Parcelable) cupom);
            startActivityForResult(intent, 1);
		} else {
			emitirCupom();
		}

	}

	/**
	 * Realiza a emissão do cupom, por meio da realização da requisição.
	 */
	public void emitirCupom() {
		// The account cookie authenticates the redemption; the result arrives in
		// conexaoRetornouComSucesso or conexaoRetornouComErro.
		emissaoCupomRequisicao = new CouponRedeemRequest(this, this, AccountStorage.getAccountCookie(this), String.valueOf(cupom.id));
		emissaoCupomRequisicao.start();

		// Not cancelable by the user, so it stays until a callback or onDestroy dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new MultiCancelListener(2, this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_cupom);

		String textoNotificacao = "";

		// Missing extras fall back to false and CODIGO_PADRAO, so a plain launch just shows the
		// coupon passed in.
		Intent i = this.getIntent();
		if (i != null) {
			this.cupom = i.getParcelableExtra("cupom");
			this.veioDePush = i.getBooleanExtra("veioDePush", false);
			this.veioDeDeeplink = i.getBooleanExtra("veioDeDeep", false);
			this.veioDeCampanha = i.getBooleanExtra("veioDeCampanha", false);
			this.contador = i.getIntExtra("contador", CODIGO_PADRAO);
			textoNotificacao = i.getStringExtra("textoNotificacao");
		}

		// Deep link is checked first, so a deep-link launch that also carries the push flag is
		// fetched by key and logs no notification event.
		if (veioDeDeeplink) {
			buscarCupom();
		} else if (veioDePush) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_notificacao)));
			bundle.putString("mensagem", truncate(textoNotificacao));
			analytics.logEvent("abrir_notificacao", bundle);
			buscarCupom();
		} else {
			mostrarDetalhes();
		}
	}

	/**
	 * Realiza a busca do cupom por meio de requisição.
	 */
	public void buscarCupom() {
		// A deep link carries only the coupon's code, so it is looked up by key; otherwise the
		// full record is fetched by id. Each branch uses a different cancel listener.
		if (veioDeDeeplink) {
			buscaCupomPorCodigoRequisicao = new CouponByKeyRequest(this,
				AccountStorage.getAccountCookie(this),
				cupom.codigo);
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new CupomCancelListener(0, this));
			buscaCupomPorCodigoRequisicao.start();
		} else {
			buscaCupomRequisicao = new CouponDetailRequest(this, AccountStorage.getAccountCookie(this), cupom.id);
			progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new CancelListener(1, this));
			buscaCupomRequisicao.start();
		}
	}

	/**
	 * Exibe as mensagens em tela.
	 */
	public void mostrarMensagem(String msg) {
		Snackbar snackbar = Snackbar.make(findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.ver_cupom_layout), msg, Snackbar.LENGTH_LONG);
		// Attaches VerCupomSnackbarCallback to the message so it can react when the Snackbar
		// closes.
		snackbar.addCallback(new VerCupomSnackbarCallback(this));
		snackbar.show();
	}

	/**
	 * Logs the start, then routes the redemption. Without an account cookie, account creation
	 * opens with request code 4000, and case 4000 resumes on RESULT_OK. Loyalty-point coupons need
	 * a yes/no confirmation whose positive button goes to VerCupomClickListener. Otherwise a
	 * coupon not yet authorised goes through the partner check, and an authorised one is emitted
	 * directly.
	 */
	@Override
	public void resgatarCupom(Cupom cupom) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_cupom)));
		bundle.putString("item_id", truncate(String.valueOf(cupom.id)));
		bundle.putString("item_nome", truncate(cupom.nome));
		analytics.logEvent("emitir_item_iniciado", bundle);

		if (!AccountStorage.hasAccountCookie(this)) {
            Intent it = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
            it.putExtra("index_tela", 108);
            startActivityForResult(it, 4000);
		} else {
			if (cupom.usaPontosFidelidade()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String cupomTitle = app.util.StringUtils.fieldLabel(getString(R.string.resgatar_cupom));
				builder.setTitle(cupomTitle);
				String cupomExpiracaoMessage = String.format(getString(R.string.usar_pontos_fidelidade), this.cupom.getPontos());
				builder.setMessage(cupomExpiracaoMessage);
				builder.setCancelable(false);
				builder.setNegativeButton(R.string.nao, new DismissDialogClickListener(1));
				builder.setPositiveButton(R.string.sim, new VerCupomClickListener(this, 1));
				builder.show();
			} else {
				if (!jaAutorizouCuponagem()) {
					this.verificarIntervencaoVaRapido();
				} else {
					this.emitirCupom();
				}
			}
		}
	}

	/**
	 * Realiza a verificação, acerca do aceite referente a assinatura de cuponagem automática.
	 *
	 * @return boolean indicando que o usuário já autorizou cuponagem automática.
	 */
	public boolean jaAutorizouCuponagem() {
		// se é um cupom comum
		if ((cupom == null) || (cupom.parceiro == null) || cupom.parceiro.isEmpty()) {
			// Coupons with no partner need no authorisation, so they count as authorised.
			return true;
		}

		SharedPreferences prefs = getSharedPreferences("cliente", MODE_PRIVATE);
		JSONObject clienteObject;
		try {
			// Text that is absent or not valid JSON yields an empty object, which leads to client
			// id 0 below.
			clienteObject = new JSONObject(prefs.getString("cliente_objeto", ""));
		} catch (JSONException e) {
			clienteObject = new JSONObject();
		}

		int clienteId;
		try {
			clienteId = clienteObject.getInt("id");
		} catch (JSONException e) {
			clienteId = 0;
		}
		// The authorisation flag lives in a preferences file named after the client id. For client
		// 42 and partner "va_rapido" it reads key "autorizouCuponagem_va_rapido" from file "42",
		// defaulting to false.
		String key = String.valueOf(clienteId);

		SharedPreferences clientePrefs = this.getSharedPreferences(key, MODE_PRIVATE);

		return clientePrefs.getBoolean("autorizouCuponagem_" + this.cupom.parceiro, false);
	}

	@Override
	public void conexaoRetornouComErro(HttpTask request) {
		// The progress dialog is closed before any message, whatever request failed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (request instanceof CouponRedeemRequest) {
			// Codes -1000 and -1002 are logged as a failed redemption and reported as missing
			// connectivity. Code -400 shows the server's message. Code -401 logs the user out
			// right away and calls setupHelper when OK is tapped; anything else gets a generic
			// error.
			if ((request.error.getCode() == -1000
					|| request.error.getCode() == -1002)) {
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_cupom)));
				bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
				bundle.putString("mensagem", truncate(request.error.getMessage()));
				analytics.logEvent("emitir_item_concluido", bundle);

				mostrarMensagem(getString(R.string.sem_internet_lista));
			} else {
				if (request.error.getCode() == -400) {
					mostrarMensagem(request.error.getMessage());
				} else if (request.error.getCode() == -401) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.aviso);
					builder.setMessage(R.string.erro_sessao_expirada);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                    setupHelper(activity);
						}
					});
					builder.setCancelable(false);
					builder.show();
					AccountStorage.logout(this);
				} else {
					String respostaErro = getString(R.string.erro_resgatar_cupom);
					mostrarMensagem(respostaErro);
				}
			}
		}

		// A failed fetch leaves no coupon to show, so a non-cancelable alert forces the user
		// through its single button; the key and id paths hand that button to different listeners.
		if (request instanceof CouponByKeyRequest) {
			String buscarCupom = getString(R.string.erro_buscar_cupom);
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			String alertTitle = getString(R.string.aviso);
			builder.setTitle(alertTitle);
			builder.setMessage(buscarCupom);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes,
					new VerCupomClickListener(this, 0));
			builder.create().show();
		} else if (request instanceof CouponDetailRequest) {
			String cupomNaoEncontrado = getString(R.string.erro_buscar_cupom);
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			String alertTitle = getString(R.string.aviso);
			builder.setTitle(alertTitle);
			builder.setMessage(cupomNaoEncontrado);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new ActivityDialogClickListener(6, this));
			builder.create().show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Both fetch results replace the coupon received from the intent before the details are
		// shown; only the deep-link path logs the view event.
		if (request instanceof CouponByKeyRequest) {
			this.cupom = (Cupom) request.getResult();
			if (veioDeDeeplink) {
				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncate(getString(R.string.ga_categoria_deeplink_analytics)));
				bundle.putString("item_tipo", truncate(getString(R.string.ga_cupom)));
				bundle.putString("item_id", truncate(String.valueOf(cupom.id)));
				analytics.logEvent("ver_item", bundle);
			}
			this.mostrarDetalhes();
		} else if (request instanceof CouponDetailRequest) {
			this.cupom = (Cupom) request.getResult();
			this.mostrarDetalhes();
		} else if (request instanceof CouponRedeemRequest) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncate(getString(R.string.ga_cupom)));
			bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
			bundle.putString("item_id", truncate(String.valueOf(cupom.id)));
			bundle.putString("item_nome", truncate(cupom.nome));
			analytics.logEvent("emitir_item_concluido", bundle);

			// The issued coupon is handed to CupomActivity with request code 2, and case 2 of
			// onActivityResult closes this screen on result code 2. Instant coupons close this
			// screen at once.
			final Coupon cupomEmitido = (Coupon) request.getResult();

            Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CupomActivity.class).getClass());
            intent.putExtra("cupomEmitido", (Parcelable) cupomEmitido);
            intent.putExtra("paraRestage", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(intent, 2);

			// fecha a activity quando o cupom emitido for instantaneo
			if (cupomEmitido.cupom.tipo.equals("instantaneo")) {
				finish();
			}
		}
	}

	/**
	 * Detail-fragment lifecycle notifications need no handling here.
	 */
	@Override
	public void fragmentStarted() {
	}

	@Override
	public void fragmentResumedFromBackground() {
	}

	@Override
	public void fragmentDestroyed() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1 and 2 return result code 2 to close this screen and report RESULT_OK upward.
		// Request 1 with RESULT_OK emits after the intervention screen. Request 4000 with
		// RESULT_OK re-runs the authorisation check after account creation.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				this.emitirCupom();
			}
			if (resultCode == 2) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case 2:
			if (resultCode == 2) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case 4000:
			if (resultCode == RESULT_OK) {
				if (this.jaAutorizouCuponagem()) {
					this.emitirCupom();
				} else {
					this.verificarIntervencaoVaRapido();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before either branch, so the caller receives it however this screen
		// ends.
		setResult(RESULT_OK);
		// An instant coupon not yet issued triggers a confirmation instead of leaving. "Sim" goes
		// to ActivityDialogClickListener and "Não" just closes the dialog.
		if (cupom.tipo.equals("instantaneo") && !cupom.emitido) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle((CharSequence) getString(R.string.titulo_alerta_cupom_instantaneo));
			builder.setMessage((CharSequence) getString(R.string.alerta_cupom_instantaneo));
			builder.setPositiveButton(getString(R.string.sim),
					new ActivityDialogClickListener(6, this));
			builder.setNegativeButton(getString(R.string.nao), new DismissClickListener());
			builder.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Throws when cupom is null, which lands in the catch below; types other than the
			// three listed are not tracked.
			String cupomState = cupom.tipo;

			if (cupomState != null) {
				switch (cupomState) {
					case "padrao":
						AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom));
						break;
					case "fidelidade":
						AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom_fidelidade));
						break;
					case "instantaneo":
						AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom_instantaneo));
						break;
				}
			}
		} catch (Exception e) {
			// The Snackbar has no action, so every dismissal finishes the activity.
			Snackbar snackbarException = Snackbar.make(findViewById(R.id.ver_cupom_detalhes_frag), R.string.erro_inesperado,
					Snackbar.LENGTH_SHORT);
			snackbarException.addCallback(new Snackbar.Callback() {
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					if (event != DISMISS_EVENT_ACTION) {
						finish();
					}
				}
			});
			snackbarException.show();
		}

	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a visible progress dialog from outliving the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Each request field is set only when its path ran, so only the requests actually created
		// are cancelled.
		if (buscaCupomRequisicao != null) {
			buscaCupomRequisicao.cancelRequest();
		}

		if (buscaCupomPorCodigoRequisicao != null) {
			buscaCupomPorCodigoRequisicao.cancelRequest();
		}

		if (emissaoCupomRequisicao != null) {
			emissaoCupomRequisicao.cancelRequest();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation is checked in order: campaign screens behave like back, standard coupons
		// return to the coupon list, and instant coupons go through the back confirmation.
		if (item.getItemId() == android.R.id.home && veioDeCampanha) {
			onBackPressed();
			return true;
		}

		if (item.getItemId() == android.R.id.home && cupom.tipo.equals("padrao")) {
            // CLEAR_TOP with SINGLE_TOP brings an existing list screen forward instead of stacking
            // a new one, and this screen is then finished.
            Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
			return true;
		}

		if (item.getItemId() == android.R.id.home && cupom.tipo.equals("instantaneo")) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
