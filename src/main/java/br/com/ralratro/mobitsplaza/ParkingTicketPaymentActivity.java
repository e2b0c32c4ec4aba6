/*
 * Runs the screen where a signed-in user pays a parking ticket by credit card. The ticket arrives
 * as a parcel in the launching intent and is shown with its fee converted to cents. The user
 * either pays with a card saved earlier for their account, or types or scans a new one, which is
 * validated, joined into one string and encrypted before sending. Network requests report back
 * through the two ConnectionListener callbacks. These close the progress dialog, log analytics and
 * metrics, and then either open the receipt screen or query the ticket again. A payment is refused
 * locally once too many minutes have passed since the ticket was last loaded.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Parcelable;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Cliente;
import app.model.ComprovanteEstacionamento;
import app.model.NeposResult;

import app.data.CpfValidator;

import app.session.AccountStorage;
import app.session.AppUtils;
import app.session.CartaoUtil;

import analytics.AnalyticsTracker;

import app.ui.ApagarCartaoClickListener;
import app.ui.CancelDialogClickListener;
import app.ui.DialogConfirmListener;
import app.ui.FinishOnClickListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.NoOpClickListener2;
import app.ui.ReceiptActivity2;
import app.ui.ResetCartaoClickListener;
import app.ui.ValidadeCartaoClickListener;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MetricsRequest;
import app.network.NeposPagamentoRequest;
import app.network.NeposParkingRequest;
import app.network.ProfileRequest;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the listener for its own network requests and for the expiry picker dialog, so every
 * request it starts calls back into conexaoRetornouComSucesso or conexaoRetornouComErro on this
 * instance.
 */
public final class ParkingTicketPaymentActivity extends NavigationActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener {
    /**
     * Request code passed to requestPermissions for the camera; onRequestPermissionsResult hands
     * any other code to the superclass.
     */
    private static final int PERMISSION_CAMERA = 1;

    /**
     * Request code for the card scanner activity, matched in onActivityResult; code 107 is used
     * there for the terms-of-use screen.
     */
    private static final int REQUEST_SCAN = 5465;

    /**
     * Read from the activity's manifest meta-data in onCreate; false when the meta-data is absent
     * or cannot be read. It decides whether the terms link is shown and whether checking the
     * save-card box asks for acceptance.
     */
    public boolean termoDisponivel;

    /**
     * Parking ticket being paid, first taken from the intent extra and then replaced by each
     * successful ticket query; encryptedCard on it is overwritten from preferences by
     * carregarCartaoSalvo.
     */
    public NeposResult ticket;
    public EditText numeroCartao;
    public EditText validadeCartao;
    public EditText codigoCartao;
    public EditText documentoCartao;
    public EditText numeroCartaoMascarado;

    public CheckBox checkGuardarCartao;

    /**
     * Analytics value saying whether a saved card is in use; starts as the "no" string and becomes
     * the "yes" string in onCreate when a saved card is found.
     */
    public String cartaoGravado;
    public String cartaoMascarado;

    public Spinner spinnerBandeira;

    public TextView numeroTicket;
    public TextView entradaTicket;
    public TextView tarifaTicket;
    public TextView linkTermo;

    public ProgressDialog progressDialog;

    public AlertDialog alertDialog;
    public Cliente sessao;

    public ProfileRequest tarefaPerfil;

    public NeposPagamentoRequest tarefaPagamento;

    public NeposParkingRequest tarefaConsultaTicket;

    public LinearLayout layoutFormulario;
    public LinearLayout layoutErros;
    public LinearLayout layoutCartaoSalvo;
    public LinearLayout layoutSemCartao;

    public TextView textoErros;

    /**
     * Accumulated validation messages, one per line, shown in textoErros; pagar resets it to empty
     * before each validation pass.
     */
    public String erros;

    /**
     * Ticket fee in cents, recomputed by atualizarDadosTicket and sent as paymentAmount; zero
     * means nothing to pay.
     */
    public int valorCentavos;

    /**
     * Random identifier created once in onCreate and sent as neposId with each payment request
     * this screen sends, including the re-sends that go through enviarPagamento again.
     */
    public String nonce;

    /**
     * Reference to this activity, used inside anonymous listeners and when writing preferences
     * from the success callback.
     */
    public ParkingTicketPaymentActivity contexto;
    public Button botaoScanner;

    /**
     * Set after a payment request fails with an unrecognised error, so the following ticket query
     * is read as a check on whether the charge went through rather than a plain reload.
     */
    public boolean pagamentoRealizado;
    /**
     * Elapsed-realtime mark of the last ticket load; enviarPagamento measures the session age from
     * it.
     */
    public long momentoInicio;

    /**
     * Registra um evento de Google Analytics para leitura de cartão de crédito
     */
    public final void iniciarLeituraCartao() {
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", truncate("ticket"));

        analytics.logEvent("escanear_item", params);

        // Launches the card scanner with expiry capture required and both its confirmation and
        // manual-entry screens suppressed; the result comes back to onActivityResult under
        // REQUEST_SCAN.
        final Intent scanIntent = new Intent(this, CardIOActivity.class);

        // customize these values to suit your needs.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(scanIntent, REQUEST_SCAN);
    }

    public final void atualizarDadosTicket() {
        // Restarting the clock here means each fresh ticket load, including the one after an
        // uncertain payment, opens a new payment window.
        this.momentoInicio = SystemClock.elapsedRealtime();
        numeroTicket.setText(ticket.number);
        entradaTicket.setText(ticket.entryDate + " às " + ticket.entryTime);

        try {
            // The amount is in Brazilian format, so dots are thousand separators and are stripped
            // before parsing with the pt-BR locale. For example "1.234,56" becomes "1234,56",
            // parses to 1234.56 and is stored as 123456 cents; "12,50" gives 1250.
            String valor = ticket.amount.replace(".", "");

            NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));

            this.valorCentavos = Long.valueOf(Math.round(nf.parse(valor).doubleValue() * 100)).intValue();
        } catch (Exception e) {
            this.valorCentavos = 0;
        }

        // A non-positive fee hides the card form and shows a zero price, which is also how a
        // successful payment is recognised after a re-query.
        if (this.valorCentavos <= 0) {
            layoutFormulario.setVisibility(View.GONE);
            this.valorCentavos = 0;

            tarifaTicket.setText("R$ 0,00");
        } else {
            layoutFormulario.setVisibility(View.VISIBLE);

            tarifaTicket.setText("R$ " + ticket.amount);
        }

        if (termoDisponivel)
            linkTermo.setVisibility(View.VISIBLE);
        else
            linkTermo.setVisibility(View.GONE);

        // Reloads the saved card on each ticket refresh, so ticket.encryptedCard is restored after
        // the ticket object has been replaced by a query result.
        carregarCartaoSalvo();
    }

    /**
     * Shows a non-cancelable progress dialog, then starts a silent profile refresh and the ticket
     * query side by side. Only the ticket query's callback dismisses the dialog, because both
     * callbacks return early for ProfileRequest.
     */
    public final void consultarTicket() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        progressDialog.setCancelable(false);

        tarefaPerfil = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
        tarefaPerfil.start();

        tarefaConsultaTicket = new NeposParkingRequest(this);
        tarefaConsultaTicket.userId = sessao.getUserId();
        tarefaConsultaTicket.token = sessao.getToken();
        tarefaConsultaTicket.cardNumber = ticket.number;
        tarefaConsultaTicket.captureType = ticket.captureType;

        tarefaConsultaTicket.start();
    }

    /**
     * Returns true when the document is invalid and appends its message to erros, creating the
     * string first if it is null. An empty field passes, so the document is optional; a non-empty
     * one must be a valid CPF or a valid CNPJ.
     */
    public final boolean validarCpfCnpj() {
        if (this.erros == null)
            this.erros = "";

        if (documentoCartao.length() != 0 && !CpfValidator.isCpfValido(documentoCartao.getText().toString()) && !CpfValidator.isCnpjValido(documentoCartao.getText().toString())) {
            // Adds a line break only when earlier messages exist, so the joined text never starts
            // with a blank line.
            if (!this.erros.equalsIgnoreCase(""))
                this.erros += "\n";

            this.erros += getString(R.string.cpf_cnpj_invalido);

            return true;
        }

        return false;
    }

    /**
     * Sends a metrics record tied to the given request, the user id and the ticket number; it does
     * nothing when requestPai is null. The error flag and label are set only when temErro is true.
     */
    public final void enviarRegistro(HttpTask requestPai, String tipoRequestPai, boolean temErro, String descricaoErro) {
        if (requestPai != null) {
            MetricsRequest metricas = new MetricsRequest(requestPai, tipoRequestPai, sessao.getUserId(), ticket.number);

            if (temErro) {
                metricas.error2 = true;
                metricas.errorLabel = descricaoErro;
            }

            metricas.start();
        }
    }

    /**
     * Exibe uma caixa de diálogo dando alguma mensagem de erro e a opção de encerrar a atividade
     */
    public final void mostrarErroInesperado() {
        // The only button finishes the activity through FinishOnClickListener, and back presses
        // and outside touches are disabled, so the user cannot stay on a screen with no ticket.
        Builder builder = new Builder(this);
        builder.setMessage(R.string.erro_inesperado);

        builder.setPositiveButton("Ok", new FinishOnClickListener(this));

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Sends a payment using either the encrypted typed card or the saved encrypted card, flagged
     * by encrypted. It first checks how long ago the ticket was loaded and refuses to send once
     * that passes the configured limit.
     */
    public final void enviarPagamento(String pan, boolean encrypted) {
        long timeNow = SystemClock.elapsedRealtime();

        // Converts the configured minutes to milliseconds; for example a value of 10 gives 600000
        // ms, compared against elapsed realtime since momentoInicio.
        int timeoutSessao = this.getResources().getInteger(R.integer.nepos_pagamento_timeout_minutos) * 1000 * 60;

        if (timeNow - momentoInicio > timeoutSessao) {
            // Já passou do limite de uma sessão de pagamento. Aciona o alerta de expiração
            AppUtils.registerErrorTime(this);

            Bundle params = new Bundle();
            params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
            params.putString("cartao_credito_gravado", truncate(cartaoGravado));
            params.putString("ticket", truncate(ticket.number));
            analytics.logEvent("pagar_estacionamento_tempo_expirado", params);

            Builder builder = new Builder(ParkingTicketPaymentActivity.this);
            builder.setMessage(getString(R.string.alerta_expiracao_nepos));
            builder.setPositiveButton(getString(R.string.ok), new ResetCartaoClickListener(this));
            builder.show();
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);

            // Previous validation errors are hidden while a request is in flight.
            layoutErros.setVisibility(View.GONE);

            tarefaPagamento = new NeposPagamentoRequest(this);

            tarefaPagamento.pan = pan;
            tarefaPagamento.encrypted = encrypted;
            // The ticket's own dateTime, parkingCardId and captureType are echoed back together
            // with the amount in cents computed by atualizarDadosTicket.
            tarefaPagamento.dateTime = ticket.dateTime;
            tarefaPagamento.documentNumber = documentoCartao.getText().toString();
            tarefaPagamento.parkingCardId = ticket.parkingCardId;
            tarefaPagamento.cardNumber = ticket.number;
            tarefaPagamento.token = sessao.getToken();
            tarefaPagamento.userId = sessao.getUserId();
            tarefaPagamento.paymentAmount = this.valorCentavos;
            tarefaPagamento.captureType = ticket.captureType;
            tarefaPagamento.neposId = nonce;

            tarefaPagamento.start();
        }
    }

    /**
     * Reads the saved card for the current user from a preferences file named per user id; an
     * empty string means no saved card. Both ticket.encryptedCard and cartaoMascarado must be
     * non-empty for the saved-card path to be used.
     */
    public final void carregarCartaoSalvo() {
        ticket.encryptedCard = getSharedPreferences("CARTAONEPOS" + sessao.getUserId(), MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");

        cartaoMascarado = CartaoUtil.getCartaoMascarado(this, sessao.getUserId());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pagar_ticket_estacionamento_nepos);

        cartaoGravado = getString(R.string.ga_sucesso_nao);

        contexto = this;

        ActivityInfo info;
        try {
            // If the activity has no meta-data bundle, the lookup throws, and the catch leaves the
            // terms feature disabled.
            info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            termoDisponivel = info.metaData.getBoolean("TERMO_DISPONIVEL");
        } catch (Exception e) {
            termoDisponivel = false;

            e.printStackTrace();
        }

        sessao = new Cliente(this);

        cartaoMascarado = "";

        // Builds a 130-bit random number and writes it in base 32, giving a string of up to 26
        // characters.
        if (nonce == null || nonce.equalsIgnoreCase("")) {
            SecureRandom random = new SecureRandom();

            nonce = new BigInteger(130, random).toString(32);
        }

        // Without the ticket extra there is nothing to pay, so the screen only shows the
        // unexpected-error dialog, whose button finishes it.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                ticket = (NeposResult) getIntent().getExtras().getParcelable("ticketNEPOS");

                layoutFormulario = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_formulario);
                layoutErros = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_erros);
                layoutCartaoSalvo = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_cartao_salvo);
                layoutSemCartao = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_sem_cartao);

                textoErros = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_texto_erros);
                linkTermo = (TextView) findViewById(R.id.pagamento_link_termo);

                numeroCartao = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_cartao);

                numeroCartao.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs on each edit of the card number. Lengths outside 13 to 16 reset the
                        // brand spinner to its first entry, which pagar treats as no brand chosen.
                        String numeroCartao = s.toString();

                        if (numeroCartao.length() < 13 || numeroCartao.length() > 16) {
                            spinnerBandeira.setSelection(0);

                            return;
                        }

                        String[] bandeiras = CartaoUtil.getBandeiras(spinnerBandeira);
                        String bandeira = CartaoUtil.identificarBandeira(numeroCartao);

                        int maxLen;

                        // A recognised brand selects the spinner entry with the same name,
                        // ignoring case, and caps the field at 15 digits for AMEX or 16 otherwise.
                        // For example a 15-digit number identified as AMEX hits its limit and
                        // focus jumps to the security code.
                        if (!bandeira.equalsIgnoreCase("INDETERMINADA")) {
                            maxLen = "AMEX".equals(bandeira) ? 15 : 16;

                            for (int i = 0; i < bandeiras.length; i++)
                                if (bandeiras[i].equalsIgnoreCase(bandeira)) {
                                    spinnerBandeira.setSelection(i);

                                    break;
                                }
                        } else {
                            maxLen = 16;

                            spinnerBandeira.setSelection(0);
                        }

                        // The cap is applied after the check above, so a number over 16 digits is
                        // handled by the early return and never reaches this line.
                        CartaoUtil.setMaxLength(ParkingTicketPaymentActivity.this.numeroCartao, maxLen);

                        if (numeroCartao.length() == maxLen)
                            codigoCartao.requestFocus();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                validadeCartao = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_validade_cartao);
                codigoCartao = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_codigo_cartao);

                codigoCartao.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Auto-advance to the document field happens only after a brand is chosen,
                        // because the required code length depends on the brand.
                        if (spinnerBandeira.getSelectedItemPosition() > 0) {
                            String bandeira = (String) spinnerBandeira.getSelectedItem();

                            if (CartaoUtil.codigoSegurancaCompleto(codigoCartao, bandeira))
                                documentoCartao.requestFocus();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                documentoCartao = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_documento_cartao);

                numeroCartaoMascarado = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_cartao_mascarado);

                checkGuardarCartao = (CheckBox) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_guardar_cartao_check);

                checkGuardarCartao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box opens the terms screen for result 107 only when terms
                        // exist and this user has not accepted them yet; onActivityResult records
                        // acceptance or unchecks the box.
                        if (isChecked) {
                            SharedPreferences prefs = getSharedPreferences("TERMODEUSO", MODE_PRIVATE);

                            boolean aceite = prefs.getBoolean("ACEITETERMOV1" + sessao.getUserId(), false);

                            if (!aceite && termoDisponivel) {
                                Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());

                                i.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

                                startActivityForResult(i, 107);
                            }
                        }
                    }

                });

                spinnerBandeira = (Spinner) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_bandeira_cartao);

                numeroTicket = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_ticket);
                entradaTicket = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_entrada_ticket);
                tarifaTicket = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_tarifa_ticket);

                // The scanner button is looked up by name at run time, so layouts without it still
                // work; when the device cannot scan, the button is hidden and the number field
                // widened to fill its row.
                int idButton = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());

                if (idButton > 0 && findViewById(idButton) != null) {
                    botaoScanner = (Button) findViewById(idButton);

                    if (botaoScanner != null) {
                        if (CardIOActivity.canReadCardWithCamera()) {
                            botaoScanner.setVisibility(View.VISIBLE);

                            // Se tiver, define o listener
                            botaoScanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Verifica a permissão
                                    if (ActivityCompat.checkSelfPermission(ParkingTicketPaymentActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        iniciarLeituraCartao();
                                    } else {
                                        ActivityCompat.requestPermissions(ParkingTicketPaymentActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                                    }

                                }
                            });
                        } else {
                            botaoScanner.setVisibility(View.GONE);

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numeroCartao.getLayoutParams();
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            numeroCartao.setLayoutParams(params);
                        }
                    }
                }

                // Must run after the views above are bound, because it writes to them and to
                // layoutFormulario.
                atualizarDadosTicket();

                validadeCartao.setOnClickListener(new ValidadeCartaoClickListener(this));

                // Cria um adapter para o componente para atualizar os itens do campo para a bandeira do cartão
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, CartaoUtil.listarBandeiras(this, ticket.cardBrands));
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // Attaching data adapter to spinner
                spinnerBandeira.setAdapter(dataAdapter);

                carregarCartaoSalvo();

                // With a saved card the form shows only the masked number, and the save checkbox
                // is hidden because there is nothing new to store.
                if (!ticket.encryptedCard.equalsIgnoreCase("") && !cartaoMascarado.equalsIgnoreCase("")) {
                    layoutCartaoSalvo.setVisibility(View.VISIBLE);
                    layoutSemCartao.setVisibility(View.GONE);
                    checkGuardarCartao.setVisibility(View.GONE);

                    cartaoGravado = getString(R.string.ga_sucesso_sim);

                    numeroCartaoMascarado.setText(cartaoMascarado);
                }
            } else {
                mostrarErroInesperado();
            }
        } else {
            mostrarErroInesperado();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registra a visualização da tela
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_pagar_estacionamento));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SCAN:
                // Fills the number and, when the month is positive, the expiry as a two-digit
                // month and the year as the scanner reports it. For example month 3 becomes "03";
                // pagar later rewrites the expiry into month and two-digit year.
                if ((data != null) && data.hasExtra("io.card.payment.scanResult")) {
                    CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                    numeroCartao.setText(scanResult.cardNumber);

                    int numeroMes = scanResult.expiryMonth;

                    if (numeroMes > 0 && numeroMes > 0) {
                        String mes = numeroMes < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(numeroMes);

                        validadeCartao.setText(mes + "/" + String.valueOf(scanResult.expiryYear));
                    }

                    // Preenchimento de campos com base na leitura do cartão de crédito

                    if (numeroCartao.getText().length() > 0)
                        codigoCartao.requestFocus();
                } else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED)
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_leitura_cartao_credito, Snackbar.LENGTH_LONG).show();

                break;

            case 107:
                // Acceptance is stored per user, so the terms screen will not open again for this
                // user once accepted. Any other result code leaves the checkbox as it is.
                if (resultCode == RESULT_OK) {
                    SharedPreferences.Editor editor = getSharedPreferences("TERMODEUSO", MODE_PRIVATE).edit();

                    editor.putBoolean("ACEITETERMOV1" + sessao.getUserId(), true);

                    editor.commit();
                }

                if (resultCode == RESULT_CANCELED)
                    checkGuardarCartao.setChecked(false);

                break;
        }
    }

    /**
     * Only asks for confirmation; removing the saved card is left to ApagarCartaoClickListener.
     */
    public void apagarCartao(View v) {
        Builder b = new Builder(this);

        b.setTitle(R.string.titulo_confirmar_apagar);
        b.setMessage(R.string.mensagem_confirmar_apagar);

        b.setPositiveButton(R.string.sim, new ApagarCartaoClickListener(this));

        b.setNegativeButton(R.string.nao, new NoOpClickListener2());

        b.show();
    }

    public void pagar(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
        params.putString("cartao_credito_gravado", truncate(cartaoGravado));
        params.putString("ticket", truncate(ticket.number));

        analytics.logEvent("pagar_estacionamento_iniciado", params);

        // Reloads the saved card first, so a card removed or stored since the screen opened
        // decides which of the two paths runs.
        carregarCartaoSalvo();

        if (!ticket.encryptedCard.equalsIgnoreCase("") && !cartaoMascarado.equalsIgnoreCase("")) {
            erros = "";

            // On the saved-card path only the document is checked; card fields are not needed, and
            // sending is left to the confirmation listener.
            boolean error = this.validarCpfCnpj();

            if (!error) {
                Builder builder = new Builder(this);
                builder.setTitle(R.string.pagar);
                builder.setMessage(R.string.mensagem_confirmar_pagar);

                builder.setPositiveButton(R.string.sim, new DialogConfirmListener(this));

                builder.setNegativeButton(R.string.nao, new CancelDialogClickListener());

                builder.show();
            } else {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(erros);

                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            // On the typed-card path each rule appends its own message, so the user sees every
            // problem at once before returning.
            erros = "";

            boolean errors = false;

            if (numeroCartao.length() == 0) {
                erros = getString(R.string.numero_cartao_vazio);

                errors = true;
            } else if (numeroCartao.length() < 13) {
                erros = getString(R.string.numero_cartao_vazio);

                errors = true;
            }

            if (validadeCartao.length() == 0) {
                if (!erros.equalsIgnoreCase(""))
                    erros += "\n";

                erros += getString(R.string.validade_vazio);

                errors = true;
            } else {
                DateFormat sdf = new SimpleDateFormat("MM/yy");
                // Non-lenient parsing sends an impossible month such as 13 to the catch branch as
                // an invalid expiry.
                sdf.setLenient(false);

                try {
                    Date dataValidade = sdf.parse(validadeCartao.getText().toString());

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dataValidade);

                    int mesValidade = cal.get(Calendar.MONTH);

                    Date dataAtual = new Date();
                    Calendar calendarAtual = Calendar.getInstance();

                    // A card expiring this month parses to the first day of that month, which is
                    // already before now. The year and month comparison keeps such a card from
                    // being rejected.
                    if (dataValidade.before(dataAtual) && (cal.get(Calendar.YEAR) < calendarAtual.get(Calendar.YEAR) || mesValidade < calendarAtual.get(Calendar.MONTH))) {
                        if (!erros.equalsIgnoreCase(""))
                            erros += "\n";

                        erros += getString(R.string.validade_invalida_menor_atual);

                        errors = true;
                    }
                } catch (ParseException e) {
                    if (!erros.equalsIgnoreCase(""))
                        erros += "\n";

                    erros += getString(R.string.validade_invalida);

                    errors = true;
                }
            }

            if (validarCpfCnpj())
                errors = true;

            if (codigoCartao.length() == 0) {
                if (!erros.equalsIgnoreCase(""))
                    erros += "\n";

                erros += getString(R.string.cod_seguranca_vazio);

                errors = true;
            } else if (codigoCartao.length() < 3) {
                if (!erros.equalsIgnoreCase(""))
                    erros += "\n";

                erros += getString(R.string.cod_seguranca_invalido);

                errors = true;
            }

            if (spinnerBandeira.getSelectedItemPosition() == 0) {
                if (!erros.equalsIgnoreCase(""))
                    erros += "\n";

                erros += getString(R.string.bandeira_vazia);

                errors = true;
            }

            if (errors) {
                layoutErros.setVisibility(View.VISIBLE);
                textoErros.setText(erros);

                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, Snackbar.LENGTH_SHORT).show();

                return;
            }

            // The expiry is normalised to month and two-digit year; for example a scanned
            // "05/2027" is sent as "05/27". If parsing fails, the text goes out exactly as typed.
            String data = validadeCartao.getText().toString();

            try {
                data = validadeCartao.getText().toString();

                Date lastMonth = new SimpleDateFormat("MM/yyyy").parse(data);
                data = new SimpleDateFormat("MM/yy").format(lastMonth);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Joins number, expiry, security code and brand code with semicolons, then encrypts
            // the string with the session's NEPOS refresh token before it is sent.
            final String entrada = numeroCartao.getText().toString() + ";" + data + ";" + codigoCartao.getText().toString()
                    + ";" + CartaoUtil.codigoBandeira(this, spinnerBandeira.getSelectedItem().toString());

            enviarPagamento(CartaoUtil.criptografar(sessao.getNeposRefreshToken(), entrada), true);
        }
    }

    /**
     * Opens the terms only for reading, with VERTERMO set; it does not ask for a result, so
     * acceptance is never recorded from here.
     */
    public void verTermo(View v) {
        Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(TermoDeUsoActivity.class).getClass());

        i.putExtra("VERTERMO", true);

        i.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");

        startActivity(i);
    }

    /**
     * Lida com cancelamentos de requisições em retornos com erro.
     */
    @Override
    public final void conexaoRetornouComErro(HttpTask request) {
        // Request de atualização do perfil é executada sem notificações. Qualquer erro é ignorado
        if (request instanceof ProfileRequest)
            return;

        // The profile request returns above, and every other request is started after
        // progressDialog is shown, so the dialog exists at this point.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // A -401 from either request cancels both pending requests and shows a non-cancelable
        // dialog that hands off to setupHelper. The branch-specific handling below still runs as
        // well.
        if (request.error.getCode() == -401) {
            // Sessão expirada trata de redirecionar para a tela de login
            if (tarefaPagamento != null)
                tarefaPagamento.cancelRequest();
            if (tarefaConsultaTicket != null)
                tarefaConsultaTicket.cancelRequest();

            Builder builder = new Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setupHelper(contexto);
                }
            });

            builder.setCancelable(false);
            builder.show();
        }

        if (request instanceof NeposParkingRequest) {
            // When the failed query was checking an earlier payment, the message speaks about the
            // payment; in either case the activity then finishes.
            int idMensagem = pagamentoRealizado ? R.string.erro_conexao_pagar_ticket : R.string.erro_conexao_recarregar_ticket;

            Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), idMensagem, Snackbar.LENGTH_LONG).show();

            if (!pagamentoRealizado) {
                enviarRegistro(tarefaConsultaTicket, "consulta_ticket", true, getString(idMensagem));
            }

            this.finish();
        } else if (request instanceof NeposPagamentoRequest) {
            AppUtils.registerErrorTime(this);

            // Expired session on payment logs the user out and returns RESULT_CANCELED with
            // sessaoExpirada set, so the caller can react.
            if (request.error.getCode() == -401) {
                // Sessão expirada trata de redirecionar para a tela de login

                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
                params.putString("mensagem", truncate(getString(R.string.ga_sessao_expirada)));
                analytics.logEvent("pagar_estacionamento_concluido", params);

                enviarRegistro(request, "pagamento_ticket", true, request.error.getMessage());

                AccountStorage.logout(this);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("sessaoExpirada", true);
                setResult(RESULT_CANCELED, returnIntent);
            } else if (request.error.getCode() == -422) {
                String msg = getString(R.string.erro_conexao_pagar_ticket);

                // A -422 shows the server's message when it has one, otherwise a generic payment
                // error, and keeps the screen open for another try.
                if (!request.error.getMessage().equalsIgnoreCase(""))
                    msg = request.error.getMessage();

                Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), msg, Snackbar.LENGTH_LONG).show();

                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                params.putString("ticket", truncate(ticket.number));
                params.putString("cartao_credito_gravado", truncate(cartaoGravado));
                analytics.logEvent("pagar_estacionamento_concluido", params);

                enviarRegistro(request, "pagamento_ticket", true, request.error.getMessage());
            } else {
                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
                params.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
                params.putString("ticket", truncate(ticket.number));
                analytics.logEvent("pagar_estacionamento_concluido", params);

                enviarRegistro(request, "pagamento_ticket", true, "");

                // Any other payment error leaves the charge's outcome unknown, so the ticket is
                // queried again; the success callback then reads a zero fee as a completed
                // payment.
                this.pagamentoRealizado = true;

                this.consultarTicket();
            }
        }
    }

    /**
     * Lida com retornos com sucesso de requisições.
     */
    @Override
    public final void conexaoRetornouComSucesso(HttpTask request) {
        // Request de atualização do perfil sempre é executada, mas sem notificações. Qualquer erro
        // é ignorado
        if (request instanceof ProfileRequest) {
            ((Cliente) request.getResult()).save(this);

            return;
        }

        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (request instanceof NeposParkingRequest) {
            ticket = (NeposResult) request.getResult();

            this.atualizarDadosTicket();

            // After an uncertain payment, a zero fee on the re-queried ticket confirms that it was
            // paid; a remaining fee shows an error, and the form stays visible for another try.
            if (pagamentoRealizado) {
                if (this.valorCentavos <= 0) {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.ticket_pago_com_sucesso_nepos, Snackbar.LENGTH_LONG).show();

                    Bundle params = new Bundle();
                    params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
                    params.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
                    params.putString("cartao_credito_gravado", truncate(cartaoGravado));
                    params.putString("ticket", truncate(ticket.number));
                    analytics.logEvent("pagar_estacionamento_concluido", params);
                } else {
                    Snackbar.make(findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_conexao_pagar_ticket_consultado, Snackbar.LENGTH_LONG).show();
                }
            } else {
                enviarRegistro(tarefaConsultaTicket, "consulta_ticket", false, null);
            }


        } else if (request instanceof NeposPagamentoRequest) {
            ComprovanteEstacionamento comprovante = (ComprovanteEstacionamento) request.getResult();

            // The card is stored only when the box is checked and the server sent back an
            // encrypted card; the masked copy keeps the last digits of the typed number.
            if (checkGuardarCartao.isChecked() && !comprovante.encryptedCard.equalsIgnoreCase("")) {
                ticket.encryptedCard = comprovante.encryptedCard;

                SharedPreferences.Editor editor = contexto.getSharedPreferences("CARTAONEPOS" + sessao.getUserId(), MODE_PRIVATE).edit();
                editor.putString("CARTAOCRIPTOGRAFADO", comprovante.encryptedCard);
                editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CartaoUtil.getLastDigits(numeroCartao.getText().toString()));
                editor.commit();

                Bundle params = new Bundle();
                params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
                params.putString("item_tipo", truncate(getString(R.string.ga_cartao)));
                params.putString("ticket", truncate(ticket.number));

                analytics.logEvent("salvar_item", params);
            }

            Bundle params = new Bundle();
            params.putString("categoria", truncate(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncate(ticket.number));
            params.putString("cartao_credito_gravado", truncate(cartaoGravado));
            analytics.logEvent("pagar_estacionamento_concluido", params);

            enviarRegistro(request, "pagamento_ticket", false, null);

            // The receipt screen gets the payment result, and this activity finishes so the user
            // cannot go back and pay the same ticket again.
            Intent i = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ReceiptActivity2.class).getClass());

            i.putExtra("recibo", (Parcelable) comprovante);

            i.putExtra("pagamento", true);

            startActivity(i);

            finish();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array, which happens when the permission prompt is interrupted, is
        // treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Se tiver a permissão do usuário então chama a ação de scan
            iniciarLeituraCartao();
        } else {
            // Se não tiver permissão avisa que o usuário não vai poder usar o scanner
            Builder builder = new Builder(this);
            builder.setMessage(R.string.sem_permissao_camera);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels each pending request and clears its field, then closes any open progress dialog
        // before the activity is torn down.
        if (tarefaPagamento != null) {
            tarefaPagamento.cancelRequest();

            tarefaPagamento = null;
        }

        if (tarefaConsultaTicket != null) {
            tarefaConsultaTicket.cancelRequest();

            tarefaConsultaTicket = null;
        }

        if (tarefaPerfil != null) {
            tarefaPerfil.cancelRequest();

            tarefaPerfil = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onValidadeConfirmada(ValidadeCartaoDialogFragment dialog) {
        // Receives the expiry chosen in the date dialog opened by ValidadeCartaoClickListener and
        // writes it into the field that pagar validates.
        validadeCartao.setText(dialog.getValidadeString());
    }
}
