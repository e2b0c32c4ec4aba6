/*
 * Shows the signed-in customer's loyalty data (greeting, plan, balance, balance to expire, expiry,
 * validity, last update) and an optional notice, and keeps that data current. onCreate starts a
 * configuration request, and onResume fills the views from the locally stored Cliente. onResume
 * also asks for a fresh balance when the intent requested it or the stored update date is before
 * today. Both requests report back through the ConnectionListener callbacks, which save the
 * customer, refill the views, slide in the notice and pass a reader id to the host activity. An
 * error code of -401 shows a session-expired dialog and logs the account out.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.LoyaltyBalanceRequest;
import app.network.LoyaltyConfigRequest;
import app.model.Aviso;
import app.model.Cliente;
import analytics.AnalyticsTracker;

public class MeusDadosFidelidadeFragment extends RalratroPlazaFragment implements
		ConnectionListener {

	/**
	 * Intent extra key; when the extra is true, onResume always requests a fresh balance, whatever
	 * the stored update date.
	 */
	public static String ATUALIZAR_CLIENTE = "atualizar";
	/**
	 * Read once in onCreate from the activity's intent; it stays false when the intent has no
	 * extras.
	 */
	private boolean atualizar;

	/**
	 * Rebuilt from stored data on every preencherDados call, and replaced by the network result on
	 * a successful balance request.
	 */
	public Cliente cliente;
	/**
	 * Comes only from a successful configuration response and stays null until then; onResume uses
	 * it to choose between showing and hiding the notice.
	 */
	private Aviso aviso;

	/**
	 * Both request references are kept so onDestroyView can cancel whatever is still pending.
	 */
	private LoyaltyBalanceRequest conexaoAtualizarCliente;
    private LoyaltyConfigRequest conexaoConfiguracoesFidelidade;

	private LinearLayout layoutDados;
	private LinearLayout layoutPlano;

	private ProgressBar progressBar;
	private ImageView botaoAtualizar;
	private Button botaoMostrarCartao;
	private Button botaoExtrato;

	public TextView plano;
    public TextView nome;
    public TextView saldo;
    public TextView saldoExpirar;
    public TextView dataExpiracao;
    public TextView dataAtualizacao;
    private View validadeLayout;
	public TextView validade;

	private LinearLayout layoutAviso;
    public TextView tituloAviso;
	public TextView textoAviso;

	/**
	 * The host activity must implement this; it receives the value stored under "leitor_mobile" in
	 * the configuration response.
	 */
	public interface MeusDadosListener {
		void onReaderIdReceived(String readerId);
	}

	private MeusDadosFidelidadeFragment.MeusDadosListener meusDadosListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that doesn't implement the listener fails here, with a message naming the
			// context.
			this.meusDadosListener = (MeusDadosFidelidadeFragment.MeusDadosListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " deve implementar MeusDadosListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getActivity().getIntent().getExtras();
		this.atualizar = false;
		if (extras != null) {
			this.atualizar = extras.getBoolean(ATUALIZAR_CLIENTE, false);
		}
		// Started here rather than in onResume, so the configuration is fetched once per fragment
		// instance, even before the view exists.
		this.baixarConfiguracoes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.meus_dados_fidelidade_frag,
				container, false);

		this.botaoAtualizar = (ImageView) view
				.findViewById(R.id.fidelidade_botao_atualizar_dados);
		this.botaoAtualizar.setVisibility(View.VISIBLE);
		this.progressBar = (ProgressBar) view
				.findViewById(R.id.fidelidade_progress_atualizar_dados);
		this.progressBar.setVisibility(View.GONE);
		this.layoutDados = (LinearLayout) view
				.findViewById(R.id.fidelidade_layout_dados);
		this.layoutPlano = (LinearLayout) view
				.findViewById(R.id.fidelidade_layout_plano);
		this.plano = (TextView) view
				.findViewById(R.id.fidelidade_dados_plano);
		this.nome = (TextView) view
				.findViewById(R.id.fidelidade_dados_nome);
		this.saldo = (TextView) view
				.findViewById(R.id.fidelidade_dados_saldo);
		this.saldoExpirar = (TextView) view
				.findViewById(R.id.fidelidade_dados_saldo_expirar);
		this.dataExpiracao = (TextView) view
				.findViewById(R.id.fidelidade_dados_data_expiracao);
		this.dataAtualizacao = (TextView) view
				.findViewById(R.id.fidelidade_dados_ultima_atualizacao);
		this.validadeLayout = view.findViewById(R.id.validadeLayout);
		// This view is found by resource name at runtime rather than through a generated id
		// constant.
		this.validade = (TextView) view
				.findViewById(this.getResources().getIdentifier(
						"fidelidade_dados_validade", "id",
						this.getActivity().getPackageName()));
		this.layoutAviso = (LinearLayout) view.findViewById(R.id.fidelidade_layout_aviso);
        this.tituloAviso = (TextView) view.findViewById(R.id.fidelidade_titulo_aviso);
        this.textoAviso = (TextView) view.findViewById(R.id.fidelidade_texto_aviso);
        this.botaoMostrarCartao = (Button) view.findViewById(R.id.fidelidade_botao_meu_cartao);
        this.botaoExtrato = (Button) view.findViewById(R.id.fidelidade_botao_extrato);

		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancelling here and clearing the references stops pending requests from reaching a view
		// hierarchy that is being torn down.
		if (this.conexaoAtualizarCliente != null) {
			this.conexaoAtualizarCliente.cancelRequest();
			this.conexaoAtualizarCliente = null;
		}
		if (this.conexaoConfiguracoesFidelidade != null) {
			this.conexaoConfiguracoesFidelidade.cancelRequest();
			this.conexaoConfiguracoesFidelidade = null;
		}
		super.onDestroyView();
	}

	/**
	 * Returns true when there is no update date, when the date can't be parsed, or when it falls
	 * before today's midnight. A stored date equal to today parses to the same midnight, so
	 * after() is false and no refresh happens.
	 */
	private boolean desatualizado() {
		if (this.cliente.getDataAtualizacao() == null)
			return true;

		Calendar hoje = Calendar.getInstance();
		// Hours, minutes and seconds are zeroed (and milliseconds just below), so the comparison
		// works on whole days.
		hoje.set(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH),
				hoje.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		hoje.set(Calendar.MILLISECOND, 0);
		Date hojeData = hoje.getTime();

		// Stored dates must use the dd/MM/yyyy form; anything else throws and counts as outdated.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		try {
			if (hojeData.after(format.parse(this.cliente.getDataAtualizacao())))
				return true;
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		// Stored values are shown first, so the old data stays visible while a refresh runs.
		this.preencherDados();
		if (this.atualizar || this.desatualizado())
			this.atualizarCliente();
		// A notice from an earlier configuration response is shown again without animation on each
		// resume.
		if (this.aviso != null)
			this.mostrarAviso();
		else
			this.esconderAviso();
		super.onResume();
		AnalyticsTracker.trackScreen(this.getActivity(),
				this.getActivity().getString(R.string.ga_meus_dados_fidelidade));
	}

	public void preencherDados() {
		// Reads the saved customer; the success callback saves before calling this, so the reload
		// picks up the new values.
		this.cliente = new Cliente(this.getActivity());
		this.nome.setText(getString(R.string.bem_vindo_usuario, cliente.getNome()));
		// The card button is offered only when the customer has a non-empty plan.
		if (this.cliente.getPlano() != null && !this.cliente.getPlano().isEmpty()) {
			if (this.layoutPlano != null)
				this.layoutPlano.setVisibility(View.VISIBLE);
			this.plano.setText(this.cliente.getPlano());
			this.botaoMostrarCartao.setVisibility(View.VISIBLE);
		} else {
			if (this.layoutPlano != null)
				this.layoutPlano.setVisibility(View.GONE);
			this.botaoMostrarCartao.setVisibility(View.GONE);
		}
		if (this.validadeLayout != null) {
			if (this.cliente.getValidade() != null && !this.cliente.getValidade().isEmpty()) {
				this.validadeLayout.setVisibility(View.VISIBLE);
				this.validade.setText(this.cliente.getValidade());
			} else {
				this.validadeLayout.setVisibility(View.GONE);
			}
		}
        this.dataExpiracao
                .setText(this.cliente.getDataExpiracao() != null ? this.cliente.getDataExpiracao() : "-");
		// Up to two decimals with grouping and default-locale symbols; in an en-US locale, 1234.5
		// becomes "1,234.5" and 1234 becomes "1,234".
		DecimalFormat formato = new DecimalFormat("#,##0.##");
		this.saldo.setText("-");
        this.saldoExpirar.setText("-");
		// Balances are shown only when an update date exists; otherwise both stay "-" and the
		// unavailable message is shown.
		if (this.cliente.getDataAtualizacao() != null) {
			if (this.cliente.getSaldo() != null)
				this.saldo.setText(formato.format(this.cliente.getSaldo()));
			if (this.cliente.getSaldoExpirar() != null)
				this.saldoExpirar.setText(formato.format(this.cliente.getSaldoExpirar()));
			this.dataAtualizacao.setText(this.getString(
					R.string.informacoes_referentes_a, this.cliente.getDataAtualizacao()));
		} else
			this.dataAtualizacao.setText(R.string.saldo_indisponivel);
		// Listeners are set again on every fill, each replacing the previous one.
		this.botaoAtualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				// Logs a reload event whose category is the truncated analytics string, then
				// requests the balance.
				params.putString("categoria", MeusDadosFidelidadeFragment.this.truncarFirebase(getString(R.string.ga_fidelidade)));
				MeusDadosFidelidadeFragment.this.getmFirebaseAnalytics().logEvent("recarregar_dados", params);
				MeusDadosFidelidadeFragment.this.atualizarCliente();
			}
		});

		this.botaoMostrarCartao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeusDadosFidelidadeFragment.this.irParaMeuCartao();
			}
		});

		this.botaoExtrato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeusDadosFidelidadeFragment.this.irParaExtrato();
			}
		});
	}

	private void atualizarCliente() {
		// The refresh button is hidden and the spinner shown until a callback calls
		// esconderAtualizandoDados.
		this.mostrarAtualizandoDados();
		this.conexaoAtualizarCliente = new LoyaltyBalanceRequest(this,
				AccountStorage.getAccountCookie(getActivity()));
		this.conexaoAtualizarCliente.start();
	}

	private void baixarConfiguracoes() {
        this.conexaoConfiguracoesFidelidade = new LoyaltyConfigRequest(this,
                AccountStorage.getAccountCookie(getActivity()));
        this.conexaoConfiguracoesFidelidade.start();
	}

	private void mostrarAtualizandoDados() {
		// INVISIBLE keeps the button's space, so the header doesn't shift while the spinner is
		// showing.
		this.botaoAtualizar.setVisibility(View.INVISIBLE);
		this.progressBar.setVisibility(View.VISIBLE);
	}

	private void esconderAtualizandoDados() {
		this.botaoAtualizar.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}

	private void mostrarAviso() {
		this.tituloAviso.setText(this.aviso.titulo);
		this.textoAviso.setText(this.aviso.texto);
		this.layoutAviso.setVisibility(View.VISIBLE);
	}

	private void mostrarAvisoComAnimacao() {
		this.mostrarAviso();
		// Waits for a layout pass so the notice height is known, then slides the notice and the
		// data block down from minus that height over 600 ms. The listener removes itself, so the
		// animation runs once.
		this.layoutAviso.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int distance = MeusDadosFidelidadeFragment.this.layoutAviso.getHeight();
						Animation animation = new TranslateAnimation(0, 0,
								-distance, 0);
						animation.setDuration(600);
						MeusDadosFidelidadeFragment.this.layoutAviso.startAnimation(animation);
						MeusDadosFidelidadeFragment.this.layoutDados.startAnimation(animation);
						MeusDadosFidelidadeFragment.this.layoutAviso.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					}
				});
	}

	private void esconderAviso() {
		this.layoutAviso.setVisibility(View.GONE);
	}

	private void irParaMeuCartao() {
		// The target class is taken from the instance that the SDK manager resolves, so the
		// activity started may be one that it substitutes.
		Intent intent = new Intent(this.getActivity(), (RalratroApp.sdkManager.resolve(MeuCartaoActivity.class)).getClass());
		this.startActivity(intent);
	}

	private void irParaExtrato() {
		Intent intent = new Intent(this.getActivity(), (RalratroApp.sdkManager.resolve(ExtratoFidelidadeActivity.class)).getClass());
		this.startActivity(intent);
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask conexao) {
		// Callbacks can arrive after the fragment has left its activity; without an activity
		// nothing is done.
		if (this.getActivity() != null && !this.getActivity().isFinishing()) {
			if (conexao instanceof LoyaltyBalanceRequest) {
				// The result is always saved, but the views are refilled only when the fragment is
				// visible; otherwise the next onResume shows the saved data.
				this.cliente = (Cliente) conexao.getResult();
				this.cliente.save(this.getActivity());
				if (this.isVisible()) {
					this.esconderAtualizandoDados();
					this.preencherDados();
				}
			} else if (conexao instanceof LoyaltyConfigRequest) {
				// The configuration result is a map read under the keys "aviso" and
				// "leitor_mobile".
				HashMap compoundResult = (HashMap) conexao.getResult();
                this.aviso = (Aviso) compoundResult.get("aviso");
				if (this.isVisible() && this.aviso != null)
					this.mostrarAvisoComAnimacao();
                String readerId = (String) compoundResult.get("leitor_mobile");
				// The reader id is passed on even when the map has no value for it.
				if (this.meusDadosListener != null)
					this.meusDadosListener.onReaderIdReceived(readerId);
			}
		}
	}

	@Override
	public void conexaoRetornouComErro(HttpTask conexao) {
		if (this.getActivity() != null && !this.getActivity().isFinishing()) {
			// Only the UI state of the failed request is reset; stored data is left unchanged.
			if (conexao instanceof LoyaltyBalanceRequest) {
				if (this.isVisible())
					this.esconderAtualizandoDados();
			} else if (conexao instanceof LoyaltyConfigRequest) {
				if (this.isVisible())
					this.esconderAviso();
			}
			// Code -401 is treated as an expired session, for either request type.
			if (conexao.error.getCode() == -401) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
				dialog.setTitle(R.string.aviso);
				dialog.setMessage(R.string.erro_sessao_expirada);
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK sends the user to the start screen through the inherited
						// irParaInicio.
						MeusDadosFidelidadeFragment.this.irParaInicio(MeusDadosFidelidadeFragment.this.getContext());
					}
				});
				dialog.create();
				dialog.show();
				// Logout happens right after the dialog is shown, without waiting for the user to
				// press OK.
				AccountStorage.logout(this.requireContext());
			}
		}
	}
}
