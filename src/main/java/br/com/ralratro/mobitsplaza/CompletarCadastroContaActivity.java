/*
 * Completes an account registration: the form is prefilled from the client JSON in the launching
 * intent, the user edits CPF, name, sex and birth date, and cadastrar validates them all before
 * merging them back into that JSON and sending it with CompleteAccountRequest. The outcome arrives
 * through the ConnectionListener callbacks: success stores the new cookie and client and finishes
 * with RESULT_OK, while each error code gets its own dialog or message. As a DateSource the
 * activity also gives the birth date listener the current field date and the allowed range, which
 * runs from 1 January 1900 to exactly 18 years ago.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.data.CpfValidator;

import app.network.CompleteAccountRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;

import app.session.AccountStorage;
import app.session.DateSource;
import app.session.IntentLauncher;

import app.ui.CompletarCadastroCheckListener;
import app.ui.CompletarCadastroDateListener;
import app.ui.CompletarCadastroTermsClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.model.Cliente;

import app.util.DateFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

public class CompletarCadastroContaActivity extends NavigationActivity implements ConnectionListener, DateSource {

	public static final int ZERO = 0;

	/**
	 * Self-reference, used as the context for the progress dialog and for setupHelper after a
	 * session expires.
	 */
	public CompletarCadastroContaActivity activity;

	public ProgressDialog progressDialog;
	/**
	 * The request in flight, kept so onDestroy can cancel it; it is replaced on each submit.
	 */
	public CompleteAccountRequest conexao;
	/**
	 * Validation messages joined by newlines; cadastrar resets it to empty at the start of every
	 * attempt.
	 */
	public String mensagemErro;
	/**
	 * Raw intent JSON, parsed again on submit so every key the form does not edit is sent back
	 * unchanged.
	 */
	public String dadosClienteJson;
	public LinearLayout layoutErros;
	public TextView textoErros;
	public EditText cpfField;
	public EditText emailField;
	public EditText nomeField;
	/**
	 * Overwritten on each getCalendar call, so it only mirrors the field's value at that moment.
	 */
	public Calendar dataNascimento;
	public EditText nascimentoField;
	public Spinner spinnerSexo;
	public CheckBox termoCheckBox;
	public Button cadastrarButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* Guarda a referência da própria activity */
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completar_cadastro_conta);
		
		layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		cpfField = (EditText) findViewById(R.id.cadastro_conta_cpf);
		emailField = (EditText) findViewById(R.id.cadastro_conta_email);
		nomeField = (EditText) findViewById(R.id.cadastro_conta_nome);
		nascimentoField = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		termoCheckBox = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		cadastrarButton = (Button) findViewById(R.id.cadastro_conta_cadastrar);
		spinnerSexo = (Spinner) findViewById(R.id.cadastro_conta_sexo);
		
		// In CPF-only login mode the CPF is locked and the name gets focus; otherwise the email is
		// locked and the CPF gets focus.
		if(RalratroApp.isCpfLoginOnly()) {
			cpfField.setEnabled(false);
			nomeField.requestFocus();
		} else {
			emailField.setEnabled(false);
			cpfField.requestFocus();
		}

		// Configurando Sexo
		ArrayAdapter<String> sexoAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
		sexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSexo.setAdapter(sexoAdapter);
		
		TextView termo = (TextView) findViewById(R.id.cadastro_conta_termo);
		termo.setOnClickListener(new CompletarCadastroTermsClickListener(this));
		termoCheckBox.setOnClickListener(new CompletarCadastroCheckListener(this));
		nascimentoField.setCursorVisible(false);
		nascimentoField.setFocusable(false);
		nascimentoField.setClickable(true);
		nascimentoField.setOnClickListener(new CompletarCadastroDateListener(this));
		if(getIntent() != null) {
			dadosClienteJson = getIntent().getStringExtra("DADOS_CLIENTE_JSON");
			try {
				JSONObject clienteData = new JSONObject(dadosClienteJson).getJSONObject("cliente");
				if(!clienteData.isNull("cpf")) {
					cpfField.setText(clienteData.getString("cpf"));
				}
				if(!clienteData.isNull("nome")) {
					nomeField.setText(clienteData.getString("nome"));
				}
				if(!clienteData.isNull("email")) {
					emailField.setText(clienteData.getString("email"));
				}
				// data_nascimento and sexo are read without an isNull check, so a missing key
				// throws JSONException here; the catch only prints it, leaving the CPF, name and
				// email already filled and the date and sex untouched.
				nascimentoField.setText(DateFormatter.formatDate(clienteData.getString("data_nascimento")));
				
				final String sexo = clienteData.getString("sexo");
				// Spinner positions are 0 placeholder, 1 female, 2 male and 3 "prefer not to
				// inform"; for example "m" selects 2, "" selects 3 and any other value falls back
				// to the placeholder, which cadastrar rejects.
				if (sexo.equalsIgnoreCase("M")) {
					spinnerSexo.setSelection(2);
				} else if (sexo.equalsIgnoreCase("F")) {
					spinnerSexo.setSelection(1);
				} else if(sexo.equalsIgnoreCase("")) {
					spinnerSexo.setSelection(3);
				} else {
					spinnerSexo.setSelection(0);
				}
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			} catch (ParseException parseException) {
				parseException.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean isValid(final String date) {
	    // Rejects a date later than the 18-year limit from getLastUpdate, with a snackbar. The
	    // limit keeps the current time of day while the parsed date is midnight, so a birthday
	    // exactly 18 years ago is still accepted.
	    SimpleDateFormat sdf  = new SimpleDateFormat("dd/MM/yyyy");
	    Date testDate = null;
	    try {
	      testDate = sdf.parse(date);
	    } catch (ParseException parseException) {
	      Log.e("CompletarCadastroContaActivity", "Erro na convers\u00e3o de data.", parseException);
	    }
	    if(getLastUpdate().before(testDate)) {
			Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();
	    	return false;
	    }
	    return true;
	}

	@Override
	public void onDestroy() {
		// Cancels the pending request and drops the reference before the activity goes away.
		if (conexao != null) {
			conexao.cancelRequest();
			conexao = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_cadastro_conta));
	}
	
	/**
	 * Exibe a mensagem de erros
	 * 
	 * @param mensagem
	 *            mensagem a ser exibida
	 * */
	public void showValidationErrors(final String mensagem) {
		// Scrolls back to the top and shows the error panel, with a snackbar as a short summary.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(mensagem);
		Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.campos_cadastro_invalidos, Snackbar.LENGTH_SHORT).show();
	}
	
	public void showErrorDialog(final String message) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		builder.setNeutralButton(R.string.ok, new OkClickListener());
		builder.create().show();
	}

	public String getSexoSelecionado() {
		// Matches the selected label against localized strings, ignoring case; if nothing matches,
		// the placeholder label itself is returned. "Prefer not to inform" maps to an empty
		// string, the same value onCreate turns into position 3.
		String sexoSelecionado = getString(R.string.cadastro_sexo);
		final String sexoFeminino = getString(R.string.cadastro_feminino);
		if (spinnerSexo.getSelectedItem().toString().equalsIgnoreCase(sexoFeminino)) {
			sexoSelecionado = "F";
		} else if (spinnerSexo.getSelectedItem().toString()
				.equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
			sexoSelecionado = ""; 
		} else if (spinnerSexo.getSelectedItem().toString()
				.equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
			sexoSelecionado = "M";
		}
		return sexoSelecionado;
	}

	public void cadastrar(View v) {
		final Bundle bundle = new Bundle();
		bundle.putString("categoria", truncate(getString(R.string.ga_cadastro_conta)));
		analytics.logEvent("cadastrar_conta_iniciado", bundle);
		mensagemErro = "";
		boolean haErros = false;

		// An empty CPF and an invalid CPF are exclusive, so at most one CPF message is added.
		if (cpfField.length() == ZERO) {
			mensagemErro = getString(R.string.cpf_vazio);
			haErros = true;
		} else if (!CpfValidator.isCpfValido(cpfField.getText().toString())) {
			mensagemErro = getString(R.string.cpf_invalido);
			haErros = true;
		}

		if (nomeField.length() == ZERO) {
			// A newline is added only when an earlier message exists, so the text never starts
			// with a blank line.
			if (!mensagemErro.equalsIgnoreCase(""))
				mensagemErro += "\n";
			mensagemErro += getString(R.string.nome_vazio);
			haErros = true;
		}
		
		// Position 0 is the placeholder and counts as no sex chosen.
		if(spinnerSexo.getSelectedItemPosition() == 0) {
			if (!mensagemErro.equalsIgnoreCase(""))
				mensagemErro += "\n";
			mensagemErro += getString(R.string.sexo_vazio);
			haErros = true;
		}

		if (nascimentoField.length() == 0) {
			if (!mensagemErro.equalsIgnoreCase(""))
				mensagemErro += "\n";
			mensagemErro += getString(R.string.nascimento_vazio);
			haErros = true;
		}

		
		Date dataNasc = DateFormatter.parseDate(nascimentoField.getText().toString());
		
		String mensagem = null;
		// Only the first failing check adds a message: unparseable, before 1 January 1900, or
		// later than the 18-year limit.
		if(dataNasc == null) {
			mensagem = getString(R.string.data_nascimento_invalida);
		}else if (getDateTime().after(dataNasc))
			mensagem = getString(R.string.data_nascimento_invalida);
		else if (getLastUpdate().before(dataNasc)) {
			mensagem = getString(R.string.data_nascimento_menor_dezoito);
		}
		if(mensagem != null) {
			if (!mensagemErro.equalsIgnoreCase(""))
				mensagemErro += "\n";
			mensagemErro += mensagem;
			haErros = true;
		}
		
		// Validação
		if (haErros) {
			showValidationErrors(mensagemErro);
			return;
		} else {
			// Hides errors left over from an earlier failed attempt.
			layoutErros.setVisibility(View.GONE);
		}
		/*
		 * Qualificar o cadastro
		 */
		JSONObject dadosCliente = null;
		try {
			// The payload is built from the intent JSON, so email keeps its original value; edits
			// typed into emailField are not sent.
			dadosCliente = new JSONObject(dadosClienteJson);
			JSONObject clienteData = dadosCliente.getJSONObject("cliente");
			clienteData.put("cpf", cpfField.getText().toString());
			clienteData.put("nome", nomeField.getText().toString());
			clienteData.put("sexo", getSexoSelecionado());
			clienteData.put("data_nascimento", nascimentoField.getText().toString());
		} catch (JSONException jsonException) {
			showErrorDialog(getString(R.string.erro_nao_foi_possivel_criar_conta));
			return;
		}
		
		// Montando Progress Dialog
		progressDialog = ProgressDialog.show(activity, null, getString(R.string.cadastrando), true);
		progressDialog.setCancelable(false);

		// Montando a conexão
		Context context = this;
		final String cookie = AccountStorage.getAccountCookie(context);

		conexao = new CompleteAccountRequest(context, this, cookie, dadosCliente.toString());
		// The token must be set before start so it goes out with this request.
		conexao.token = RalratroApp.getGcmToken(this);

		conexao.start();

	}

	@Override
	public void conexaoRetornouComErro(HttpTask task) {
		// Removendo Progress Dialog
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
		analytics.logEvent("cadastrar_conta_concluido", bundle);
		// -401 means the session expired: the user is logged out and setupHelper runs again. -409
		// shows the server message and closes the screen on OK. -423 reports an account that
		// already exists. An empty message shows the generic connection snackbar, and any other
		// message goes to the error panel.
		if (task.error.getCode() == -401) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.aviso);
			dialog.setMessage(R.string.erro_sessao_expirada);
			dialog.setPositiveButton(android.R.string.ok, null);
			dialog.show();
			AccountStorage.logout(this);
			setupHelper(activity);
		} else if(task.error.getCode() == -409) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			final String message = task.error.getMessage();
			builder.setMessage(message);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		} else if(task.error.getCode() == -423) {
			showErrorDialog(getString(R.string.erro_conta_ja_cadastrada));
		} else if(task.error.getMessage().equalsIgnoreCase("")) {
			Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
		} else {
			showValidationErrors(task.error.getMessage());
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask task) {
		// Removendo Progress Dialog
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("cadastrar_conta_concluido", bundle);
		// The result is cast to Cliente. The returned cookie is saved before the client so the new
		// session is in place.
		final Cliente cliente = (Cliente) task.getResult();
		AccountStorage.saveAccountCookie(this, task.cookie);
		cliente.save(this);
		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();
		IntentLauncher.hideKeyboard(this);
		// Gives the calling activity RESULT_OK as its success signal.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	@SneakyThrows
	public Calendar getCalendar() {
		// Returns today when the field is empty, otherwise the date in the field; @SneakyThrows
		// lets a ParseException escape unchecked.
		dataNascimento = Calendar.getInstance();
		if (!nascimentoField.getText().toString().equalsIgnoreCase("")) {
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			dataNascimento.setTime(formatter.parse(nascimentoField.getText().toString()));
		}
		return dataNascimento;
	}

	@Override
	public Date getLastUpdate() {
		final Calendar dataMin = Calendar.getInstance();
		// Only year, month and day change, so the time of day is kept. On 29 February, when the
		// year 18 back is not a leap year, lenient Calendar rolls the date to 1 March.
		dataMin.set(dataMin.get(Calendar.YEAR) - 18, dataMin.get(Calendar.MONTH), dataMin.get(Calendar.DAY_OF_MONTH));
		return dataMin.getTime();
	}
	
	@Override
	public Date getDateTime() {
		final Calendar dataMin = Calendar.getInstance();
		// Month 0 is January, so the lower bound is 1 January 1900 at the current time of day.
		dataMin.set(1900, 0, 1);
		return dataMin.getTime();
	}

	@Override
	public void setTimeZoneId(String data) {
		// Receives the chosen date as text and writes it into the birth date field.
		nascimentoField.setText(data);
	}

	/**
	 * Being static, it holds no reference to the activity; it only closes the dialog.
	 */
	public static class OkClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

}
