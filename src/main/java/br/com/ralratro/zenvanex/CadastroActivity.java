/*
 * Runs a customer sign-up form: it fills fields from the launching Intent, checks sex, CPF, name,
 * birth date and e-mail locally, and if all pass starts a CustomerRegisterTask with this activity
 * as its listener. While the task runs, a non-cancellable progress dialog blocks the screen.
 * onSuccess and onFailure dismiss it, then either save the returned session and finish with
 * RESULT_OK, or show errors in the warning panel or a toast. Keyboard navigation between the
 * visible, enabled text fields is rebuilt on each resume.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.SessionManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;

import app.data.CpfValidator;
import app.zenvanex.api.ApiTask;
import app.zenvanex.api.CustomerRegisterTask;
import app.ui.listeners.AnalyticsActivity;
import app.widget.DateMaskWatcher;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CadastroActivity extends AnalyticsActivity implements ApiTask.ApiTaskListener {
	public static final int DEFAULT_INDEX = 0;

	public EditText cpfInput, nameInput, birthDateInput, emailInput;
	public Spinner sexSpinner;
	public TextView errorMessageView;
	public LinearLayout warningLayout;
	public Button saveButton;
	public CheckBox termsCheckBox;

	/**
	 * Field chain applied by the last updateFocusOrder run; it stays null until the first run,
	 * which is what lets that first run give focus to the first field.
	 */
	public List<EditText> focusableFields;

	public ProgressDialog progressDialog;
	/**
	 * Running registration task, kept so onDestroy can cancel it.
	 */
	public CustomerRegisterTask signUpTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cadastro);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.ep_cadastro);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		cpfInput = (EditText) findViewById(R.id.cpfEditText);

		nameInput = (EditText) findViewById(R.id.nomeEditText);

		birthDateInput = (EditText) findViewById(R.id.dataNascimentoEditText);
		// validateForm later parses this text as dd/MM/yyyy.
		birthDateInput.addTextChangedListener(new DateMaskWatcher(birthDateInput));

		sexSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);
		// Spinner labels come from the sexo array; enviar and validateForm compare the selected
		// label, ignoring case, with the cadastro_* strings, so the array entries and those
		// strings must stay equal.
		ArrayAdapter<String> sexSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
		sexSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(sexSpinnerAdapter);

		emailInput = (EditText) findViewById(R.id.emailEditText);
		errorMessageView = (TextView) findViewById(R.id.mensagemErroTextView);
		warningLayout = (LinearLayout) findViewById(R.id.atencaoLayout);

		saveButton = (Button) findViewById(R.id.salvarButton);

		termsCheckBox = (CheckBox) findViewById(R.id.termoCheckbox);
		termsCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save is enabled only while the terms box is checked.
				saveButton.setEnabled(termsCheckBox.isChecked());
			}
		});

		TextView termsMessageView = (TextView) findViewById(R.id.termoTextView);
		termsMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Abre os termos de uso da conta
				Context context = CadastroActivity.this;
				Intent intent = new Intent(context, br.com.ralratro.mobitsplaza.TermoDeUsoActivity.class);
				intent.putExtra("VERTERMO", true);
				// The terms page URL is base_url followed by a fixed path under /docs.
				intent.putExtra("URL", context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.base_url) + "/docs/termos_conta_shopping.html");
				context.startActivity(intent);
			}
		});

		if (getIntent() != null) {
			// Errors passed in by the caller are shown at once in the warning panel.
			String errors = getIntent().getStringExtra("erros");
			if (errors != null)
				showError(errors);

			emailInput = (EditText) findViewById(R.id.emailEditText);

			// A missing extra gives null, which TextView shows as empty text.
			cpfInput.setText(getIntent().getStringExtra("cpf"));
			birthDateInput.setText(getIntent().getStringExtra("dataNascimento"));
			// The literal text "null" counts as no value, so the field is left untouched.
			if (!"null".equals(getIntent().getStringExtra("nome"))) {
				nameInput.setText(getIntent().getStringExtra("nome"));
			}
			if (!"null".equals(getIntent().getStringExtra("email"))) {
				emailInput.setText(getIntent().getStringExtra("email"));
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any in-flight registration and dismisses a showing dialog before the activity
		// goes, so no dialog window stays attached to a destroyed activity.
		if (signUpTask != null) {
			signUpTask.cancel(true);
			signUpTask = null;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Click handler: nothing is sent unless validateForm passes. Otherwise it logs
	 * sign_up_iniciado, maps the sex label to a code, blocks the UI and starts the task, whose
	 * outcome arrives in onSuccess or onFailure.
	 */
	public void enviar(View view) {
		if (validateForm()) {
			AnalyticsEvent eventParams = new AnalyticsEvent(this);
			eventParams.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
			analytics.logEvent("sign_up_iniciado", eventParams.params);

			String cpf = cpfInput.getText().toString();
			String nome = nameInput.getText().toString();
			String dataNascimento = birthDateInput.getText().toString();

			// typeCode starts as the placeholder label and becomes F, an empty string or M when
			// the selected label matches the female, prefer-not-to-say or male string;
			// validateForm has already rejected the placeholder itself.
			String typeCode = getString(R.string.cadastro_sexo);
			if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
				typeCode = "F";
			} else if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
				typeCode = "";
			} else if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
				typeCode = "M";
			}

			Analytics.hideKeyboard(this);

			progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
			// Non-cancellable, so the user cannot interact or submit again while the task runs;
			// only the task callbacks or onDestroy dismiss it.
			progressDialog.setCancelable(false);

			SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE);
			// Stored push token, or null when none was saved; it is passed to the task as is.
			String gcmToken = prefs.getString("gcmToken", null);

			signUpTask = new CustomerRegisterTask(this, this, cpf, nome, emailInput.getText().toString().trim(), typeCode, dataNascimento, gcmToken);
			signUpTask.start();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar Up arrow is handled here, and it closes the screen without setting a
		// result.
		if (item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);

		finish();

		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Rebuilt on each resume so the chain follows any change in which fields are visible or
		// enabled.
		updateFocusOrder();

		AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_cadastro));
	}

	/**
	 * Realiza validação do formulário
	 */
	public final boolean validateForm() {
		String cpf = cpfInput.getText().toString();
		String name = nameInput.getText().toString();
		String dataNasc = birthDateInput.getText().toString();
		String email = emailInput.getText().toString();

		// Gathers every failed rule as one message per line, so all problems are shown together;
		// an empty builder at the end means the form is valid.
		StringBuilder myArrayList = new StringBuilder();

		// Validacao do sexo
		if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_sexo))) {
			// The placeholder label counts as no selection.
			myArrayList.append(getString(R.string.ep_genero_obrigatorio) + "\n");
		}

		// Validacao do cpf
		if (cpfInput.isEnabled() && (cpf.isEmpty() || !CpfValidator.isCpfValido(cpf))) {
			// CPF is checked only while its field is enabled, so a disabled, pre-filled CPF is
			// never checked again.
			myArrayList.append(getString(R.string.ep_cpf_invalido) + "\n");
		}

		// Validacao do nome
		if (name.isEmpty()) {
			myArrayList.append(getString(R.string.ep_nome_obrigatorio) + "\n");
		}

		// Validacao da data de nascimento
		if (!dataNasc.isEmpty()) {
			// Non-lenient parsing rejects impossible dates: 31/02/1990 throws ParseException
			// instead of rolling over into March, which leaves isDateValid false.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			sdf.setLenient(false);
			boolean isDateValid = false;
			try {
				Date date = sdf.parse(dataNasc);
				Calendar minDate = Calendar.getInstance();
				// Dates before 1 January 1900 fail, for example 31/12/1899; an empty field fails
				// through the else branch.
				minDate.set(1900, 0, 1);
				isDateValid = !minDate.getTime().after(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!isDateValid) {
				myArrayList.append(getString(R.string.ep_data_nascimento_invalida) + "\n");
			}
		} else {
			myArrayList.append(getString(R.string.ep_data_nascimento_invalida) + "\n");
		}

		// Validacao do e-mail
		if (email.isEmpty() || !email.trim().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
			myArrayList.append(getString(R.string.ep_email_invalido) + "\n");
		}

		if (!myArrayList.toString().isEmpty()) {
			showError(myArrayList.toString());
			return false;
		}

		return true;
	}

	/**
	 * Chains the visible, enabled text fields in the order collectFocusableFields gives, so the
	 * keyboard's Next key moves down the list and the last field shows Done. Example: with CPF
	 * disabled the chain is name, birth date, e-mail, and e-mail gets Done. Nothing is redone when
	 * the list equals the previous one.
	 */
	public final void updateFocusOrder() {
		List<EditText> editTexts = collectFocusableFields();
		if (editTexts.equals(focusableFields)) {
			return;
		}

		// Preparar novo foco
		for (int i = 0; i < editTexts.size(); i++) {
			EditText textView = editTexts.get(i);

			// Primeiro item inicia com o foco caso a lista ainda não esteja definida
			if (i == DEFAULT_INDEX && focusableFields == null) {
				textView.requestFocus();
			}

			// Se não for o último edit
			if (i < editTexts.size() - 1) {
				textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				textView.setNextFocusDownId(editTexts.get(i + 1).getId());
			} else {
				textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}

			/**
			 * Reinicia Input Manager
			 */
			if (textView.isFocused()) {
				// Restarting input on the focused field makes the open keyboard pick up the new
				// IME action; hiding and showing it again refreshes the action key.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.restartInput(textView);
				imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
				imm.showSoftInput(textView, 0);
			}
		}

		// Stored only after the loop, so the null check above sees the old list on every pass.
		focusableFields = editTexts;
	}

	@Override
	public void onSuccess(ApiTask task) {
		// Relies on enviar having created progressDialog before the task started.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		AnalyticsEvent eventParams = new AnalyticsEvent(this);
		eventParams.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
		eventParams.put(R.string.ep_ga_com_sucesso, "sucesso");
		analytics.logEvent("sign_up_concluido", eventParams.params);

		// Salvar a sessao
		SessionManager session = (SessionManager) task.getResult();
		// A null session leaves the screen open with a connection error toast.
		if (session != null) {
			session.save();

			// RESULT_OK tells the launching activity that the customer is registered and the
			// session is saved.
			setResult(RESULT_OK);
			finish();
			return;
		}

		showToast(R.string.ep_ep_erro_conexao_realizar_cadastro);
	}

	@Override
	public void onFailure(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		ErroConexaoException e = task.error;

		// task.error is already typed ErroConexaoException, so this test is false only when it is
		// null; that case falls through to the generic toast and hides the panel.
		if (e instanceof ErroConexaoException) {
			// A server message goes to the warning panel; an empty one gives the generic toast and
			// hides the panel instead.
			if (!e.getErrorMessage().isEmpty()) {
				showError(e.getErrorMessage());
			} else {
				showToast(R.string.ep_ep_erro_conexao_realizar_cadastro);
				warningLayout.setVisibility(View.GONE);
			}
			return;
		}

		warningLayout.setVisibility(View.GONE);
		showToast(R.string.ep_ep_erro_conexao_realizar_cadastro);
	}

	public final void showError(String msg) {
		errorMessageView.setText(msg);
		// After the panel is shown, the view scrolls to the top so the message is in sight.
		warningLayout.setVisibility(View.VISIBLE);
		((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
	}

	public final void showToast(@StringRes int messageId) {
		Toast toast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns the text fields that are VISIBLE (not INVISIBLE or GONE) and enabled, in the fixed
	 * order CPF, name, birth date, e-mail; updateFocusOrder builds its chain from this order.
	 */
	public ArrayList<EditText> collectFocusableFields() {
		ArrayList<EditText> editTexts = new ArrayList<>();

		View v;

		if ((v = cpfInput).getVisibility() == View.VISIBLE && v.isEnabled()) {
			editTexts.add(cpfInput);
		}

		if ((v = nameInput).getVisibility() == View.VISIBLE && v.isEnabled()) {
			editTexts.add(nameInput);
		}

		if ((v = birthDateInput).getVisibility() == View.VISIBLE && v.isEnabled()) {
			editTexts.add(birthDateInput);
		}

		if ((v = emailInput).getVisibility() == View.VISIBLE && v.isEnabled()) {
			editTexts.add(emailInput);
		}

		return editTexts;
	}
}
