/*
 * Shows a form for editing the signed-in customer's profile, loads the current data from the
 * server and sends edited data back. onCreate binds the inputs, shows and flags fields from
 * resource arrays, opens a progress dialog and starts a ProfileRequest; its success callback
 * stores the returned Cliente and fills the form through fillFields. onClickSalvar collects
 * validation messages and, when there are none, copies the inputs into a RegisterClientRequest;
 * its success saves the Cliente and finishes with the token and CPF in the result intent. Both
 * requests report to the same two ConnectionListener callbacks and share one progressDialog field,
 * which each start replaces. The DateSource methods bound the birth date between the start of 1900
 * and eighteen years before now.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import analytics.AnalyticsTracker;

import app.data.CpfValidator;

import app.model.Cliente;

import app.session.AccountStorage;
import app.session.DateSource;

import app.ui.NavigationActivity;
import app.ui.EditarContaCancelListener;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ProfileRequest;
import app.network.RegisterClientRequest;

import app.util.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectionListener so HttpTask requests call back into this activity, and DateSource
 * so birth date checks and the picked date go through it.
 */
public class EditarContaActivity extends NavigationActivity implements
		ConnectionListener, DateSource {
	
	/**
	 * Reassigned by getCalendar on every call and not read anywhere else in this class.
	 */
	public Calendar birthDate;
	
	public EditText nameInput;
	public EditText cpfInput;
	public EditText rgInput;
	public EditText birthDateInput;
	public EditText emailInput;
	public EditText phoneInput;
	public EditText dddInput;
	public EditText streetInput;
	public EditText addressInput;
	public EditText complementInput;
	public EditText neighborhoodInput;
	public EditText cityInput;
	public EditText cepInput;
	public EditText numberInput;
	public Spinner sexSpinner;
	public Spinner stateSpinner;
	
	public TextView errorText;
	public LinearLayout errorLayout;
	
	public ProgressDialog progressDialog;
	
	/**
	 * Null until a ProfileRequest succeeds or onActivityResult builds one; fillFields dereferences
	 * it, so it must be set before that call.
	 */
	public Cliente accountData;
	
	public ProfileRequest accountLoadRequest;
	public RegisterClientRequest registerRequest;
	
	/**
	 * Rebuilt from empty on every save attempt; messages are joined with a newline, and the first
	 * has no newline before it.
	 */
	public String errorMessage;
	
	/**
	 * Lets the anonymous dialog listener in conexaoRetornouComErro pass the activity, because
	 * inside that listener this refers to the listener itself.
	 */
	public EditarContaActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_conta);
		
		errorLayout = (LinearLayout) findViewById(R.id.editar_conta_layout_erros);
		errorText = (TextView) findViewById(R.id.editar_conta_texto_erros);
		
		// errorLayout and errorText are looked up first because showError needs them; an error
		// text passed with the launching intent under the key erros is shown before the form is
		// filled.
		if (this.getIntent() != null) {
			String erros = this.getIntent().getStringExtra("erros");
			if (erros != null) {
				this.showError(erros);
			}
		}
		
		nameInput = (EditText) findViewById(R.id.editar_conta_nome);
		cpfInput = (EditText) findViewById(R.id.editar_conta_cpf);
		rgInput = (EditText) findViewById(R.id.editar_conta_rg);
		birthDateInput = (EditText) findViewById(R.id.editar_conta_nascimento);
		emailInput = (EditText) findViewById(R.id.editar_conta_email);
		phoneInput = (EditText) findViewById(R.id.editar_conta_telefone);
		dddInput = (EditText) findViewById(R.id.editar_conta_ddd);
		addressInput = (EditText) findViewById(R.id.editar_conta_endereco);
		streetInput = (EditText) findViewById(R.id.editar_conta_logradouro);
		complementInput = (EditText) findViewById(R.id.editar_conta_complemento);
		neighborhoodInput = (EditText) findViewById(R.id.editar_conta_bairro);
		cityInput = (EditText) findViewById(R.id.editar_conta_cidade);
		cepInput = (EditText) findViewById(R.id.editar_conta_cep);
		numberInput = (EditText) findViewById(R.id.editar_conta_numero);

		sexSpinner = (Spinner) findViewById(R.id.editar_conta_sexo);
		ArrayAdapter<String> adapterSex = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.sexo));
		adapterSex
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapterSex);

		stateSpinner = (Spinner) findViewById(R.id.editar_conta_uf);
		ArrayAdapter<String> adapterState = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.estados));
		adapterState
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(adapterState);
		
		// The field cannot take focus or show a cursor, so its text comes only from the picker
		// path, from setTimeZoneId or from fillFields.
		birthDateInput.setCursorVisible(false);
		birthDateInput.setFocusable(false);
		birthDateInput.setClickable(true);

		birthDateInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides any keyboard left open by another field before the picker dialog appears.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		
		// Two resource arrays of view ids configure the form: views in the first are made visible,
		// and those also listed in the second get a Boolean true tag that isRequiredEmpty reads
		// later.
		TypedArray visibleFields = getResources().obtainTypedArray(
						R.array.conta_edicao_campos_visiveis);
		TypedArray requiredFields = getResources().obtainTypedArray(
				R.array.conta_edicao_campos_obrigatorios);

		// A required list longer than the visible list is treated as a configuration error: it is
		// logged, and no field is shown or tagged, so the layout keeps its default visibility.
		if (requiredFields.length() > visibleFields.length()) {
			Log.e("EditarContaActivity",
					"Número de campos obrigatorios está maior do que os número de campos visíveis. Verifique as configurações realizadas");
		} else {
			for (int i = 0; i < visibleFields.length(); ++i) {
				// An entry that is not a resource yields 0, which the check below skips, as it
				// does ids not found in this layout.
				int fieldId = visibleFields.getResourceId(i, 0);
				View field = findViewById(fieldId);
				
				if (field != null && fieldId > 0) {
					field.setVisibility(View.VISIBLE);
					
					// Phone and address inputs sit inside shared containers with titles, so
					// showing any one of them also shows its title and enclosing layouts; the null
					// checks let a layout omit those containers.
					if (fieldId == R.id.editar_conta_ddd
							|| fieldId == R.id.editar_conta_telefone) {
						View phoneTitle = findViewById(R.id.editar_conta_titulo_telefone);
						if (phoneTitle != null) {
							phoneTitle.setVisibility(View.VISIBLE);
						}
						View phoneLayout = findViewById(R.id.editar_conta_layout_telefone);
						if (phoneLayout != null) {
							phoneLayout.setVisibility(View.VISIBLE);
						}	
					}
					
					if(fieldId == R.id.editar_conta_logradouro
							|| fieldId == R.id.editar_conta_bairro
							|| fieldId == R.id.editar_conta_numero
							|| fieldId == R.id.editar_conta_endereco
							|| fieldId == R.id.editar_conta_cep
							|| fieldId == R.id.editar_conta_cidade
							|| fieldId == R.id.editar_conta_uf
							|| fieldId == R.id.editar_conta_complemento) {
						View addressTitle = findViewById(R.id.editar_conta_titulo_endereco);
						if (addressTitle != null) {
							addressTitle.setVisibility(View.VISIBLE);
						}
						View streetLayout = findViewById(R.id.editar_conta_layout_logradouro);
						if (streetLayout != null) {
							streetLayout.setVisibility(View.VISIBLE);
						}
						View addressLayout = findViewById(R.id.editar_conta_layout_numero);
						if (addressLayout != null) {
							addressLayout.setVisibility(View.VISIBLE);
						}
						View stateLayout = findViewById(R.id.editar_conta_layout_uf);
						if (stateLayout != null) {
							stateLayout.setVisibility(View.VISIBLE);
						}
					}
					 
					// Stops at the first match, so a duplicate in the required list changes
					// nothing; required ids that are not in the visible list are never tagged.
					for (int j = 0; j < requiredFields.length(); ++j) {
						int requiredFieldId = requiredFields.getResourceId(j, 0);
						
						if(requiredFieldId > 0 && requiredFieldId == fieldId) {
							field.setTag(true);
							break;
						}
					}
				}
			}
		}
		
		// Both TypedArrays are recycled on every path, including the one that only logs the
		// configuration error.
		visibleFields.recycle();
		requiredFields.recycle();
		
		// Load client information
		this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.aguarde), true);
		// The load can be cancelled by the user and is then handled by EditarContaCancelListener,
		// unlike the save dialog, which is not cancelable.
		this.progressDialog.setCancelable(true);
		this.progressDialog.setOnCancelListener(new EditarContaCancelListener(this));
		 
		// The stored account cookie is sent with the profile load; the outcome arrives in
		// conexaoRetornouComSucesso or conexaoRetornouComErro.
		this.accountLoadRequest = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
		this.accountLoadRequest.start(); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen view on each resume, so coming back from another activity counts
		// again.
		AnalyticsTracker.trackScreen(this, this.getString(R.string.ga_edicao_de_perfil_conta));
	}
	
	@Override
	public void onDestroy() {
		// Both pending requests are cancelled and cleared before the activity goes away, and the
		// dialog is dismissed so its window does not outlive the activity; progressDialog is
		// always set in onCreate, so isShowing has an object to call.
		if (this.registerRequest != null) {
			this.registerRequest.cancelRequest();
			this.registerRequest = null;
		}
		
		if (this.accountLoadRequest != null) {
			this.accountLoadRequest.cancelRequest();
			this.accountLoadRequest = null;
		}
		
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		
		super.onDestroy();	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Update client information
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (this.accountData == null) {
				this.accountData = new Cliente(this);
			}
			this.fillFields();
		}
	}
	
	/**
	 * Runs every check and collects all messages, then either shows them or sends a
	 * RegisterClientRequest.
	 */
	public void onClickSalvar(View view) {
		Bundle params = new Bundle();
		// Logs the start of an edit attempt before validation, so attempts that then fail
		// validation are counted too.
		params.putString("categoria", this.truncate(getString(R.string.ga_conta_shopping)));
		this.analytics.logEvent("editar_conta_iniciado", params);
		
		errorLayout.setVisibility(View.GONE);
		errorMessage = "";
		boolean validationErrors = false;
		// A required CPF that is empty gets the empty message; any other value, including an empty
		// optional one, is passed to CpfValidator.
		if(cpfInput.length() == 0 && isRequiredEmpty(cpfInput)){
			errorMessage += getString(R.string.cpf_vazio);
			validationErrors = true;
		} else if (!CpfValidator.isCpfValido(cpfInput.getText().toString())) {
			errorMessage += getString(R.string.cpf_invalido);
			validationErrors = true;
		}
		if(nameInput.length() == 0 && isRequiredEmpty(nameInput)){
			// Adds a newline only when a message is already present; for example, an invalid CPF
			// plus an empty required name gives two lines.
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.nome_vazio);
			validationErrors = true;
		} 
		// Position 0 of the sex spinner counts as no choice, and this check applies whether or not
		// the spinner is tagged required.
		if(sexSpinner.getSelectedItemPosition() == 0) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.sexo_vazio);
			validationErrors = true;
		} 
		if(emailInput.length() == 0 && isRequiredEmpty(emailInput)){
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.email_vazio);
			validationErrors = true;
		} 
		if(birthDateInput.length() == 0 && isRequiredEmpty(birthDateInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.nascimento_vazio);
			validationErrors = true;
		}
		
		// The birth date range check runs on a filled date; an empty one is left to the check above.
		String birthDateValidationResult = birthDateInput.length() == 0 ? null : validateBirthDate();
		if (birthDateValidationResult != null) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += birthDateValidationResult;
			validationErrors = true;
		}
		
		
		if(dddInput.length() == 0 && isRequiredEmpty(dddInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.ddd_vazio);
			validationErrors = true;
		}
		if(phoneInput.length() == 0 && isRequiredEmpty(phoneInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.telefone_vazio);
			validationErrors = true;
		}
		if(streetInput.length() == 0 && isRequiredEmpty(streetInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.logradouro_vazio);
			validationErrors = true;
		}
		if(addressInput.length() == 0 && isRequiredEmpty(addressInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.endereco_vazio);
			validationErrors = true;
		}
		if(numberInput.length() == 0 && isRequiredEmpty(numberInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.numero_vazio);
			validationErrors = true;
		}
		if(neighborhoodInput.length() == 0 && isRequiredEmpty(neighborhoodInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.bairro_vazio);
			validationErrors = true;
		}
		if(cityInput.length() == 0 && isRequiredEmpty(cityInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.cidade_vazio);
			validationErrors = true;
		}
		if(complementInput.length() == 0 && isRequiredEmpty(complementInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.complemento_vazio);
			validationErrors = true;
		}
		if(cepInput.length() == 0 && isRequiredEmpty(cepInput)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.cep_vazio);
			validationErrors = true;
		}
		// The state spinner also treats position 0 as empty, but only reports it when tagged
		// required.
		if(stateSpinner.getSelectedItemPosition() == 0 && isRequiredEmpty(stateSpinner)) {
			errorMessage += errorMessage.equalsIgnoreCase("") ? "" : "\n";
			errorMessage += getString(R.string.estado_vazio);
			validationErrors = true;
		}
		
		// All messages are shown together, and no request is made until every check passes.
		if(validationErrors){
			showError(errorMessage);
		} else {
			this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.salvando), true);
			// The save dialog cannot be cancelled, so it stays until one of the callbacks
			// dismisses it.
			this.progressDialog.setCancelable(false);
			this.registerRequest = new RegisterClientRequest(this,
					this, AccountStorage.getAccountCookie(this));

			// Maps the selected label to the server code by comparing it with the localized
			// strings: feminine gives F and masculine gives M, while prefer-not-to-say and any
			// unmatched label give an empty string.
			String sex = "";
			if (sexSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(this.getString(R.string.cadastro_feminino))) {
				sex = "F";
			} else if (sexSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(this.getString(R.string.cadastro_prefiro_nao_informar))) {
				sex = "";
			} else if (sexSpinner.getSelectedItem().toString()
					.equalsIgnoreCase(this.getString(R.string.cadastro_masculino))) {
				sex = "M";
			}
			this.registerRequest.sex = sex;
			this.registerRequest.name = nameInput.getText().toString();
			this.registerRequest.cpf = cpfInput.getText().toString();
			this.registerRequest.rg = rgInput.getText().toString();
			this.registerRequest.email = emailInput.getText().toString();
			this.registerRequest.addressType = addressInput.getText().toString();
			this.registerRequest.street = streetInput.getText().toString();
			this.registerRequest.number = numberInput.getText().toString();
			this.registerRequest.complement = complementInput.getText().toString();
			this.registerRequest.neighborhood = neighborhoodInput.getText().toString();
			this.registerRequest.city = cityInput.getText().toString();
			// Position 0 is sent as an empty state, not as its label.
			this.registerRequest.state = stateSpinner.getSelectedItemPosition() == 0 ? "" : stateSpinner.getSelectedItem().toString();
			this.registerRequest.zipCode = cepInput.getText().toString();
			this.registerRequest.phone = phoneInput.getText().toString();
			this.registerRequest.areaCode = dddInput.getText().toString();
			// The birth date is sent as the text shown in the field, unconverted.
			this.registerRequest.birthDate = birthDateInput.getText().toString();
			this.registerRequest.start();
		}
	}
	
	/**
	 * Returns true only when the view carries a Boolean true tag set in onCreate; untagged views
	 * and other tag types count as optional. It does not look at the content, so each caller pairs
	 * it with its own emptiness check.
	 */
	public boolean isRequiredEmpty(View view){
		boolean required = false;
		
		if (view.getTag() != null && view.getTag() instanceof Boolean) {
			required = (Boolean) view.getTag();
		}
		
		return required;
	}
	
	/**
	 * Scrolls to the top both before and after making the error block visible, shows the detailed
	 * text, and adds a short Snackbar with a general failure notice.
	 */
	public void showError(String error){
		((android.widget.ScrollView)this.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
		
		errorLayout.setVisibility(View.VISIBLE);
		errorText.setText(error);
		
		((android.widget.ScrollView) this.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
		
		Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_alterar_dados,
		Snackbar.LENGTH_SHORT).show();
	}
	
	/**
	 * Copies each field of accountData into the matching input; accountData must not be null here.
	 */
	public void fillFields() {
		nameInput.setText(accountData.getNome());
		cpfInput.setText(accountData.getCpf());
		rgInput.setText(accountData.getRg());
		birthDateInput.setText(accountData.getBirthDate());
		emailInput.setText(accountData.getEmail());
		phoneInput.setText(accountData.getPhoneNumber());
		dddInput.setText(accountData.getAreaCode());
		streetInput.setText(accountData.getStreet());
		addressInput.setText(accountData.getAddressType());
		complementInput.setText(accountData.getComplement());
		neighborhoodInput.setText(accountData.getNeighborhood());
		cityInput.setText(accountData.getCity());
		cepInput.setText(accountData.getZipCode());
		numberInput.setText(accountData.getNumber());
		
		// The positions chosen here are 1, 3 and 2 for the three labels, and 0 otherwise, so they
		// rely on that order of entries in R.array.sexo.
		if (accountData.getSexo().equals(
				R.string.cadastro_feminino)) {
			sexSpinner.setSelection(1);
		} else if (accountData.getSexo().equals(
				R.string.cadastro_prefiro_nao_informar)) {
			sexSpinner.setSelection(3);
		} else if (accountData.getSexo().equals(
				R.string.cadastro_masculino)) {
			sexSpinner.setSelection(2);
		} else {
			sexSpinner.setSelection(0);
		}
		
		// Scans all entries and keeps the last one whose label equals the stored state; with no
		// match the current selection stays.
		for (int i = 0; i < stateSpinner.getCount(); i++) {
			if(stateSpinner.getItemAtPosition(i).toString().equals(accountData.getState())){
				stateSpinner.setSelection(i);
			}
		}
	}

	@Override
	public void conexaoRetornouComErro(HttpTask request) {
		// The dialog is dismissed first, whichever request failed.
		if(this.progressDialog.isShowing()){
			this.progressDialog.dismiss();
		}
		// Code -401 ends the session: the user is logged out, the result code is set to 1, and the
		// dialog's OK button calls setupHelper. Code -422 shows the server's message in the error
		// block, and any other code gets a short Snackbar while the form stays open.
		if(request.error.getCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setupHelper(self);	
				}
			});
			builder.show();

			AccountStorage.logout(this);
			this.setResult(1);
		} else if(request.error.getCode() == -422) {
			showError(request.error.getMessage());
		} else {
			Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_conexao_conta,
					Snackbar.LENGTH_SHORT).show();	
		}
	}

	@Override
	public void conexaoRetornouComSucesso(HttpTask request) {
		if(this.progressDialog.isShowing()){
			this.progressDialog.dismiss();
		}
		// The request's class tells which flow ended: a ProfileRequest fills the form, and a
		// RegisterClientRequest closes the screen.
		if(request instanceof ProfileRequest) {
			this.accountData = (Cliente)request.getResult();
			this.accountData.save(this);
			this.fillFields();
		} else if(request instanceof RegisterClientRequest) {
			this.accountData = (Cliente)request.getResult();
			this.accountData.save(this);
			
			Bundle params = new Bundle();
			params.putString("categoria", this.truncate(this.getString(R.string.ga_conta_shopping)));
			params.putString("sucesso", this.truncate(this.getString(R.string.ga_sucesso_sim)));
			this.analytics.logEvent("editar_conta_concluido", params);
			
			Toast.makeText(this, R.string.dados_alterados_sucesso, Toast.LENGTH_SHORT).show();
			// The CPF returned to the caller is read from the JSON stored under cliente_objeto in
			// the cliente preferences, not from the form; a missing or unparseable entry becomes
			// an empty object and so an empty CPF.
			SharedPreferences preferences = this.getSharedPreferences("cliente", Context.MODE_PRIVATE);
			JSONObject json;
			
			try {
				json = new JSONObject(preferences.getString("cliente_objeto", ""));
			} catch (JSONException e) {
				json = new JSONObject();
			}
			
			// Passa o token e o cpf
			Intent intent = new Intent();
			intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
			
			String cpf = "";
			
			try {
				if(!json.isNull("cpf")){
					cpf = json.getString("cpf");
				}
			} catch (JSONException e) {}
			
			intent.putExtra("cpfUsuario", cpf);
			
			// RESULT_OK with the token and CPF extras tells the caller that the edit succeeded.
			setResult(RESULT_OK, intent);
			
			this.finish();
		}
	}
	
	
	/**
	 * Returns null for an acceptable date, or a message: unparseable text or a date before the
	 * getDateTime bound is invalid, and a date after the getLastUpdate cutoff is under eighteen.
	 */
	public String validateBirthDate() {
		String errorBirthDate = null;
		Date selectedDate = DateFormatter.parseDate(birthDateInput.getText().toString());
		
		if (selectedDate == null) {
			errorBirthDate = this.getString(R.string.data_nascimento_invalida);
		} else {
			Date today = this.getDateTime();
			
			// getDateTime returns the lower bound, not the current time, so this branch rejects
			// birth dates before that bound.
			if (today.after(selectedDate)) {
				errorBirthDate = this.getString(R.string.data_nascimento_invalida);
			} else {
				Date lastUpdate = this.getLastUpdate();
				
				if (lastUpdate.before(selectedDate)) {
					errorBirthDate = this.getString(R.string.data_nascimento_menor_dezoito);
				}
			}
		}
		
		return errorBirthDate;
	}
	
	/**
	 * Builds the adult cutoff from today's month and day eighteen years earlier, keeping the
	 * current time of day. Because Calendar is lenient by default, a leap-day today becomes 1
	 * March in a non-leap target year.
	 */
	@Override
	public Date getLastUpdate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(
				calendar.get(Calendar.YEAR) - 18, 
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		
		return calendar.getTime();
	}
	
	/**
	 * Returns the earliest accepted birth date, the start of 1900 (month 0 is January), carrying
	 * the current time of day.
	 */
	@Override
	public Date getDateTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(1900, 0, 1);
		
		return calendar.getTime();
	}
	
	/**
	 * Parses a picked dd/MM/yyyy date; if it falls after the eighteen-year cutoff, a Snackbar is
	 * shown and false returned, otherwise true. Example: parsing gives midnight and the cutoff
	 * keeps the current time, so a birthday exactly eighteen years ago passes and the next day
	 * fails.
	 */
	@Override
	public boolean isValid(String selectedDate) {
		Date date = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
			date = sdf.parse(selectedDate);
		} catch (ParseException e) {
			Log.e("EditarContaActivity", "Erro na conversão de data.", e);
		}
  
        if (this.getLastUpdate().before(date)) {
    		Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.data_nascimento_menor_dezoito,
    		Snackbar.LENGTH_SHORT).show();	
    		return false;
    	}
		
		return true;
	}
	
	/**
	 * Only writes the given text into the birth date field.
	 */
	@Override
	public void setTimeZoneId(String date) {
		birthDateInput.setText(date);
	}

	/**
	 * Returns the current date when the field is empty, otherwise the date parsed from its
	 * dd/MM/yyyy text, and stores it in birthDate; SneakyThrows lets a ParseException escape
	 * unchecked when the text does not match the pattern.
	 */
	@Override
	@SneakyThrows
	public Calendar getCalendar() {

		birthDate = Calendar.getInstance();

		if (!birthDateInput.getText().toString().equalsIgnoreCase("")) {
		SimpleDateFormat dateParser = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		birthDate.setTime(dateParser.parse(birthDateInput.getText().toString()));
		}

		return birthDate;
	}
}
