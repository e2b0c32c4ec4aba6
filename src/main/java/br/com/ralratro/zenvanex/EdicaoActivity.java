/*
 * Lets a signed-in user review and update their profile, reusing the registration form and fields
 * inherited from CadastroActivity, prefilling every input from the SessionManager singleton and
 * switching the screen into edit mode. Typing an eight-character CEP clears the address block and
 * starts a CepLookupTask. Its answer arrives in onSuccess, which fills the address, and then
 * enableFieldsByCep unlocks only the fields left empty. Saving runs enviar, which sends every
 * field in one ClientRegisterRequest; the session that request returns is saved before the screen
 * closes with RESULT_OK. Both tasks share one progressDialog, which must be assigned before either
 * callback runs, since both callbacks call isShowing on it.
 */
package br.com.ralratro.zenvanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.zenvanex.model.SessionManager;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.CepLookupTask;
import app.zenvanex.api.ClientRegisterRequest;
import app.ui.listeners.DialogActionListener;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edit-mode subclass of the registration screen. The public EditText and Spinner fields below are
 * bound only in onCreate, so they stay null until it runs.
 */
public class EdicaoActivity extends CadastroActivity {
        /**
         * Request code handed to DialogActionListener when onFailure builds the OK button of the
         * expired-session dialog.
         */
        public static final int DEFAULT_CODE = 0;
        /**
         * Holds the in-flight profile update so that onDestroy can cancel it. Each enviar call
         * that passes validation replaces it.
         */
        public ClientRegisterRequest atualizacaoTask;

        public EditText rg;
        public EditText ddd;
        public EditText telefone;

        public EditText cep;
        /**
         * State spinner. Position 0 counts as no state: enviar sends it as an empty string, and
         * clearAddressFields resets to it.
         */
        public Spinner estado;
        public EditText tipoLogradouro;
        public EditText logradouro;
        public EditText numero;
        public EditText complemento;
        public EditText bairro;
        public EditText cidade;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(R.string.ep_cadastro);

                Boolean promocao;
                Intent iCaller = getIntent();
                // True only when an Intent exists and carries a true "promo" extra. A missing
                // extra defaults to false.
                promocao = iCaller != null && getIntent().getBooleanExtra("promo", false);

                final SessionManager session = SessionManager.getInstance(this);

                // Turns the shared registration layout into edit mode: the edit section is shown,
                // the subtitle changes, and the terms-of-use block is removed from the layout.
                findViewById(R.id.edicaoLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.subtituloTextView)).setText(R.string.ep_matenha_cadastro_atualizado);
                ((LinearLayout) findViewById(R.id.termoDeUsoLayout)).setVisibility(View.GONE);

                saveButton.setEnabled(true);
                // The CPF comes from the session and cannot be changed here. The save button
                // starts enabled because the form is already filled.
                cpfInput.setEnabled(false);
                cpfInput.setText(session.cpf);
                emailInput.setEnabled(true);
                nameInput.requestFocus();

                rg = (EditText) findViewById(R.id.rgEditText);
                rg.setText(session.rg);
                rg.setVisibility(View.VISIBLE);

                nameInput.setText(session.name);
                birthDateInput.setText(session.birthDate);
                emailInput.setText(session.email);
                // Maps the stored gender code to a spinner position: null to 0, "F" to 1, "M" to 2
                // and any other value to 3. enviar maps it back by label, so a stored "F" shows
                // position 1 and is sent again as "F".
                if (session.gender == null) {
                        sexSpinner.setSelection(0);
                } else if (session.gender.equals("F")) {
                        sexSpinner.setSelection(1);
                } else if (session.gender.equals("M")) {
                        sexSpinner.setSelection(2);
                } else
                        sexSpinner.setSelection(3);
                ddd = (EditText) findViewById(R.id.dddEditText);
                ddd.setText(session.ddd);
                telefone = (EditText) findViewById(R.id.telefoneEditText);
                telefone.setText(session.phone);
                tipoLogradouro = (EditText) findViewById(R.id.tipoLogradouroEditText);
                tipoLogradouro.setText(session.addressType);
                logradouro = (EditText) findViewById(R.id.logradouroEditText);
                logradouro.setText(session.street);
                numero = (EditText) findViewById(R.id.numeroEditText);
                numero.setText(session.number);
                complemento = (EditText) findViewById(R.id.complementoEditText);
                complemento.setText(session.complement);
                bairro = (EditText) findViewById(R.id.bairroEditText);
                bairro.setText(session.neighborhood);
                cidade = (EditText) findViewById(R.id.cidadeEditText);
                cidade.setText(session.city);
                cep = (EditText) findViewById(R.id.cepEditText);
                cep.setText(session.zipCode);
                // Runs after every edit of the CEP text. The address block reacts only here and in
                // onSuccess, so each keystroke either starts a lookup or clears and locks the
                // address.
                cep.addTextChangedListener(
                    new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            public void afterTextChanged(Editable s) {
                                    // Exactly eight characters start a lookup. For example, typing
                                    // the eighth digit shows the wait dialog, empties the address
                                    // fields and starts a CepLookupTask, whose result comes back
                                    // through onSuccess or onFailure.
                                    if (s.length() == 8) {
                                            // Back cannot dismiss this dialog; only onSuccess or
                                            // onFailure closes it.
                                            progressDialog = ProgressDialog.show(EdicaoActivity.this, null, getString(R.string.ep_aguarde), true);
                                            progressDialog.setCancelable(false);

                                            // Cleared before the lookup so that values from an
                                            // earlier CEP never mix with the new result.
                                            clearAddressFields();
                                            CepLookupTask task = new CepLookupTask(EdicaoActivity.this, EdicaoActivity.this, cep.getText().toString());
                                            task.start();
                                    } else {
                                            // Any other length clears and locks the address block.
                                            // numero and complemento are locked only when the CEP
                                            // is shorter than eight characters; with nine or more
                                            // they keep their current enabled state.
                                            clearAddressFields();
                                            tipoLogradouro.setEnabled(false);
                                            logradouro.setEnabled(false);
                                            if (cep.getText() == null || cep.getText().toString().isEmpty() || cep.getText().length() < 8) {
                                                    numero.setEnabled(false);
                                                    complemento.setEnabled(false);
                                            }
                                            bairro.setEnabled(false);
                                            cidade.setEnabled(false);
                                            estado.setEnabled(false);
                                    }

                                    /*find first Focussable field*/
                                    updateFocusOrder();

                            }

                    }
                );

                estado = (Spinner) findViewById(R.id.estadoSpinner);
                estado.setEnabled(false);

                // Selects the session's state by matching its text against the R.array.estados
                // entries. If nothing matches, including a null state, the spinner keeps its
                // current selection.
                for (int i = 0; i < getResources().getStringArray(R.array.estados).length; i++) {
                        if (getResources().getStringArray(R.array.estados)[i].equals(session.state)) {
                                estado.setSelection(i);
                                break;
                        }
                }
                // Unlocks the empty address fields when the stored CEP already has eight or more
                // characters, so a saved address can be completed without a new lookup.
                enableFieldsByCep();
        }

        @Override
        public void enviar(View v) {
                // Nothing is read or sent unless the inherited validateForm passes. The response
                // arrives in onSuccess or onFailure.
                if (validateForm()) {
                        String gender;
                        // The labels are compared ignoring case. The feminine label gives "F", the
                        // prefer-not-to-say label gives an empty string, and every other label is
                        // sent as "M".
                        gender = sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))
                            ? "F"
                            : sexSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar)) ? "" : "M";
                        String edRg = rg.getText().toString();
                        String edNome = nameInput.getText().toString();
                        String edData = birthDateInput.getText().toString();
                        String edEmail = emailInput.getText().toString();
                        String edDDD = ddd.getText().toString();
                        String edTelefone = telefone.getText().toString();
                        String edLogradouroTipo = tipoLogradouro.getText().toString();
                        String edLogradouro = logradouro.getText().toString();
                        String edNumero = numero.getText().toString();
                        String edComplemento = complemento.getText().toString();
                        String edBairro = bairro.getText().toString();
                        String edCidade = cidade.getText().toString();
                        // Position 0 is sent as an empty string; any other position sends the
                        // selected label's text.
                        String edEstado = estado.getSelectedItemPosition() == 0
                            ? ""
                            : estado.getSelectedItem().toString();
                        String edCep = cep.getText().toString();

                        progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
                        progressDialog.setCancelable(false);

                        atualizacaoTask = new ClientRegisterRequest(this, this, edNome, edEmail, gender, edData, edDDD, edTelefone, edLogradouroTipo, edLogradouro, edNumero, edComplemento, edBairro, edCidade, edEstado, edCep, edRg);

                        atualizacaoTask.start();
                }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {

                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                        finish();
                }
        }

        @Override
        public final void onDestroy() {
                if (atualizacaoTask != null) {
                        atualizacaoTask.cancel(true);
                        atualizacaoTask = null;
                }
                super.onDestroy();
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finish();
                                return true;
                }
                return super.onOptionsItemSelected(item);
        }

        @Override
        public final void onSuccess(ApiTask task) {
                if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }

                // CEP branch. numero and complemento are always unlocked. The map's
                // "tipo_logradouro", "logradouro", "bairro" and "cidade" values fill their fields,
                // and "estado" is matched against R.array.estados; enableFieldsByCep then unlocks
                // only what the lookup left empty.
                if (task instanceof CepLookupTask) {
                        numero.setEnabled(true);
                        complemento.setEnabled(true);

                        HashMap result = (HashMap) task.getResult();
                        tipoLogradouro.setText((CharSequence) result.get("tipo_logradouro"));
                        logradouro.setText((CharSequence) result.get("logradouro"));
                        bairro.setText((CharSequence) result.get("bairro"));
                        cidade.setText((CharSequence) result.get("cidade"));
                        for (int i = 0; i < getResources().getStringArray(R.array.estados).length; i++) {
                                if (getResources().getStringArray(R.array.estados)[i].equals(result.get("estado"))) {
                                        estado.setSelection(i);
                                        break;
                                }
                        }
                        enableFieldsByCep();

                        /*find first Focussable field*/
                        updateFocusOrder();

                        // Focus goes to the first field that still needs input. For example, a
                        // street type "Rua" with an empty street name focuses logradouro; with
                        // both filled, focus goes to numero.
                        if (tipoLogradouro.getText() != null && tipoLogradouro.getText().length() > 0) {
                                if (logradouro.getText() != null && logradouro.getText().length() > 0) {
                                        numero.requestFocus();
                                } else {
                                        logradouro.requestFocus();
                                }
                        } else {
                                tipoLogradouro.requestFocus();
                        }
                } else {
                        // Any other task is the profile update, whose result is cast to
                        // SessionManager. A non-null session is saved, a success toast is shown
                        // and the screen closes with RESULT_OK; a null session shows only the
                        // error toast and keeps the form.
                        SessionManager session = (SessionManager) task.getResult();
                        if (session != null) {
                                session.save();

                                Toast.makeText(EdicaoActivity.this, R.string.ep_cadastro_atualizado_sucesso, Toast.LENGTH_SHORT).show();
                                setResult(Activity.RESULT_OK);
                                finish();
                        } else {
                                showToast(R.string.ep_erro_conexao_editar_cadastro);
                        }
                }
        }

        @Override
        public final void onFailure(ApiTask task) {
                if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                }

                ErroConexaoException exception = task.error;
                if (exception instanceof ErroConexaoException) {
                        ErroConexaoException erroConexaoException = (ErroConexaoException) exception;
                        if (erroConexaoException.codigo == -401) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EdicaoActivity.this);
                                builder.setTitle(R.string.ep_aviso);
                                builder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
                                builder.setPositiveButton(R.string.ep_botao_ok, new DialogActionListener(DEFAULT_CODE, this));
                                builder.setCancelable(false);
                                builder.create().show();
                        } else if ((erroConexaoException.codigo == -422)) {
                                showError(erroConexaoException.getErrorMessage());
                        } else {
                                warningLayout.setVisibility(View.GONE);
                                showToast(R.string.ep_erro_conexao_editar_cadastro);
                        }
                } else {
                        warningLayout.setVisibility(View.GONE);
                        showToast(R.string.ep_erro_conexao_editar_cadastro);
                }
        }

        @Override
        public final ArrayList collectFocusableFields() {
                ArrayList focusableFields = new ArrayList();
                if (cpfInput.getVisibility() == View.VISIBLE && cpfInput.isEnabled()) {
                        focusableFields.add(cpfInput);
                }

                if (rg.getVisibility() == View.VISIBLE && rg.isEnabled()) {
                        focusableFields.add(rg);
                }

                if (nameInput.getVisibility() == View.VISIBLE && nameInput.isEnabled()) {
                        focusableFields.add(nameInput);
                }

                if (birthDateInput.getVisibility() == View.VISIBLE && birthDateInput.isEnabled()) {
                        focusableFields.add(birthDateInput);
                }

                if (emailInput.getVisibility() == View.VISIBLE && emailInput.isEnabled()) {
                        focusableFields.add(emailInput);
                }

                if (ddd.getVisibility() == View.VISIBLE && ddd.isEnabled()) {
                        focusableFields.add(ddd);
                }

                if (telefone.getVisibility() == View.VISIBLE && telefone.isEnabled()) {
                        focusableFields.add(telefone);
                }

                if (cep.getVisibility() == View.VISIBLE && cep.isEnabled()) {
                        focusableFields.add(cep);
                }

                if (tipoLogradouro.getVisibility() == View.VISIBLE && tipoLogradouro.isEnabled()) {
                        focusableFields.add(tipoLogradouro);
                }

                if (logradouro.getVisibility() == View.VISIBLE && logradouro.isEnabled()) {
                        focusableFields.add(logradouro);
                }

                if (numero.getVisibility() == View.VISIBLE && numero.isEnabled()) {
                        focusableFields.add(numero);
                }

                if (complemento.getVisibility() == View.VISIBLE && complemento.isEnabled()) {
                        focusableFields.add(complemento);
                }

                if (bairro.getVisibility() == View.VISIBLE && bairro.isEnabled()) {
                        focusableFields.add(bairro);
                }

                if (cidade.getVisibility() == View.VISIBLE && cidade.isEnabled()) {
                        focusableFields.add(cidade);
                }
                return focusableFields;
        }

        /**
         * Acts only when the CEP has at least eight characters. numero and complemento are then
         * always enabled; street type, street, neighbourhood and city are enabled only when empty,
         * and the state spinner only when its selected item id is 0. For example, after a lookup
         * that filled everything except bairro, only bairro, numero and complemento become
         * editable. This method never disables anything; the CEP watcher does the locking.
         */
        public final void enableFieldsByCep() {
                /*enable inputs by CEP*/
                if (cep.getText() != null && !cep.getText().toString().isEmpty() && (cep.getText().length() >= 8)) {
                        numero.setEnabled(true);
                        complemento.setEnabled(true);
                        if (tipoLogradouro.getText() == null || tipoLogradouro.getText().toString().isEmpty()) {
                                tipoLogradouro.setEnabled(true);
                        }
                        if (logradouro.getText() == null || logradouro.getText().toString().isEmpty()) {
                                logradouro.setEnabled(true);
                        }
                        if (bairro.getText() == null || bairro.getText().toString().isEmpty()) {
                                bairro.setEnabled(true);
                        }
                        if (cidade.getText() == null || cidade.getText().toString().isEmpty()) {
                                cidade.setEnabled(true);
                        }
                        if (estado.getSelectedItemId() == 0) {
                                estado.setEnabled(true);
                        }
                }

        }

        /**
         * Empties every address input and resets the state spinner to position 0, leaving enabled
         * states as they are. The CEP itself is not touched, so calling this from the CEP watcher
         * does not fire the watcher again.
         */
        public final void clearAddressFields() {
                tipoLogradouro.setText("");
                logradouro.setText("");
                numero.setText("");
                bairro.setText("");
                cidade.setText("");
                complemento.setText("");
                estado.setSelection(0);
        }
}
