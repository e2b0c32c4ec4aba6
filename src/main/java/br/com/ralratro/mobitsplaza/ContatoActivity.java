package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.menu.LinkSpan;
import app.network.ConnectionListener;
import app.network.ContactRequest;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.session.IntentLauncher;
import app.ui.CancelDialogClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tela utilizada para enviar contato.
 */
public class ContatoActivity extends NavigationActivity implements ConnectionListener {

    public static final int DEFAULT_FLAG = 0;                   // Flag default


    public LinearLayout errorLayout;                            // Layout que exibe mensagem de erro
    public TextView errorText;                                  // Texto de erro a ser exibido
    public EditText nomeInput;                                  // Campo nome
    public EditText emailInput;                                 // Campo email
    public EditText dddInput;                                   // Campo do ddd
    public EditText telefoneInput;                              // Campo telefone fixo
    public EditText assuntoInput;                               // Campo assunto
    public EditText mensagemInput;                              // Campo mensagem
    public TextView termoText;                                  // Texto informação do dispositivo
    public CheckBox termoCheckBox;                              // CheckBox de informação do dispositivo
    public String deviceInfo;                                   // Informações do dispositivo
    public String osVersion;                                    // Versão do SO
    public String appVersion;                                   // Versão do app
    public String platform = "Android";                         // Plataforma (Android)
    public ContactRequest contatoTask;                          // Task de envio de contato
    public ProgressDialog progressDialog;                       // Dialog de progresso experado

    /**
     * Valida os campos e aciona a task de envio de contato.
     *
     * @param view View que acionou o envio
     */
    public void enviarContato(View view) {

        // Enviar dados de contato

        // Armazena mensagens de erro de validação
        ArrayList<String> erros;

        // Oculta teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        IntentLauncher.hideKeyboard(this);

        // Oculta corpo de erros
        errorLayout.setVisibility(View.GONE);

        // Texto de mensagem de erro varrido
        StringBuffer errosVarridos = new StringBuffer("");

        // Inicia lista de mensagem de erros de validação
        erros = new ArrayList<>();

        // Adiciona mensagem único de erro se todos os campos estiverem em branco
        if (nomeInput.getText().toString().trim().length() == 0
                && emailInput.getText().toString().trim().length() == 0
                && telefoneInput.length() == 0
                && dddInput.length() == 0
                && assuntoInput.getText().toString().trim().length() == 0
                && mensagemInput.getText().toString().trim().length() == 0) {
            // When every field is blank, one combined message replaces the separate per-field
            // messages. The DDD and phone checks count raw length, not trimmed length, so a field
            // holding only spaces counts as filled.
            erros.add(getString(R.string.erro_contato_campos_vazios));
        }
        else {

            // Adiciona mensagem de erro se nome estiver em branco
            if (nomeInput.getText().toString().trim().length() == 0) {
                erros.add(getString(R.string.nome_em_branco_contato));
            }

            // Adiciona mensagem de erro se email e telefone (ddd) estiverem em branco
            if (emailInput.getText().toString().trim().length() == 0
                    && (dddInput.getText().toString().trim().length() == 0
                            || telefoneInput.getText().toString().trim().length() == 0)) {
                // A contact route is required: either an email, or both DDD and phone. For
                // example, a blank email with DDD "11" and an empty phone still fails, because a
                // DDD alone is not enough.
                erros.add(getString(R.string.email_ou_telefone_em_branco_contato));
            }

            // Adiciona mensagem de erro se assunto estiver em branco
            if (assuntoInput.getText().toString().trim().length() == 0) {
                erros.add(getString(R.string.assunto_em_branco_contato));
            }

            // Adiciona mensagem de erro se mensagem estiver em branco
            if (mensagemInput.getText().toString().trim().length() == 0) {
                erros.add(getString(R.string.mensagem_em_branco_contato));
            }

        }

        // Varre mensagens de erro de validação
        for (int i = 0; i < erros.size(); i++) {
            // Messages are joined with "\n" and no leading separator. An empty result is the only
            // signal that validation passed.
            if (i == 0) {
                errosVarridos.append(erros.get(i));
            }
            else {
                errosVarridos.append("\n").append(erros.get(i));
            }
        }

        // Transforma em texto de erros a ser exibido
        String erroTexto = errosVarridos.toString();

        // Verifica lista de mensagens de erro de validação estiver vazia
        if (erroTexto.length() == 0) {

            // Verifica se há conexão disponível
            if (RalratroApp.isNetworkConnected()) {

                // Cria dialog de progresso não cancelável
                progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando_contato), false, false);

                // Recupera valores
                contatoTask = new ContactRequest(this, AccountStorage.getAccountCookie(this));
                // Values are trimmed before sending, as the contact-route check above trims the
                // DDD and phone.
                contatoTask.nome = nomeInput.getText().toString().trim();
                contatoTask.email = emailInput.getText().toString().trim();
                contatoTask.celular = telefoneInput.getText().toString().trim();
                contatoTask.ddd = dddInput.getText().toString().trim();
                contatoTask.assunto = assuntoInput.getText().toString().trim();
                contatoTask.mensagem = mensagemInput.getText().toString().trim();
                // The device-info flag comes straight from the checkbox. After a successful send
                // the checkbox is unchecked, so each message needs a fresh opt-in.
                contatoTask.includeDeviceInfo = termoCheckBox.isChecked();

                // Inicia task de envio do contato
                contatoTask.start();
            }
            else {
                // With no network, no task or progress dialog is created, so the connection
                // callbacks cannot run for this attempt.
                Snackbar
                    .make(
                        findViewById(R.id.contato_layout),
                        R.string.erro_conexao_contato,
                        Snackbar.LENGTH_SHORT)
                    .show();
            }

        } else {
            // Validation errors show in the error panel at the top of the scroll view, not only as
            // a snackbar.
            mostrarErro(erroTexto);
        }

    }

    /**
     * Mostra erro de validação de contato.
     *
     * @param mensagemErro  Mensagem de erro a ser exibida
     */
    public final void mostrarErro(String mensagemErro) {

        // Posiciona scroll no topo da tela
        ScrollView scrollView = findViewById(R.id.scrollView);
        // DEFAULT_FLAG is used here as the (0, 0) scroll target, the top of the form where the
        // error panel sits.
        scrollView.smoothScrollTo(DEFAULT_FLAG, DEFAULT_FLAG);

        // Exibe corpo de mensagens de erro
        errorLayout.setVisibility(View.VISIBLE);

        // Exibe mensagem
        errorText.setText(mensagemErro);

        // Reposiciona scroll para o topo
        ScrollView scrollView1 = findViewById(R.id.scrollView);
        // The scroll is repeated after the error panel becomes visible and its text is set, so the
        // final position is taken with the new content in place.
        scrollView1.smoothScrollTo(DEFAULT_FLAG, DEFAULT_FLAG);

        // Exibe notificação inline
        Snackbar.make(
                findViewById(R.id.contato_layout),
                R.string.erro_contato,
                Snackbar.LENGTH_SHORT)
                .show();

    }

    /**
     * This runs only after enviarContato created progressDialog, so the dialog is expected to be
     * non-null here.
     */
    @Override
    public final void conexaoRetornouComErro(HttpTask tarefa) {

        // Callback no listener de erro

        // Verfica se o progresso informativo está sendo exibido
        if (progressDialog.isShowing()) {

            // Retira progresso informativo
            progressDialog.dismiss();
        }

        // Mensagem padrão
        String mensagemErro = getString(R.string.erro_conexao_contato);

        // Verifica se a mensagem é customizada
        if (tarefa.error.getCode() == - 400) {
            // Only an error with code -400 has its own message shown to the user. Every other code
            // shows the generic connection-error text.
            mensagemErro = tarefa.error.getMessage();
        }

        mostrarErro(mensagemErro);
    }

    /**
     * As with the error callback, progressDialog was created before the task started.
     */
    @Override
    public final void conexaoRetornouComSucesso(HttpTask httpTask) {

        // Retira message box de progresso (caso esteja sendo exibido)
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Recupera resultado do envio do contato
        Boolean result = (Boolean) httpTask.getResult();

        // Verifica se a tarefa retornou com sucesso
        if (result) {

            // Exibe notificação informatica
            Snackbar
                .make(
                    findViewById(R.id.contato_layout),
                    R.string.contato_mensagem_enviada_sucesso,
                    Snackbar.LENGTH_SHORT)
                .show();

            // Desmarca CheckBox do termo de dispositivo
            termoCheckBox.setChecked(false);

            // Se o usuário não estiver logado
            if (!AccountStorage.hasAccountCookie(this)) {
                // limpa os campos de identificação
                SharedPreferences settings = getSharedPreferences("cliente", 0);
                // A missing preference falls back to "", which is not valid JSON, so the catch
                // below turns it into an empty object.
                String stringCliente = settings.getString("cliente_objeto", "");

                JSONObject cliente;
                try {
                    cliente = new JSONObject(stringCliente);
                } catch (JSONException e) {
                    // não faz nada
                    cliente = new JSONObject();
                }

                // Name and email are cleared only for users without an account cookie. For
                // logged-in users these fields were filled from the stored client in onCreate and
                // are kept.
                nomeInput.setText("");
                emailInput.setText("");
                dddInput.setText("");
                telefoneInput.setText("");
            }

            // Limpa campos de assunto, mensagem
            assuntoInput.setText("");
            // Subject and message are cleared on every successful send. On failure all fields are
            // left as typed so the user can resend.
            mensagemInput.setText("");

        } else {

            // Exibe notificação informatica de falha
            Snackbar
                .make(
                    findViewById(R.id.contato_layout),
                    R.string.contato_mensagem_enviada_falha,
                    Snackbar.LENGTH_SHORT)
                .show();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Inicia estado (herança NavigationActivity)
        super.onCreate(savedInstanceState);

        // Seta arquivo layout
        setContentView(R.layout.contato);


        // Verifica se o menu não é do tipo drop-down
        if (getNavigationType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
            // Cria subtítulo por Span
            String appControlFont = getString(R.string.fonte_subtitulo_actionbar);
            // The subtitle is styled only when the menu is not drop-down and a font name is
            // configured. With an empty font name the plain text is used.
            SpannableString actionBarTitle = new SpannableString(getString(R.string.criticas));
            if (!appControlFont.isEmpty()) {
                // The span covers the whole title, from 0 to its length.
                actionBarTitle.setSpan(
                        new LinkSpan(this,
                                appControlFont),
                        0,
                        actionBarTitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // Aplica subtítulo
            getSupportActionBar().setSubtitle(actionBarTitle);

        }

        // Recupera referência ao corpo de erros
        errorLayout = findViewById(R.id.contato_layout_erros);

        // Recupera referência ao texto de erros
        errorText = findViewById(R.id.contato_texto_erros);

        // Recupera referência ao campo do nome
        nomeInput = findViewById(R.id.contato_nome);

        // Recupera referência ao campo do email
        emailInput = findViewById(R.id.contato_email);

        // Recupera referência ao campo do ddd
        dddInput = findViewById(R.id.contato_ddd);

        // Recupera referência ao campo do telefone
        telefoneInput = findViewById(R.id.contato_telefone);

        // Recupera referência ao campo do assunto
        assuntoInput = findViewById(R.id.contato_assunto);

        // Recupera referência ao campo de mensagem
        mensagemInput = findViewById(R.id.contato_mensagem);

        // Recupera referência ao texto informativo e controle dispositivo
        termoText = findViewById(R.id.contato_termo);
        termoCheckBox = findViewById(R.id.contato_termo_check);

        // Prefilling depends only on the account cookie, the same check used after a successful
        // send to decide which fields to clear.
        boolean estaLogado = AccountStorage.hasAccountCookie(this);

        if (estaLogado) {
            SharedPreferences shared = getSharedPreferences("cliente",0);
            String strJson = shared.getString("cliente_objeto", "");

            JSONObject json;
            try {
                // A missing or unparsable stored client becomes an empty JSON object, which leaves
                // both name and email empty.
                json = new JSONObject(strJson);
            } catch (JSONException e) {
                json = new JSONObject();
            }

            // Preenche o nome do cliente logado
            String nome;
            try {
                // A null, absent or unreadable "nome" all give an empty name.
                if (!json.isNull("nome")) {
                    nome = json.getString("nome");
                } else {
                    nome = "";
                }
            } catch (JSONException e) {
                nome = "";
            }
            nomeInput.setText(nome);

            // Preenche o email do cliente logado, se não estiver vazio
            String email = "";
            try {
                // Email is filled only when present and non-empty. Otherwise the field stays "".
                if (!json.isNull("email") && !json.getString("email").equalsIgnoreCase("")) {
                    email = json.getString("email");
                }
            } catch (JSONException e) {
                // Mantém email vazio
            }
            emailInput.setText(email);
        } else {
            nomeInput.setText("");
            emailInput.setText("");
        }

        // Ação ao clicar no termo de autorização de dados do dispositivo
        termoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Recupera informações do sistema

                // Recupera versão do app
                try {
                    // If the package lookup fails, appVersion keeps its previous value, which is
                    // null on the first tap.
                    PackageInfo pInfo = null;
                    pInfo = RalratroApp.appContext.getPackageManager().getPackageInfo(RalratroApp.appContext.getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // Sem ação
                }

                // Compila informações camunificadas
                deviceInfo = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
                // Device info is rebuilt on every tap in the form manufacturer/brand/model, for
                // example "A/B/C".
                osVersion = Build.VERSION.RELEASE;

                // Cria dialog box
                AlertDialog.Builder termoDialog = new AlertDialog.Builder(ContatoActivity.this);

                // Configurar título
                termoDialog.setTitle(R.string.contato_informacoes_sistema);

                // Configurar mensagem
                String mensagemDialogBox = String.format(getString(R.string.contato_mensagem_dialog_box), platform, deviceInfo, osVersion, appVersion);
                // The arguments are passed in the order platform, device, OS version, app version,
                // and the placeholders in the string resource must follow that order.
                termoDialog.setMessage(mensagemDialogBox);

                // Configura permitir cancelar o dialog
                termoDialog.setCancelable(true);

                // Configura botão ok
                termoDialog.setPositiveButton("OK", new CancelDialogClickListener());

                // Cria e exibe o dialog
                AlertDialog termoAlertDialog = termoDialog.create();
                termoAlertDialog.show();

            }
        });


    }

    @Override
    public final void onDestroy() {

        // Mata task
        if (contatoTask != null) {
            // The pending request is cancelled before the activity goes away. Nulling the field
            // makes a repeated call skip this block.
            contatoTask.cancelRequest();
            contatoTask = null;
        }

        // Retira progresso informativo, se exibido
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Finaliza activity
        super.onDestroy();

    }

}
