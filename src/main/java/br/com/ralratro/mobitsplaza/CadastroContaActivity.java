/*
 * Runs the account sign-up form. onCreate reads the sign-up kind from the intent: a Facebook id,
 * one of the ntk, mobilicidade or nepos flags, or plain e-mail when none is set. It then shows
 * fields and marks them required from two resource arrays, and pre-fills data for the non-e-mail
 * kinds. cadastrar validates every field into one newline-separated message, and when all checks
 * pass it builds a CustomerRegisterRequest whose credential fields depend on the same kind. The
 * request answers through the ConnectionListener callbacks, which close the progress dialog, log
 * analytics, and then either show errors or store the session and finish with RESULT_OK.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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

import app.network.ConnectionListener;
import app.network.CustomerRegisterRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.DateSource;
import app.session.IntentLauncher;
import app.ui.CadastroContaCheckListener;
import app.ui.CadastroContaDatePickerListener;
import app.ui.CadastroContaTermsClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.model.Cliente;

import app.util.DateFormatter;

import analytics.AnalyticsTracker;

import fonts.FontUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class CadastroContaActivity extends NavigationActivity implements ConnectionListener, DateSource {

	public static final int REQUEST_CODE = 0;

	/**
	 * Request started by a valid submit; kept so onDestroy can cancel it if it is still running.
	 */
	public CustomerRegisterRequest cadastroRequest;
	/**
	 * Non-cancelable dialog shown while the request runs; both connection callbacks dismiss it and
	 * rely on cadastrar having created it first.
	 */
	public ProgressDialog progressDialog;

	public LinearLayout errorLayout;
	public TextView errorText;
	public TextView titleText;
	public EditText cpfEditText;
	public EditText nomeEditText;
	public EditText senhaEditText;
	public EditText confirmaSenhaEditText;
	public EditText nascimentoEditText;
	public EditText emailEditText;
	public EditText telefoneEditText;
	public EditText dddEditText;
	public EditText cepEditText;

	public Spinner sexSpinner;
	public CheckBox termsCheckBox;
	public TextView passwordHintText;
	public TextView termsText;
	public Button submitButton;

	
	public boolean isNepos;

	/**
	 * Empty string means no Facebook sign-up; onCreate turns a missing extra into "" so the
	 * equalsIgnoreCase checks never see null.
	 */
	public String facebookId = "";
	/**
	 * Customer data loaded in onCreate; source of the pre-filled fields and of the ntk,
	 * mobilicidade and nepos credentials sent with the request.
	 */
	public Cliente userData;
	public boolean isNtk;
	public boolean isMobilicidade;
	/**
	 * Rebuilt on every cadastrar call; a newline is added before each message only once it is
	 * non-empty.
	 */
	public String errorMessage;

	/**
	 *
	 * Verifica se o campo do layout está marcado como obrigatório pela tag.
	 *
	 * @param view
	 *            uma view do layout
	 * @return true se a tag da view é true, senão retorna false.
	 */
	public final boolean isTagRequired(final View view) {
		// Only a Boolean tag counts, so untagged or otherwise-tagged views are optional; onCreate
		// sets Boolean.TRUE on the fields listed as required.
		if (view.getTag() == null || !(view.getTag() instanceof Boolean)) {
			return false;
		}
		final boolean required = (Boolean) view.getTag();
		return required;
	}

	/**
	 * Modal alert whose only button dismisses it; used for server errors that map to a fixed
	 * message.
	 */
	public final void showErrorDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(errorMessage);
		builder.setNeutralButton(R.string.ok, new OkClickListener());

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private class OkClickListener implements DialogInterface.OnClickListener {
		public OkClickListener() {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public final void showFormErrors(String errorMessage) {
		int startScrollY = 0;
		// Scrolls to the top so the error panel above the fields is in view, then fills it and
		// adds a short snackbar.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0,startScrollY);
		// apresentando o campo que contem erros
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(errorMessage);
		Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.campos_cadastro_invalidos, Snackbar.LENGTH_SHORT)
				.show();
	}

	/**
	 * Realiza o cadastro do cliente.
	 *
	 * @param view
	 *            view.
	 */
	public void cadastrar(View view) {
		// Enviando o Analytics
        Bundle bundleAnalytics = new Bundle();
        // The kind is chosen in priority order: a non-empty facebookId wins over the ntk,
        // mobilicidade and nepos flags, and e-mail is the fallback; the credential block further
        // down uses the same order.
        String tipoConta;
        if (!facebookId.equalsIgnoreCase(""))
        {
            tipoConta = "facebook";
        }
        else if (isNtk)
        {
            tipoConta = "ntk";
        }
        else if (isMobilicidade)
        {
            tipoConta = "mobilicidade";
        }
        else if (isNepos)
        {
            tipoConta = "nepos";
        }
        else
        {
            tipoConta = "email";
        }
        bundleAnalytics.putString("categoria", truncate(tipoConta));
        // Adicionando evento de Cadastrar Conta iniciado
        analytics.logEvent("cadastrar_conta_iniciado", bundleAnalytics);

		// Faz as validações
		boolean formularioInvalido = false;
		// Each check appends instead of stopping, so one submit reports every problem; for
		// example, an empty required name and e-mail give the name message, a newline, then the
		// e-mail message.
		errorMessage = "";

		// An empty required CPF gets only the empty message; in every other case, including an
		// empty optional CPF, CpfValidator decides.
		if (cpfEditText.length() == 0 && isTagRequired(cpfEditText)) {
			formularioInvalido = true;
			errorMessage = getString(R.string.cpf_vazio);
		} else if (!CpfValidator.isCpfValido(cpfEditText.getText().toString())) {
			formularioInvalido = true;
			errorMessage = getString(R.string.cpf_invalido);
		}
		if (nomeEditText.length() == 0 && isTagRequired(nomeEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.nome_vazio);
		}
		if (emailEditText.length() == 0 && isTagRequired(emailEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.email_vazio);
		}
		if (nascimentoEditText.length() == 0 && isTagRequired(nascimentoEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.nascimento_vazio);
		}

				// Validando se é maior de 18
		final Date dataNascimentoColocada = DateFormatter.parseDate(nascimentoEditText.getText().toString());
		// Unparseable text is invalid, a date before the first day of 1900 (getDateTime) is
		// invalid, and one after today minus 18 years (getLastUpdate) gets the under-18 message;
		// erro holds at most one of these.
		String erro = null;
		if (dataNascimentoColocada == null) {
			// an empty date is left to the required check above
			erro = nascimentoEditText.length() == 0 ? null : getString(R.string.data_nascimento_invalida);
		} else if (getDateTime().after(dataNascimentoColocada)) {
			erro = getString(R.string.data_nascimento_invalida);
		} else if (getLastUpdate().before(dataNascimentoColocada)) {
			erro = getString(R.string.data_nascimento_menor_dezoito);
		}
		if (erro != null) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += erro;
		}

		if (dddEditText.length() == 0 && isTagRequired(dddEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.ddd_vazio);
		}
		if (telefoneEditText.length() == 0 && isTagRequired(telefoneEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.telefone_vazio);
		}
		if (cepEditText.length() == 0 && isTagRequired(cepEditText)) {
			formularioInvalido = true;
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += '\n';
			}
			errorMessage += getString(R.string.cep_vazio);
		}

		//validando senha
		boolean validaSenha = true;
		// Passwords are checked only for e-mail sign-up, since onCreate hides both password fields
		// for the other kinds.
		if (facebookId.equalsIgnoreCase("") && !isNtk && !isMobilicidade && !isNepos) {
			if (senhaEditText.length() == 0 && isTagRequired(senhaEditText)) {
				formularioInvalido = true;
				validaSenha = false;
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += '\n';
				}
				errorMessage += getString(R.string.senha_vazio);
			}
			if (confirmaSenhaEditText.length() == 0 && isTagRequired(confirmaSenhaEditText)) {
				formularioInvalido = true;
				validaSenha = false;
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += '\n';
				}
				errorMessage += getString(R.string.confirmacao_senha_nova_vazia);
			}
			// validaSenha suppresses the mismatch message when either field was already reported
			// empty, so the user sees one password error rather than two.
			if (!senhaEditText.getText().toString().equals(confirmaSenhaEditText.getText().toString()) && validaSenha) {
				formularioInvalido = true;
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += '\n';
				}
				errorMessage += getString(R.string.senhas_nao_conferem);
			}
		}

		if (formularioInvalido) {
			showFormErrors(errorMessage);
		} else {
			// apagando o erro anterior.
			errorLayout.setVisibility(View.GONE);

			// The user cannot dismiss this dialog; it stays up until a connection callback closes
			// it.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
			progressDialog.setCancelable(false);

			// The stored account cookie goes with the request, and this activity serves as both
			// context and listener.
			cadastroRequest = new CustomerRegisterRequest(this, this, AccountStorage.getAccountCookie(this));

			cadastroRequest.cpf = cpfEditText.getText().toString();
			cadastroRequest.nome = nomeEditText.getText().toString();
			cadastroRequest.email = emailEditText.getText().toString();
			String sexoFeminino = getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_sexo);
			// Maps the spinner label to "F" or "M" by a case-insensitive match against the
			// localized strings; any other entry sends an empty value.
			cadastroRequest.sexo = sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_feminino)) ? "F" : sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_masculino)) ? "M" : "";
			cadastroRequest.dataNascimento = nascimentoEditText.getText().toString();
			cadastroRequest.token = RalratroApp.getGcmToken(this);

			// Phone, area code and postcode are sent only when the resource lists made them
			// visible.
			if (dddEditText.getVisibility() == View.VISIBLE) {
				cadastroRequest.ddd = dddEditText.getText().toString();
			}
			if (telefoneEditText.getVisibility() == View.VISIBLE) {
				cadastroRequest.telefone = telefoneEditText.getText().toString();
			}
			if (cepEditText.getVisibility() == View.VISIBLE) {
				cadastroRequest.cep = cepEditText.getText().toString();
			}

			// Credentials follow the same priority as tipoConta: the Facebook id, then ntk,
			// mobilicidade or nepos tokens from userData; only e-mail sign-up sends the typed
			// password.
			if (!facebookId.equalsIgnoreCase("")) {
				cadastroRequest.fbId = facebookId;
			} else if (isNtk) {
				cadastroRequest.ntkCodigo = userData.getNtkId();
				cadastroRequest.ntkToken = userData.getNtkAccessToken();
				cadastroRequest.ntkChave = userData.getNtkRefreshToken();
			} else if (isMobilicidade) {
				cadastroRequest.mobilicidadeCodigo = userData.getMobilicidadeId();
				cadastroRequest.mobilicidadeToken = userData.getMobilicidadeAccessToken();
				// refresh token da identidade mobilicidade guardada nos dados do cliente
				String refreshTokenMobilicidade = "";
				// The refresh token is read from the raw JSON under identidade_mobilicidade; a
				// missing object, a null or empty token, or a JSONException leaves it as an empty
				// string.
				try {
					if (!userData.json.isNull("identidade_mobilicidade")
							&& !userData.json.getJSONObject("identidade_mobilicidade").isNull("refresh_token")
							&& !userData.json.getJSONObject("identidade_mobilicidade").getString("refresh_token")
							.equalsIgnoreCase("")) {
						refreshTokenMobilicidade = userData.json.getJSONObject("identidade_mobilicidade").getString("refresh_token");
					}
				} catch (JSONException e) {
				}
				cadastroRequest.mobilicidadeRefreshToken = refreshTokenMobilicidade;
			} else if (isNepos) {
				cadastroRequest.neposCodigo = userData.getNeposId();
				cadastroRequest.neposToken = userData.getToken();
				cadastroRequest.neposChave = userData.getNeposRefreshToken();
			} else {
				cadastroRequest.senha = senhaEditText.getText().toString();
			}

			cadastroRequest.email = emailEditText.getText().toString();

			// The outcome arrives later through conexaoRetornouComSucesso or
			// conexaoRetornouComErro.
			cadastroRequest.execute();
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Enviando o Analytics
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        // Adicionando evento de Cadastrar Conta falhou
        analytics.logEvent("cadastrar_conta_concluido", bundleAnalytics);

		// A null body counts as empty; any body mentioning senha clears both password fields so
		// the user retypes them.
		final String responseBody = task.responseBody == null ? "" : task.responseBody;
		if(responseBody.contains("senha")){
			senhaEditText.setText("");
			confirmaSenhaEditText.setText("");
		}
		// Codes -409 and -423 each get their own fixed dialog; any other error with an empty
		// message gets a generic connection snackbar, and the rest show the server text in the
		// form error panel.
		if (task.error.getCode() == -409) {
			showErrorDialog(getString(R.string.erro_nao_foi_possivel_criar_conta));
		} else if (task.error.getCode() == -423) {
			showErrorDialog(getString(R.string.erro_conta_ja_cadastrada));
		}else if (task.error.getMessage().equalsIgnoreCase("")) {
				Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT)
						.show();
		} else {
			showFormErrors(task.error.getMessage());
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Enviando o Analytics
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        // Adicionando evento de Cadastrar Conta concluído com sucesso
        analytics.logEvent("cadastrar_conta_concluido", bundleAnalytics);

		// The result is cast to Cliente; the session cookie and the customer are both stored
		// before the activity closes.
		final Cliente cliente = (Cliente) task.getResult();

		AccountStorage.saveAccountCookie(this, task.cookie);
		cliente.save(this);

		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();

		IntentLauncher.hideKeyboard(this);

		// RESULT_OK tells the activity that started this one for a result that sign-up succeeded.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public final void onDestroy() {
		// Cancels the request and drops the reference before the activity is torn down.
		if (cadastroRequest != null) {
			cadastroRequest.cancelRequest();
			cadastroRequest = null;
		}

		super.onDestroy();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Absent flag extras default to false; getStringExtra gives null for an absent Facebook
		// id, which becomes "", and any exception here also leaves it empty.
		try {
			if (getIntent() != null) {
				facebookId = getIntent().getStringExtra("cadastro_facebook");
				isNtk = getIntent().getBooleanExtra("cadastro_ntk", false);
				isMobilicidade = getIntent().getBooleanExtra("cadastro_mobilcidade", false);
				isNepos = getIntent().getBooleanExtra("cadastro_nepos", false);
			}
			if (facebookId == null) {
				facebookId = "";
			}
		} catch (Exception e) {
			facebookId = "";
		}

		userData = new Cliente(this);

		setContentView(R.layout.cadastro_conta);
		//Exibindo ou ocultando campos com base na resource
		final TypedArray mostrados = getResources().obtainTypedArray(R.array.conta_cadastro_campos_visiveis);
		final TypedArray obrigatorios = getResources().obtainTypedArray(R.array.conta_cadastro_campos_obrigatorios);
		for (int i = 0; i < mostrados.length(); i++) {
			final int idMostrado = mostrados.getResourceId(i, 0);
			final View view = findViewById(idMostrado);
			if (view != null && idMostrado > 0) {
				view.setVisibility(View.VISIBLE);
				for (int j = 0; j < obrigatorios.length(); j++) {
					final int idObrigatorio = obrigatorios.getResourceId(j, 0);
					if (idObrigatorio > 0 && idObrigatorio == idMostrado) {
						view.setTag(Boolean.TRUE);
						break;
					}
				}
			}
		}
		// Both TypedArrays are recycled once read, as Android requires after obtainTypedArray.
		mostrados.recycle();
		obrigatorios.recycle();

		errorLayout = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		errorText = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		titleText = (TextView) findViewById(R.id.cadastro_conta_titulo);
		cpfEditText = (EditText) findViewById(R.id.cadastro_conta_cpf);
		nomeEditText = (EditText) findViewById(R.id.cadastro_conta_nome);
		senhaEditText = (EditText) findViewById(R.id.cadastro_conta_senha);
		confirmaSenhaEditText = (EditText) findViewById(R.id.cadastro_conta_confirma_senha);
		nascimentoEditText = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		passwordHintText = (TextView) findViewById(R.id.cadastro_conta_hint_senha);
		emailEditText = (EditText) findViewById(R.id.cadastro_conta_email);
		termsText = (TextView) findViewById(R.id.cadastro_conta_termo);
		telefoneEditText = (EditText) findViewById(R.id.cadastro_conta_telefone);
		dddEditText = (EditText) findViewById(R.id.cadastro_conta_ddd);
		cepEditText = (EditText) findViewById(R.id.cadastro_conta_cep);

		// A missing font resource leaves the default typeface; the password masking below is
		// applied either way.
		try {
			senhaEditText.setTypeface(FontUtils.getFont(this, R.font.font_primaria));
			confirmaSenhaEditText.setTypeface(FontUtils.getFont(this, R.font.font_primaria));
		} catch (Resources.NotFoundException e) {
		}
		
		senhaEditText.setTransformationMethod(new android.text.method.PasswordTransformationMethod());
		confirmaSenhaEditText.setTransformationMethod(new android.text.method.PasswordTransformationMethod());

		termsCheckBox = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		submitButton = (Button) findViewById(R.id.cadastro_conta_cadastrar);

		// The hint appears only when IntentLauncher returns non-empty text.
		if (!IntentLauncher.getPasswordHint(this).equals("")) {
			passwordHintText.setVisibility(View.VISIBLE);
			passwordHintText.setText(IntentLauncher.getPasswordHint(this));
		}
		
		sexSpinner = (Spinner) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.cadastro_conta_sexo);
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String> (
	            this,
	            android.R.layout.simple_spinner_item,
	            getResources().getStringArray(br.com.ralratro.mobitsplaza.integradoreasypromo.R.array.sexo)) ;
		
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(spinnerArrayAdapter);;
		
		termsText.setOnClickListener(new CadastroContaTermsClickListener(this));

		termsCheckBox.setOnClickListener(new CadastroContaCheckListener(this));

		// The birth date field takes no typing because it cannot take focus; a click goes to
		// CadastroContaDatePickerListener instead.
		nascimentoEditText.setCursorVisible(false);
		nascimentoEditText.setFocusable(false);
		nascimentoEditText.setClickable(true);
		nascimentoEditText.setOnClickListener(new CadastroContaDatePickerListener(this));


		// Non-e-mail sign-ups get the complete-registration title, lose both password fields and
		// are pre-filled from userData; the spinner goes to position 1, 2 or 3 from the stored
		// sex, and to 0 otherwise.
		if (!facebookId.equalsIgnoreCase("") || isNtk || isMobilicidade || isNepos) {
			titleText.setText(getResources().getString(R.string.cadastro_conta_complete_cadastro));
			senhaEditText.setVisibility(View.GONE);
			confirmaSenhaEditText.setVisibility(View.GONE);

			cpfEditText.setText(userData.getCpf());
			nomeEditText.setText(userData.getNome());
			emailEditText.setText(userData.getEmail());
			nascimentoEditText.setText(userData.getBirthDate());
			if (userData.getSexo().equals(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_masculino)){
				sexSpinner.setSelection(2);
			} else {
				if (userData.getSexo().equals(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_feminino)){
					sexSpinner.setSelection(1);
				} else {
					if (userData.getSexo().equals(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_prefiro_nao_informar)){
						sexSpinner.setSelection(3);
					} else sexSpinner.setSelection(0);
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		AnalyticsTracker.trackScreen(this, getString(R.string.ga_cadastro_conta));
	}

	public Calendar calendario;

	@Override
	public final Calendar getCalendar() {
		// Returns now when the birth date field is empty, otherwise that text parsed as
		// dd/MM/yyyy; a parse failure is rethrown unchecked through sneakyThrow, and the result is
		// also kept in calendario.
		calendario = Calendar.getInstance();
		if (!nascimentoEditText.getText().toString().equalsIgnoreCase("")) {
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			Date data = null;
			try {
				data = dateFormat.parse(nascimentoEditText.getText().toString());
				calendario.setTime(data);
			} catch (ParseException e) {
				throw sneakyThrow(e);
			}
		}
		return calendario;
	}

	@Override
	public final void setTimeZoneId(String timeZoneId) {
		// Writes the given string into the birth date field as its text.
		nascimentoEditText.setText(timeZoneId);
	}

	@Override
	public final boolean isValid(String date) {
		// Parses dd/MM/yyyy and rejects a date later than getLastUpdate with an under-18 snackbar;
		// earlier dates return true, and a parse failure is only logged.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date dataNascimentoColocada = null;
		try {
			dataNascimentoColocada = sdf.parse(date);
		} catch (ParseException ex) {
			Log.e("CadastroContaActivity", "Erro na conversão de data.", ex);
		}
		if (getLastUpdate().before(dataNascimentoColocada)) {
			Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.data_nascimento_menor_dezoito,
					Snackbar.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public final Date getDateTime() {

		Calendar calendar = Calendar.getInstance();
		// Earliest accepted birth date: the first day of 1900, because Calendar months start at 0;
		// the time of day is kept from now.
		calendar.set(1900, 0, 1);

		//Calculando a data minima da data de nascimento
		Date minDate = calendar.getTime();
		return minDate;
	}

	@Override
	public final Date getLastUpdate() {

		Calendar calendar = Calendar.getInstance();
		// Latest accepted birth date is today minus 18 years: on day 10 of month 5 in year Y it is
		// day 10 of month 5 in Y-18, so anyone born later is under 18. On 29 February the lenient
		// Calendar rolls a non-leap target year to 1 March.
		calendar.set(calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		//Calculando a data máxima da data de nascimento
		Date maxDate = calendar.getTime();
		return maxDate;
	}

	// Propaga a exceção sem declará-la na assinatura do método
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Casting to the inferred type parameter T lets a checked exception be thrown without
		// being declared; the RuntimeException return type exists only so callers can write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}

}
