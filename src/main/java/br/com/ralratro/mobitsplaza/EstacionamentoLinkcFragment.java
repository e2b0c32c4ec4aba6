/*
 * Runs a parking ticket lookup for a number typed or scanned into a 13-character field. Pressing
 * consult logs an analytics event, then pagar checks that the number has at least 8 characters,
 * shows a non-cancelable progress dialog and starts two requests together: a profile fetch with
 * the stored account cookie, and a stay lookup for the ticket. Both report back through
 * conexaoRetornouComErro and conexaoRetornouComSucesso, which tell them apart by request type. A
 * profile success saves the client. A stay success logs analytics, sends a metrics request and
 * opens the payment activity with the Permanencia result. onDestroy cancels whatever is still
 * pending.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.snackbar.Snackbar;

import app.session.AccountStorage;
import app.session.AppUtils;
import app.ui.RalratroApp;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MetricsRequest;
import app.network.PermanenciaRequest;
import app.network.ProfileRequest;

import app.model.Cliente;
import app.model.Permanencia;

public class EstacionamentoLinkcFragment extends EstacionamentoFragment implements ConnectionListener {

	private EditText codBarra;
	private ProgressDialog carregando;
	private Cliente cliente;

	private PermanenciaRequest conexaoConsultarTicketLinkc;
	private ProfileRequest conexaoObterConta;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and strings come from the fully qualified R class, while the view ids come
		// from the imported R.
		View view = inflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.estacionamento_linkc_frag, container, false);

		// The client built here supplies getUserId for the metrics requests sent from both
		// callbacks.
		cliente = new Cliente(requireContext());

		criarLayoutParaPagamento(view);

		return view;
	}

	private void criarLayoutParaPagamento(View view) {

		codBarra = view.findViewById(R.id.estacionamento_numero_ticket);
		// Prefills the field with the inherited codBarraString, the same value that
		// pagarTicketLeitor pads and writes back.
		codBarra.setText(codBarraString);
		int limiteCaracteres = 13;

		// setFilters replaces any filters already on the field, so this length limit is the only
		// one left.
		InputFilter filtro = new InputFilter.LengthFilter(limiteCaracteres);
		codBarra.setFilters(new InputFilter[]{filtro});
		// The scanner button passes the request code 1711 to the inherited escanearCodigoBarras.
		view.findViewById(R.id.estacionamento_scanner_ticket).setOnClickListener(e -> escanearCodigoBarras(1711));

		// Ao clicar, registra a consulta no Firebase e consulta o ticket
		view.findViewById(R.id.estacionamento_consultar_ticket).setOnClickListener(this::registrarConsultaLinkc);
	}

	/**
	 * The consultar_item event is logged before pagar validates, so a number too short to be sent
	 * is still recorded.
	 */
	public void registrarConsultaLinkc(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item", bundle);

		pagar();
	}

	/**
	 * Valida o ticket e dispara as conexões para o servidor
	 */
	private void pagar() {
		// Validation reads the field as it is now, so a scanned value that the user edited is what
		// gets checked and sent.
		if (!verificarTicketValido(codBarra.getText().toString()))
			return;

		// Non-cancelable, so the user cannot start a second lookup while both requests are
		// running. Either callback may dismiss it.
		carregando = ProgressDialog.show(getActivity(), null, getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.consultando), true);
		carregando.setCancelable(false);

		// The two requests run at the same time and may answer in either order, so each callback
		// checks the request type and does not rely on order.
		conexaoObterConta = new ProfileRequest(this, AccountStorage.getAccountCookie(getContext()));
		conexaoObterConta.start();

		conexaoConsultarTicketLinkc = new PermanenciaRequest(this, requireActivity().getApplication(), codBarra.getText().toString());
		conexaoConsultarTicketLinkc.start();
	}

	/**
	 * Entry point once the reader has filled codBarraString: a non-empty value is zero-padded and
	 * written into the field before pagar. A null or empty value leaves the field as typed, and
	 * pagar validates that text.
	 */
	@Override
	public void pagarTicketLeitor() {
		if (codBarraString != null && codBarraString.length() > 0) {
			verificarECorrigirTicketIncompleto();
			codBarra.setText(codBarraString);
		}
		pagar();
	}

	private void verificarECorrigirTicketIncompleto() {
		String complementoZeros = "";
		// Left-pads to 8 characters. For example, "12345" has 5 characters, so it gets 3 zeros and
		// becomes "00012345". Values of 8 or more characters are left unchanged, so a padded scan
		// always passes verificarTicketValido.
		if (codBarraString.length() < 8) {
			for (int i = codBarraString.length(); i < 8; i++)
				complementoZeros += "0";
			codBarraString = complementoZeros.concat(codBarraString);
		}
	}

	/**
	 * Valida se o número do ticket tem o tamanho mínimo
	 */
	public boolean verificarTicketValido(String ticket) {
		// The minimum is 8 characters, and the same 8 is formatted into the message. For example,
		// "1234567" is rejected with a Snackbar and no request is started.
		if (ticket.length() < 8) {
			String mensagem = getString(R.string.numero_ticket_incorreto_linkc, 8);
			Snackbar.make(requireView(), mensagem, Snackbar.LENGTH_SHORT).show();

			return false;
		}

		return true;
	}

	@Override
	public void conexaoRetornouComErro(HttpTask conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}

		// Only a profile error with code -401 counts as an expired session. Any other profile
		// error does nothing beyond dismissing the dialog.
		if (conexao instanceof ProfileRequest && conexao.error.getCode() == -401) {
			conexaoConsultarTicketLinkc.cancelRequest(); // Cancelando a conexão de consulta pois a sessão expirou

			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setTitle(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.aviso);
			b.setMessage(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_sessao_expirada);
			b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					irParaInicio(getContext());
				}
			});
			// The dialog is shown before the logout runs. Its OK button calls irParaInicio.
			b.show();

			// Efetuando o logout pois o token de autenticação expirou
			AccountStorage.logout(getActivity());
		} else if (conexao instanceof PermanenciaRequest) {
			// Starts from the generic message and switches to the not-found message only for code
			// -404.
			String mensagem = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_consultar_ticket);
			if (conexao.error.getCode() == -404) {
				mensagem = getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_conexao_ticket_nao_encontrado);
			}

			// Failure event with sucesso set to the "no" string, the message shown to the user and
			// the ticket number.
			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncarFirebase(mensagem));
			params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
			getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

			// This null check skips the metrics once onDestroy has cleared the request.
			if (conexaoConsultarTicketLinkc != null) {
				MetricsRequest conexao2 = new MetricsRequest(conexao, "consulta_ticket", cliente.getUserId(), codBarra.getText().toString());
				// error2 and errorLabel mark this metrics request as a failure that carries the
				// server's error message.
				conexao2.error2 = true;
				conexao2.errorLabel = conexao.error.getMessage();
				conexao2.start();
			}

			AppUtils.registerFragmentError(this);
			Snackbar.make(requireView(), mensagem, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask conexao) {
		// A profile success only saves the client. The dialog stays up until the stay lookup
		// answers.
		if (conexao instanceof ProfileRequest) {
			// This local variable hides the cliente field. The field is still the one used for
			// getUserId below.
			Cliente cliente = (Cliente) conexao.getResult();
			cliente.save(getContext());
		} else {
			if (carregando.isShowing())
				carregando.dismiss();

			Bundle params = new Bundle();
			params.putString("categoria", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento)));
			params.putString("sucesso", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_sim)));
			params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
			getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

			// The Permanencia is passed as the "ticketLinkc" extra, so it must be Parcelable or
			// Serializable for putExtra to accept it.
			Permanencia resultLinkc = (Permanencia) conexao.getResult();

			if (conexaoConsultarTicketLinkc != null) {
				MetricsRequest conexao2 = new MetricsRequest(conexao, "consulta_ticket", cliente.getUserId(), codBarra.getText().toString());
				conexao2.start();
			}

			Context context = requireContext().getApplicationContext();
			// The activity launched is the runtime class of the object that sdkManager.resolve
			// returns for PagarTicketEstacionamentoActivity.
			Class classOfActivity = RalratroApp.sdkManager.resolve(PagarTicketEstacionamentoActivity.class).getClass();

			Intent ticketEstacionamentoIntent = new Intent(context, classOfActivity);
			ticketEstacionamentoIntent.putExtra("ticketLinkc", resultLinkc);
			startActivity(ticketEstacionamentoIntent);

			// Clears the field after the launch, so the screen is empty when the user comes back.
			limparCampos();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelando as requisições pendentes pois a tela foi destruída
		if (conexaoConsultarTicketLinkc != null) {
			conexaoConsultarTicketLinkc.cancelRequest();
			// Setting the field to null also turns off the metrics requests in both callbacks if a
			// late response still arrives.
			conexaoConsultarTicketLinkc = null;
		}

		if (conexaoObterConta != null) {
			conexaoObterConta.cancelRequest();
			conexaoObterConta = null;
		}
		super.onDestroy();
	}

	/**
	 * Limpa os campos após a consulta do ticket
	 */
	@Override
	public void limparCampos() {
		// The inherited state is cleared first, then the input field.
		super.limparCampos();
		codBarra.setText("");
	}

}
