/*
 * Shows one promotion received as the "promocao" intent extra and lets the signed-in user join it.
 * Missing details or participation status are fetched from the server. Joining follows a chain: no
 * session token opens registration or login, then the regulation screen, then the question screen,
 * then the join request; each screen's activity result starts the next step. All three request
 * types report back through onSuccess and onFailure, which branch on the task's class and replace
 * the shared promocao field. The pendingRequest field lets a join that was interrupted by login
 * resume once the details reload.
 */
package br.com.ralratro.zenvanex;

import androidx.appcompat.app.AlertDialog;
import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.AtributoParticipacao;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import analytics.AnalyticsEvent;

import br.com.ralratro.zenvanex.componente.ButtonCustomFont;
import br.com.ralratro.zenvanex.componente.ButtonWithIconCustomFont;
import br.com.ralratro.zenvanex.componente.TextViewCustomFont;
import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import com.google.android.material.snackbar.Snackbar;

import analytics.Analytics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;


import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.DialogActionListener;
import app.ui.listeners.FrameworkHolder;
import app.ui.listeners.InstrucaoClickListener;
import app.ui.listeners.PromocaoClickListener;
import app.ui.listeners.ViewClickListener;

import app.zenvanex.api.ApiTask;
import app.zenvanex.api.ApiTask.ApiTaskListener;
import app.zenvanex.api.PromoDetailRequest;
import app.zenvanex.api.PromoDetailTask;
import app.zenvanex.api.PromoJoinRequest;

public class PromocaoActivity extends AnalyticsActivity implements ApiTaskListener {
    public static final int DEFAULT_CODE = 0;

    /**
     * Shared by every flow. It is handed to each request and child screen, and it is replaced by
     * server results and by a promotion returned in an activity result.
     */
    public Promocao promocao;
    /**
     * Each request is kept in its own field so onDestroy can cancel it and drop the reference.
     */
    public PromoJoinRequest participarTask;
    public PromoDetailRequest detalhesTask;
    public PromoDetailTask statusTask;
    public ProgressDialog progressDialog;
    public TextViewCustomFont validadeView;
    public ButtonCustomFont participarButton;
    public ButtonWithIconCustomFont novaNotaButton;
    /**
     * -1 means nothing is pending. After a login returns OK (request code 1) it holds 1, so the
     * next PromoDetailRequest success resumes the join instead of only redrawing.
     */
    public int pendingRequest = -1;

    /**
     * A true codigo opens the regulation read-only (from verRegulamento); false opens it as a join
     * step. Under request code 2, an OK result moves on to the question or straight to the join
     * request.
     */
    public final void abrirRegulamento(boolean codigo) {
        Intent regulamento = new Intent(PromocaoActivity.this, RegulamentoActivity.class);
        regulamento.putExtra("promocao", promocao);
        regulamento.putExtra("somenteLeitura", codigo);
        startActivityForResult(regulamento, 2);
    }

    /**
     * Rebuilds the status area from promocao.atributosParticipacao. A null or empty list shows
     * only the error text and leaves the attribute list hidden. Otherwise one row is added per
     * attribute, then optional guess, print and QR-code buttons in that order.
     */
    public final void exibirAtributos() {
        mostrarCarregandoLayout(View.GONE);
        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);

        LinearLayout atributosPartipacaoLayout =
                (LinearLayout) findViewById(R.id.atributosPartipacaoLayout);
        if (promocao.atributosParticipacao == null || promocao.atributosParticipacao.isEmpty()) {
            findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
        } else {
            // Status can be reloaded many times (after every cancelled child screen, for example),
            // so old rows are cleared first or they would pile up.
            atributosPartipacaoLayout.removeAllViews();
            for (AtributoParticipacao atributoParticipacao : promocao.atributosParticipacao) {
                View view = LayoutInflater.from(this).inflate(R.layout.atributo_participacao_item, null);
                ((TextView) view.findViewById(R.id.nomeTextView)).setText(atributoParticipacao.nome);
                ((TextView) view.findViewById(R.id.valorTextView)).setText(atributoParticipacao.valor);
                atributosPartipacaoLayout.addView(view);
            }

            if (promocao.temPalpite) {
                View respostaView = LayoutInflater.from(this).inflate(R.layout.botao_pergunta, null);
                Button button = (Button) respostaView.findViewById(R.id.perguntaButton);
                button.setText(promocao.nomePalpite);

                button.setOnClickListener(new ViewClickListener(1, this));
                atributosPartipacaoLayout.addView(respostaView);
            }

            if (promocao.permiteImpressao) {
                View instrucaoView = LayoutInflater.from(this).inflate(R.layout.botao_imprimir, null);
                Button instrucaoButton = (Button) instrucaoView.findViewById(R.id.imprimirButton);
                instrucaoButton.setOnClickListener(new InstrucaoClickListener(0, this));
                atributosPartipacaoLayout.addView(instrucaoView);
            }

            if (Boolean.valueOf(promocao.possuiQrcode)) {
                View qrcodeView = LayoutInflater.from(this).inflate(R.layout.botao_qrcode, null);

                Button qrcodeButton = (Button) qrcodeView.findViewById(R.id.qrcodeButton);
                qrcodeButton.setText(promocao.textoQrcode);
                qrcodeButton.setOnClickListener(new PromocaoClickListener(0, this));
                atributosPartipacaoLayout.addView(qrcodeView);
            }

            // mostrarCarregandoLayout hid this list, so it is shown again only after it has been
            // filled.
            atributosPartipacaoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the start of the logout and then clears the stored session. Callers follow it with
     * their own completion event and abrirCadastro.
     */
    public final void logout() {
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
        analytics.logEvent("logout_iniciado", evento.params);
        SessionManager.getInstance(this).clear();
    }

    /**
     * Acts only when the intent carries "tokenUsuario". The token and CPF are copied into the
     * session singleton and saved. A missing "cpfUsuario" extra stores null for the CPF.
     */
    public final void lerCredenciais(Intent intent) {
        if (intent.hasExtra("tokenUsuario")) {
            String token = intent.getStringExtra("tokenUsuario");
            String cpf = intent.getStringExtra("cpfUsuario");

            SessionManager.getInstance(this).token = token;
            SessionManager.getInstance(this).cpf = cpf;
            SessionManager.getInstance(this).save();
        }
    }

    /**
     * The boolean resource "standalone" chooses the bundled LoginActivity or a host-app account
     * screen looked up by class name. Both use request code 1, handled in onActivityResult. If the
     * class cannot be found, the stack trace is printed and no screen opens.
     */
    public final void abrirCadastro() {
        if (getResources().getBoolean(R.bool.standalone)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivityForResult(login, 1);
        } else {
            try {
                Class<?> cadastrarContaActivity = Class.forName("br.com.ralratro.mobitsplaza.CadastrarContaActivity");
                Intent cadastrar = new Intent(this, cadastrarContaActivity);
                cadastrar.putExtra("index_tela", 103);
                startActivityForResult(cadastrar, 1);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hides buttons, never shows them. A promotion with ocultaBotoes false leaves both
     * buttons as they already are.
     */
    public final void ocultarBotoes(Promocao promocao) {
        if (promocao.ocultaBotoes) {
            participarButton.setVisibility(View.GONE);
            novaNotaButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the screen from the intent's promotion. A detailed promotion is drawn at once, with
     * status loaded for tipo 2 when a token exists; otherwise details are fetched first. Any
     * exception in that work shows an error snackbar that closes the screen when it times out.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promocao_detalhes);

        validadeView = (TextViewCustomFont) findViewById(R.id.validadeTextView);
        participarButton = (ButtonCustomFont) findViewById(R.id.partiparButton);
        novaNotaButton = (ButtonWithIconCustomFont) findViewById(R.id.novaNotaButton);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_promocao);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            // A missing extra leaves promocao null. The first dereference below then throws and
            // ends in the catch block.
            promocao = getIntent().getParcelableExtra("promocao");
            try {
                if (promocao.validade == null) {
                    validadeView.setVisibility(View.GONE);
                }

                ocultarBotoes(promocao);

                // On recreation, participation and the session name and token come from
                // onSaveInstanceState. Re-reading the intent instead would put back the token it
                // was launched with, replacing any later login.
                if (savedInstanceState != null) {
                    promocao.participando = savedInstanceState.getBoolean("isParticipando");

                    SessionManager sessionManager = SessionManager.getInstance(this);
                    sessionManager.name = savedInstanceState.getString("nomeUsuario");
                    sessionManager.token = savedInstanceState.getString("tokenUsuario");
                    sessionManager.save();
                } else {
                    lerCredenciais(getIntent());
                }

                if (promocao.isDetalhada()) {
                    preencherDetalhes();

                    if (promocao.isParticipando()) {
                        atualizarParticipando();
                    }

                    // Status is fetched only with a token and only for tipo 2, the type that shows
                    // participation attributes.
                    if (SessionManager.getInstance(this).getToken() != null) {
                        if (promocao.tipo == 2) {
                            carregarStatus();
                        }
                    }
                } else {
                    carregarDetalhes();
                }
            } catch (Exception e) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.ep_erro_inesperado,
                        Snackbar.LENGTH_SHORT);
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // 2: dispensada ao fim do tempo de exibição
                        if (event == 2) {
                            finish();
                        }
                    }
                });
                snackbar.show();
            }
        }
    }

    /**
     * Dismisses a showing progress dialog and cancels each pending request before the window goes
     * away. Each reference is cleared so nothing is cancelled twice.
     */
    @Override
    public final void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (participarTask != null) {
            participarTask.cancel(true);
            participarTask = null;
        }

        if (detalhesTask != null) {
            detalhesTask.cancel(true);
            detalhesTask = null;
        }

        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_promocao));
    }

    /**
     * Saves the values that onCreate restores when savedInstanceState is present: the
     * participation flag, the session name and the token.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isParticipando", promocao.isParticipando());

        SessionManager sessionManager = SessionManager.getInstance(this);
        outState.putString("nomeUsuario", sessionManager.name);
        outState.putString("tokenUsuario", sessionManager.getToken());
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a token, the user goes to registration first; an OK result there reloads the details
     * and resumes this same chain via pendingRequest. With a token, the first step that applies
     * runs: regulation, then question, then the join request.
     */
    public void participar(View view) {
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
        evento.put("item_nome", promocao.nome);
        analytics.logEvent("participar_iniciado", evento.params);

        if (SessionManager.getInstance(this).getToken() != null) {
            if (promocao.regulamento != null) {
                abrirRegulamento(false);
            } else if (promocao.pergunta != null) {
                abrirPergunta();
            } else {
                carregarParticipacao();
            }
        } else {
            abrirCadastro();
        }
    }

    /**
     * Request code 11 has no branch of its own in onActivityResult. Only the result-code handling
     * at its top applies, such as copying back a returned promotion on OK.
     */
    public void adicionarNota(View view) {
        Intent participar = new Intent(PromocaoActivity.this, TipoEnvioNotasActivity.class);
        participar.putExtra("promocao", promocao);
        startActivityForResult(participar, 11);
    }

    /**
     * Logs the list view and opens the notes screen under request code 5. Like code 11, only the
     * generic result handling applies on return.
     */
    public void exibirLista(View view) {
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_nota_promo, "categoria");
        evento.put("item_nome", promocao.nome);
        analytics.logEvent("ver_lista_de_itens", evento.params);

        Intent notas = new Intent(PromocaoActivity.this, NotasActivity.class);
        notas.putExtra("promocao", promocao);
        startActivityForResult(notas, 5);
    }

    /**
     * Swaps the join button for the participating badge and layout. Without a session token the
     * swap is undone. For tipo 2 the attribute list is drawn from the data already held, without a
     * new request.
     */
    public final void atualizarParticipando() {
        ImageView participando = (ImageView) findViewById(R.id.participandoImageView);
        // This local lookup hides the participarButton field. Both refer to the same view id.
        Button participarButton = (Button) findViewById(R.id.partiparButton);
        LinearLayout participandoLayout = (LinearLayout) findViewById(R.id.participandoLayout);

        participarButton.setVisibility(View.GONE);
        participandoLayout.setVisibility(View.VISIBLE);
        participando.setVisibility(View.VISIBLE);

        if (SessionManager.getInstance(this).getToken() == null) {
            participarButton.setVisibility(View.VISIBLE);
            participandoLayout.setVisibility(View.GONE);
            participando.setVisibility(View.GONE);
        }

        if (promocao.tipo == 2) {
            exibirAtributos();
        }
    }

    /**
     * Blocks the screen with the modal progress dialog. The result comes back as a
     * PromoDetailRequest in onSuccess or onFailure.
     */
    public final void carregarDetalhes() {
        mostrarCarregando();
        detalhesTask = new PromoDetailRequest(this, this, promocao);
        detalhesTask.start();
    }

    /**
     * A detailed promotion means the failed load was the status request, so only that is retried.
     * Otherwise the whole detail load is repeated.
     */
    public void tentarNovamente(View view) {
        if (promocao.isDetalhada()) {
            findViewById(R.id.erroStatusTextView).setVisibility(View.GONE);
            carregarStatus();
        } else {
            findViewById(R.id.erroTextView).setVisibility(View.GONE);
            carregarDetalhes();
        }
    }

    /**
     * Uses the inline loading area instead of the modal dialog, so the details stay usable while
     * status loads.
     */
    public final void carregarStatus() {
        mostrarCarregandoLayout(View.VISIBLE);
        statusTask = new PromoDetailTask(this, this, promocao);
        statusTask.start();
    }

    /**
     * The join runs behind the modal dialog. Success marks the promotion as joined; failures are
     * sorted by error code in onFailure.
     */
    public final void carregarParticipacao() {
        mostrarCarregando();
        participarTask = new PromoJoinRequest(this, this, promocao);
        participarTask.start();
    }

    public void irParaSite(View view) {
        if (promocao != null && promocao.urlSite != null) {
            if (!promocao.urlSite.contains("http://") && !promocao.urlSite.contains("https://")) {
                promocao.urlSite = "http://" + promocao.urlSite;
            }

            AnalyticsEvent evento = new AnalyticsEvent(this);
            evento.put("categoria", getString(R.string.ep_ga_categoria_promocao_ep));
            evento.put("item_nome", promocao.nome);
            evento.put(R.string.ep_ga_sem_sucesso, "mini_browser");
            analytics.logEvent("abrir_navegador", evento.params);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(promocao.urlSite)));
        } else {
            // A null promotion or URL shows an error snackbar instead of opening a browser.
            Snackbar.make(findViewById(android.R.id.content),
                    R.string.ep_erro_conexao_inesperado,
                    Snackbar.LENGTH_LONG).show();
        }
    }

    public void verRegulamento(View view) {
        AnalyticsEvent evento = new AnalyticsEvent(this);
        evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
        evento.put("item_nome", promocao.nome);
        analytics.logEvent("exibir_termos", evento.params);

        abrirRegulamento(true);
    }

    /**
     * The dialog is dismissed for every task type, including the status request, which never
     * opened one.
     */
    @Override
    public final void onSuccess(ApiTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (task instanceof PromoJoinRequest) {
            AnalyticsEvent evento = new AnalyticsEvent(PromocaoActivity.this);
            evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            evento.put("item_nome", promocao.nome);
            analytics.logEvent("participar_concluido", evento.params);

            // A questionnaire opens with startActivity, not for a result, so this flow goes on at
            // once and does not wait for it to close.
            promocao.participando = true;
            if (promocao.questionario != null) {
                AnalyticsEvent eventoQuestionario = new AnalyticsEvent(PromocaoActivity.this);
                eventoQuestionario.put(R.string.ep_ga_categoria_questionario, "categoria");
                eventoQuestionario.put("item_nome", promocao.nome);
                analytics.logEvent("ver_item", eventoQuestionario.params);

                Intent intent = new Intent(this, QuestionarioWebViewActivity.class);
                intent.putExtra("promocao", promocao);
                startActivity(intent);
            }

            if (promocao.isParticipando()) {
                atualizarParticipando();

                if (promocao.tipo == 2) {
                    carregarStatus();
                }
            }

            // Sets this screen's result to OK for the activity that started it, whatever the
            // questionnaire does.
            setResult(RESULT_OK);
        } else if (task instanceof PromoDetailRequest) {
            Promocao promocaoAtualizada = (Promocao) task.getResult();
            if (promocaoAtualizada.validade == null) {
                validadeView.setVisibility(View.GONE);
            } else {
                validadeView.setVisibility(View.VISIBLE);
            }

            // Applied to the new promotion before it replaces the field, so the buttons follow the
            // server's flag.
            ocultarBotoes(promocaoAtualizada);

            if (pendingRequest == 1) {
                pendingRequest = -1;
                // pendingRequest is reset before the promotion is swapped, so a later detail
                // reload only redraws. The same regulation, question, join order as participar
                // applies, unless the user had already joined.
                promocao = promocaoAtualizada;
                preencherDetalhes();

                if (promocao.isParticipando()) {
                    atualizarParticipando();
                } else {
                    if (promocao.regulamento != null) {
                        abrirRegulamento(false);
                    } else if (promocao.pergunta != null) {
                        abrirPergunta();
                    } else {
                        carregarParticipacao();
                    }
                }
            } else if (promocao.isDetalhada()) {
                promocao = promocaoAtualizada;
                mostrarCarregandoLayout(View.GONE);
                exibirAtributos();
            } else {
                promocao = promocaoAtualizada;
                preencherDetalhes();
                if (promocao.isParticipando()) {
                    atualizarParticipando();
                }
            }
        } else if (task instanceof PromoDetailTask) {
            // The status request replaces the promotion with its result and redraws only the
            // attribute area.
            promocao = (Promocao) task.getResult();
            mostrarCarregandoLayout(View.GONE);
            exibirAtributos();
        }
    }

    /**
     * Join failures with an ErroConexaoException are sorted by code. -400 toasts the server's
     * message. -401 shows a session-expired dialog that cannot be cancelled. -422 opens account
     * editing with the server's messages under request code 4. Any other code, or any other error,
     * gets a generic toast.
     */
    @Override
    public final void onFailure(ApiTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (task instanceof PromoJoinRequest) {
            Throwable error = task.error;
            if (error instanceof ErroConexaoException) {
                if (((ErroConexaoException) error).codigo == -400
                        || ((ErroConexaoException) error).codigo == -401) {

                    if (((ErroConexaoException) error).codigo == -400) {
                        Toast.makeText(PromocaoActivity.this, ((ErroConexaoException) error).getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(PromocaoActivity.this);
                        builder.setTitle(R.string.ep_aviso);
                        builder.setMessage(R.string.ep_erro_conexao_sessao_expirada);
                        builder.setPositiveButton(R.string.ep_botao_ok,
                                new DialogActionListener(1, this));
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                } else if (((ErroConexaoException) error).codigo == -422) {
                    AnalyticsEvent evento = new AnalyticsEvent(this);
                    evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                    evento.put("item_nome", promocao.nome);
                    analytics.logEvent("solicitar_cadastro", evento.params);

                    final String mensagem = ((ErroConexaoException) error).getErrorMessage();

                    // The same "standalone" switch as abrirCadastro picks the bundled
                    // EdicaoActivity or the host app's class loaded by name. Only the bundled
                    // screen also gets the "promo" flag.
                    if (getResources().getBoolean(R.bool.standalone)) {
                        Intent intent = new Intent(PromocaoActivity.this, EdicaoActivity.class);
                        intent.putExtra("erros", mensagem);
                        intent.putExtra("promo", true);
                        startActivityForResult(intent, 4);
                    } else {
                        try {
                            Class<?> editarContaActivity =
                                    Class.forName("br.com.ralratro.mobitsplaza.EditarContaActivity");
                            Intent editar = new Intent(this, editarContaActivity);
                            editar.putExtra("erros", mensagem);
                            startActivityForResult(editar, 4);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PromocaoActivity.this, R.string.ep_erro_conexao_participar,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PromocaoActivity.this, R.string.ep_erro_conexao_participar,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof PromoDetailRequest) {
            if (promocao.isDetalhada()) {
                mostrarCarregandoLayout(View.GONE);
                findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.erroTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.detalhesLayout).setVisibility(View.GONE);
            }
        } else if (task instanceof PromoDetailTask) {
            // Status failures show the same views as detail failures, but 400 ms later on the main
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (promocao.isDetalhada()) {
                        mostrarCarregandoLayout(View.GONE);
                        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.erroStatusTextView).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.erroTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.detalhesLayout).setVisibility(View.GONE);
                    }
                }
            }, 400);
        }
    }

    /**
     * Result codes are checked first for every request: OK copies a returned promotion into the
     * field; CANCELED reloads status for tipo 2; 401 logs out and rebuilds the screen, then
     * returns. Request-specific handling runs after that, so an OK result has already replaced
     * promocao when it runs.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null && data.getParcelableExtra("promocao") != null) {
                promocao = data.getParcelableExtra("promocao");
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (promocao.tipo == 2) {
                carregarStatus();
            }
        } else if (resultCode == 401) {
            // The 401 path logs out, opens registration, tells the framework controller if one is
            // set, then redraws from the current promotion much like onCreate. Here status is
            // loaded whenever a token exists, for any tipo.
            logout();

            AnalyticsEvent evento = new AnalyticsEvent(PromocaoActivity.this);
            evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
            evento.put(R.string.ep_ga_com_sucesso, "sucesso");
            analytics.logEvent("logout_concluido", evento.params);

            abrirCadastro();
            if (FrameworkHolder.getInstance(this).controller != null) {
                FrameworkHolder.getInstance(this).controller.onLogout();
            }

            if (promocao.validade == null) {
                validadeView.setVisibility(View.GONE);
            }

            ocultarBotoes(promocao);

            // Reads credentials from the intent that launched this screen. If it still carries a
            // token, the session gets it back after the logout above.
            lerCredenciais(getIntent());
            if (promocao.isDetalhada()) {
                preencherDetalhes();

                // Called only when participating; without a token it falls back to the join button.
                if (promocao.isParticipando()) {
                    atualizarParticipando();
                }

                if (SessionManager.getInstance(this).getToken() != null) {
                    carregarStatus();
                }
            } else {
                carregarDetalhes();
            }

            return;
        }

        // Request 1 is login or registration. On OK, pendingRequest records it and any returned
        // credentials are saved. The details are then reloaded so onSuccess can continue the join.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                pendingRequest = requestCode;

                if (data != null) {
                    lerCredenciais(data);
                }

                setResult(RESULT_OK);
                carregarDetalhes();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (promocao.pergunta != null) {
                    abrirPergunta();
                } else {
                    carregarParticipacao();
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                carregarParticipacao();
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    lerCredenciais(data);
                }
                carregarParticipacao();
            } else if (resultCode == 1) {
                logout();

                AnalyticsEvent evento = new AnalyticsEvent(PromocaoActivity.this);
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                evento.put(R.string.ep_ga_com_sucesso, "sucesso");
                analytics.logEvent("logout_concluido", evento.params);

                abrirCadastro();
                if (FrameworkHolder.getInstance(this).controller != null) {
                    FrameworkHolder.getInstance(this).controller.onLogout();
                }
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                carregarStatus();
            }
        }
    }

    /**
     * A new dialog is created only when none is showing, so back-to-back loads never stack two. It
     * cannot be cancelled, so it stays up until onSuccess or onFailure dismisses it.
     */
    public final void mostrarCarregando() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Only the loading indicator follows the argument. The status area stays visible, while the
     * attribute list and its error text are always hidden. Callers then show whichever of the two
     * applies.
     */
    public final void mostrarCarregandoLayout(int visivel) {
        findViewById(R.id.carregandoLayout).setVisibility(visivel);
        findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.atributosPartipacaoLayout).setVisibility(View.GONE);
        findViewById(R.id.erroStatusTextView).setVisibility(View.GONE);
    }

    public final void abrirPergunta() {
        Intent intent = new Intent(this, PerguntaActivity.class);
        intent.putExtra("promocao", promocao);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows the details panel and loads the image, with a light background colour until it
     * arrives. It also fills title, validity and description, and shows the regulation link only
     * when a regulation exists.
     */
    public final void preencherDetalhes() {
        findViewById(R.id.detalhesLayout).setVisibility(View.VISIBLE);

        ImageView fotoImageView = (ImageView) findViewById(R.id.fotoImageView);
        RequestCreator imageRequest = Picasso.get().load(promocao.urlImagem);
        imageRequest.placeholder(android.R.color.background_light);
        imageRequest.into(fotoImageView, null);

        ((TextView) findViewById(R.id.tituloTextView)).setText(promocao.nome);
        ((TextView) findViewById(R.id.validadeTextView)).setText(getString(R.string.ep_valido_ate_data_promo,
                promocao.validade));
        ((TextView) findViewById(R.id.descricaoTextView)).setText(promocao.descricao);

        if (promocao.regulamento != null) {
            findViewById(R.id.regulamentoLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.regulamentoLayout).setVisibility(View.GONE);
        }

        ButtonCustomFont verPromo = (ButtonCustomFont) findViewById(R.id.verSitePromoButton);

        // The site button appears only for tipo 2 with a non-empty URL. A non-empty textoBotaoSite
        // replaces its label; otherwise the label from the layout stays.
        if (promocao.urlSite != null && !promocao.urlSite.isEmpty() &&
                promocao.tipo == 2) {
            if (promocao.textoBotaoSite != null && !promocao.textoBotaoSite.isEmpty()) {
                verPromo.setText(promocao.textoBotaoSite);
            }
            verPromo.setVisibility(View.VISIBLE);
        } else {
            verPromo.setVisibility(View.GONE);
        }
    }
}
