/*
 * Shows a parking ticket's number, entry time and amount due, and lets the user pay it with a card
 * token saved in SharedPreferences, register a card through a tokenization redirect, or remove the
 * saved card. onCreate reads the ticket from the launching Intent, and atualizarTela picks which
 * form sections are visible from the amount due and the stored card. pagar validates the document
 * field and the ticket's validity time, and may ask the host's listener through
 * VerificarPodePagarTask. processarPagamentoCartao then starts PagamentoNeposTask, whose result
 * arrives in this activity's onSucesso or onErro. Running tasks, the current progress dialog and
 * the card fields are shared across these steps, and onDestroy cancels and dismisses them.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.parking.ui.BaseActivity;
import app.parking.ui.CardRemovedDialogListener;
import app.parking.ui.CardValidationTimer;
import app.parking.ui.CartaoCallback;
import app.parking.ui.NoOpDialogListener;
import app.parking.ui.PagarTicketCancelListener;
import app.parking.ui.PagarTicketQueryCancelListener;
import app.parking.ui.PaymentDialogCancelListener;
import app.parking.ui.RetryPaymentDialogListener;

import app.util.DateFormatter;

import app.requests.ConsultarCartaoConector;
import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.PagamentoNeposTask;
import app.requests.TaskResult;
import app.requests.TokenizationRequest;

import br.com.ralratro.frameworkestacionamento.modelo.Ticket;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;
import analytics.AnalyticsTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the ConexaoListener for the payment task and for the ticket re-query started from
 * onErro, so both kinds of result go through the same onSucesso and onErro, which branch on the
 * result's type.
 */
public class PagarTicketNeposActivity extends BaseActivity implements ConexaoListener {
   public static final int REQUEST_CODE = 0;
   public AlertDialog alertDialog;
   public EditText documentoCartaoInput;
   public EditText numeroCartaoMascaradoInput;
   /**
    * Validation messages joined by newlines. pagar resets it to empty before checking, and
    * validarCpfCnpj appends to it.
    */
   public String erros;
   public LinearLayout errosLayout;
   public TextView errosTexto;
   public LinearLayout formularioLayout;
   public Ticket ticket;
   public TextView numeroTicketText;
   public TextView entradaTicketText;
   public TextView tarifaTicketText;
   /**
    * Card fields filled by carregarCartaoSalvo from the per-client, per-facility preferences. Each
    * one is an empty string when nothing is stored.
    */
   public String cartaoMascarado;
   public String cartaoId;
   public String cartaoToken;
   public String cartaoTokenizationId;
   public String bandeiraCartao;
   public LinearLayout botoesFormularioWrapper;
   public LinearLayout cadastrarCartaoWrapper;
   public LinearLayout cartaoSalvoWrapper;
   /**
    * Replaced by every operation that shows progress. onSucesso and onErro dismiss whichever
    * dialog it holds at that moment.
    */
   public ProgressDialog progressDialog;
   public CardValidationTimer cartaoTimer;
   /**
    * Running tasks are kept in fields so that onDestroy can cancel any still in flight.
    */
   public ConsultaTicketTask consultaTicketTask;
   public ConsultarCartaoConector cartaoTask;
   public TokenizationRequest redirecionamentoTask;
   public PagamentoNeposTask pagamentoTask;
   public ImageView poweredByView;
   public ActivityResultLauncher<Intent> validacaoCartaoLauncher;
   public ActivityResultLauncher<Intent> confirmacaoPedidoLauncher;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.mb_pagar_ticket_estacionamento_nepos);
      this.showToolbarTitle(R.string.mb_actionbar_pagamento);
      this.formularioLayout = findViewById(R.id.pagamento_formulario);
      this.errosLayout = findViewById(R.id.pagamento_layout_erros);
      this.documentoCartaoInput = findViewById(R.id.pagamento_documento_cartao);
      this.errosTexto = findViewById(R.id.pagamento_texto_erros);
      this.numeroCartaoMascaradoInput = findViewById(R.id.pagamento_numero_cartao_mascarado);
      this.numeroTicketText = findViewById(R.id.pagamento_numero_ticket);
      this.entradaTicketText = findViewById(R.id.pagamento_entrada_ticket);
      this.tarifaTicketText = findViewById(R.id.pagamento_tarifa_ticket);
      this.poweredByView = findViewById(R.id.poweredbyView);
      if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
         this.poweredByView.setVisibility(View.GONE);
      }

      // Only a RESULT_OK result that carries data starts the "validating card" progress and
      // countdown. Any other result leaves the screen unchanged.
      this.validacaoCartaoLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
         if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            this.progressDialog.setMessage(this.getString(R.string.mb_validando_cartao));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnCancelListener(new PaymentDialogCancelListener(this));
            this.progressDialog.show();
            // Cancelling an existing timer before start keeps only one validation countdown
            // running; each validation gets a new timer, which has no outcome handled yet.
            if (this.cartaoTimer != null) {
               this.cartaoTimer.cancel();
            }

            this.cartaoTimer = new CardValidationTimer(this);
            this.cartaoTimer.start();
         }

      });
      // After the confirmation screen, OK closes this screen too. CANCELED re-queries the ticket
      // so the amount due shown is current. Other codes are ignored.
      this.confirmacaoPedidoLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
         int resultCode = result.getResultCode();
         if (resultCode == Activity.RESULT_OK) {
            this.finish();
         } else if (resultCode == Activity.RESULT_CANCELED) {
            this.consultarTicket();
         }

      });
      if (this.getIntent() != null) {
         // The ticket travels under the "ticketNepos" extra, the same key used when launching the
         // confirmation screen. Without it, setup stops here, the wrapper views are never looked
         // up and atualizarTela is not run.
         this.ticket = this.getIntent().getExtras().getParcelable("ticketNepos");
         if (this.ticket == null) {
            return;
         }

         // These wrappers are looked up only once a ticket exists. atualizarTela changes their
         // visibility, so it needs them set first.
         this.botoesFormularioWrapper = findViewById(R.id.pagamento_wraper_botoes_formulario);
         this.cadastrarCartaoWrapper = findViewById(R.id.pagamento_wrapper_cadastrar_cartao);
         this.cartaoSalvoWrapper = findViewById(R.id.pagamento_wrapper_cartao_salvo);
         this.atualizarTela();
      }

   }

   /**
    * Chooses one of three layouts from the amount due. If nothing is due, the form and card
    * sections are all hidden. If a card is saved, its masked number and the pay buttons are shown.
    * Otherwise only the register-card section is shown. For example, valorTotal 15.5 with
    * valorPago 5 leaves 10.5 due, shown in the fare field as currency.
    */
   public final void atualizarTela() {
      this.numeroTicketText.setText(this.ticket.numero);

      try {
         this.entradaTicketText.setText(DateFormatter.formatDate(this.ticket.dataEntrada));
      } catch (ParseException e) {
         this.entradaTicketText.setText("");
      }

      // The difference goes through its String.valueOf text before being parsed as a double, so
      // the number used is exactly the decimal text of the difference. Any result of zero or less
      // counts as fully paid.
      double valorPagar = Double.parseDouble(String.valueOf(this.ticket.valorTotal - this.ticket.valorPago));
      if (valorPagar <= 0.0D) {
         this.formularioLayout.setVisibility(View.GONE);
         this.botoesFormularioWrapper.setVisibility(View.GONE);
         this.cadastrarCartaoWrapper.setVisibility(View.GONE);
         this.cartaoSalvoWrapper.setVisibility(View.GONE);
      } else if (this.possuiCartaoSalvo()) {
         this.formularioLayout.setVisibility(View.VISIBLE);
         this.botoesFormularioWrapper.setVisibility(View.VISIBLE);
         this.cadastrarCartaoWrapper.setVisibility(View.GONE);
         this.cartaoSalvoWrapper.setVisibility(View.VISIBLE);
         this.numeroCartaoMascaradoInput.setText(this.cartaoMascarado);
      } else {
         this.formularioLayout.setVisibility(View.VISIBLE);
         this.botoesFormularioWrapper.setVisibility(View.GONE);
         this.cadastrarCartaoWrapper.setVisibility(View.VISIBLE);
         this.cartaoSalvoWrapper.setVisibility(View.GONE);
      }

      // Reloads the card fields after the branch so they are current for later payment in every
      // layout, including the fully-paid one.
      this.carregarCartaoSalvo();
      this.tarifaTicketText.setText(app.util.StringUtils.formatCurrency(valorPagar));
   }

   /**
    * Re-queries the ticket with its own anonymous listener, so these results never reach the
    * activity's onSucesso or onErro. On success the screen is redrawn with the returned ticket. On
    * failure a connection error dialog is shown.
    */
   public final void consultarTicket() {
      AnalyticsEvent event = AnalyticsTracker.criarEventoConsulta(this, this.ticket.numero);
      Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_consultar_ticket), (String)null, "" + this.ticket.numero, event);
      this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
      this.progressDialog.setMessage(this.getString(R.string.mb_consultando));
      this.progressDialog.setIndeterminate(true);
      this.progressDialog.setCancelable(true);
      // Cancelling the progress dialog also cancels the query task, so a late result is not
      // applied to the screen.
      this.progressDialog.setOnCancelListener((dialog) -> {
         if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
         }

         if (this.consultaTicketTask != null) {
            this.consultaTicketTask.cancel(true);
         }

      });
      this.progressDialog.show();
      this.consultaTicketTask = new ConsultaTicketTask(this, new ConexaoListener() {
         @Override
         public final void onSucesso(TaskResult result) {
            if (PagarTicketNeposActivity.this.progressDialog.isShowing()) {
               PagarTicketNeposActivity.this.progressDialog.dismiss();
            }

            // The server's ticket replaces the local one, and atualizarTela then recomputes the
            // amount due and the visible sections from it.
            PagarTicketNeposActivity.this.ticket = (Ticket)result.data;
            PagarTicketNeposActivity.this.atualizarTela();
            AnalyticsEvent event = AnalyticsTracker.criarEventoConsultaTicket(PagarTicketNeposActivity.this, R.string.mb_fb_cat_estacionamento, true, PagarTicketNeposActivity.this.ticket.numero);
            Analytics.trackEvent(PagarTicketNeposActivity.this, PagarTicketNeposActivity.this.getString(R.string.mb_ga_pagar_estacionamento), PagarTicketNeposActivity.this.getString(R.string.mb_ga_sucesso_ao_consultar_ticket), (String)null, "" + PagarTicketNeposActivity.this.ticket.numero, event);
            (new MetricsRequest(PagarTicketNeposActivity.this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente(), PagarTicketNeposActivity.this.ticket.numero)).execute();
         }

         @Override
         public final void onErro(TaskResult result) {
            if (PagarTicketNeposActivity.this.progressDialog.isShowing()) {
               PagarTicketNeposActivity.this.progressDialog.dismiss();
            }

            String errorMessage = PagarTicketNeposActivity.this.getString(R.string.mb_ga_erro_ao_consultar_ticket);
            AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEventoConsultaTicket(PagarTicketNeposActivity.this, R.string.mb_fb_cat_estacionamento, false, PagarTicketNeposActivity.this.ticket.numero);
            ((Bundle)analyticsEvent.params).putString("mensagem", errorMessage);
            Analytics.trackEvent(PagarTicketNeposActivity.this, PagarTicketNeposActivity.this.getString(R.string.mb_ga_pagar_estacionamento), PagarTicketNeposActivity.this.getString(R.string.mb_ga_erro_ao_consultar_ticket), errorMessage, "" + PagarTicketNeposActivity.this.ticket.numero, analyticsEvent);
            // Error metrics are sent only when a non-empty tracking id is configured.
            if (MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getTrackingId().isEmpty()) {
               // The server's error text is preferred. When it is empty, the local "error querying
               // ticket" string is sent instead.
               String errorDesc = result.erro.getMensagem().equalsIgnoreCase("") ? errorMessage : result.erro.getMensagem();
               MetricsRequest metrics = new MetricsRequest(PagarTicketNeposActivity.this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente(), "" + PagarTicketNeposActivity.this.ticket.numero);
               metrics.hasError = true;
               metrics.errorLabel = errorDesc;
               metrics.responseBody = result.getResponseBody();
               metrics.execute();
            }

            PagarTicketNeposActivity.this.showErrorDialog(PagarTicketNeposActivity.this, PagarTicketNeposActivity.this.getString(R.string.mb_erro_conexao_pagar_ticket));
         }
      }, this.ticket.numero);
      this.consultaTicketTask.execute();
   }

   /**
    * Asks for confirmation before removing the saved card. Only the positive button acts, through
    * CardRemovedDialogListener. The dialog cannot be dismissed without choosing.
    */
   public void apagarCartao(View view) {
      MaterialAlertDialogBuilder removeDialogBuilder = new MaterialAlertDialogBuilder(this);
      removeDialogBuilder.setTitle(R.string.mb_titulo_confirmar_apagar);
      removeDialogBuilder.setMessage(R.string.mb_mensagem_confirmar_apagar);
      removeDialogBuilder.setCancelable(false);
      removeDialogBuilder.setPositiveButton(R.string.mb_sim, new CardRemovedDialogListener(this));
      removeDialogBuilder.setNegativeButton(R.string.mb_nao, new NoOpDialogListener());
      this.alertDialog = removeDialogBuilder.create();
      this.alertDialog.show();
   }

   /**
    * Returns true when there is an error, which is the reverse of what a validity check usually
    * returns. An empty field passes, because the document is optional. A non-empty value must be a
    * valid CPF or CNPJ. On failure the message is appended to erros after a newline if erros
    * already holds text, so "A" becomes "A\n" followed by the invalid-document message.
    */
   public final boolean validarCpfCnpj() {
      if (this.erros == null) {
         this.erros = "";
      }

      if (this.documentoCartaoInput.length() != 0 && !app.data.CpfValidator.isCpfValido(this.documentoCartaoInput.getText().toString()) && !app.data.CpfValidator.isCnpjValido(this.documentoCartaoInput.getText().toString())) {
         if (!this.erros.equalsIgnoreCase("")) {
            this.erros = this.erros + "\n";
         }

         this.erros = this.erros + this.getString(R.string.mb_cpf_cnpj_invalido);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs the user's pay action. It hides the keyboard, resets erros, checks the document, then
    * checks the ticket's validity time. Only a ticket still valid moves on to the host listener
    * check or to payment.
    */
   public void pagar(View view) {
      InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      this.erros = "";
      if (this.validarCpfCnpj()) {
         this.errosLayout.setVisibility(View.VISIBLE);
         this.errosTexto.setText(this.erros);
         this.findViewById(R.id.scrollView).scrollTo(0, 0);
         // The error text stays visible at the top of the scroll view while the dialog is shown.
         this.showErrorDialog(this, this.getString(R.string.mb_campos_cartao_vazios));
      } else {
         String ticketNumero = this.ticket.numero;
         AnalyticsEvent iniciadoEvent = new AnalyticsEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
         iniciadoEvent.setTicket(ticketNumero);
         Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_solicitar_pagamento), (String)null, "" + this.ticket.numero, iniciadoEvent);
         String dataValidade = this.ticket.validade;
         // Validity is read as local time in ISO form without a zone, for example
         // "yyyy-MM-ddTHH:mm:ss". A null or unparsable value leaves expired true, so the ticket is
         // treated as expired.
         SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
         boolean expired = true;

         try {
            Date expirationDate = dataValidade == null ? null : timeFormat.parse(dataValidade);
            expired = expirationDate == null || expirationDate.before(new Date(System.currentTimeMillis()));
         } catch (ParseException e) {
            e.printStackTrace();
         }

         // An expired ticket ends the attempt with a dialog whose OK is handled by
         // RetryPaymentDialogListener. No payment task is started.
         if (expired) {
            AnalyticsEvent expiradoEvent = new AnalyticsEvent(this, "pagar_estacionamento_tempo_expirado", R.string.mb_fb_cat_estacionamento);
            Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_pagar_estacionamento_tempo_expirado), (String)null, "" + this.ticket.numero, expiradoEvent);
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
            alertDialogBuilder.setTitle(R.string.mb_titulo_atencao);
            alertDialogBuilder.setMessage(R.string.mb_erro_ticket_expirado);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.mb_ok, new RetryPaymentDialogListener(this));
            this.alertDialog = alertDialogBuilder.create();
            this.alertDialog.show();
         } else {
            this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            this.progressDialog.setMessage(this.getString(R.string.mb_carregando));
            this.progressDialog.setIndeterminate(true);
            // This progress dialog cannot be cancelled, so the user cannot leave it while the
            // eligibility check or the payment request is running.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // When the host registered a listener, it is asked off the UI thread whether the
            // ticket may be paid. Without one, payment starts at once.
            if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
               (new VerificarPodePagarTask()).execute(this.ticket.numero);
            } else {
               this.processarPagamentoCartao();
            }

         }
      }
   }

   /**
    * Pays with the saved card token only. It checks the document again before building the task.
    * If no card is stored, it only redraws the screen so the register-card section appears.
    */
   public final void processarPagamentoCartao() {
      if (this.possuiCartaoSalvo()) {
         if (this.validarCpfCnpj()) {
            this.errosLayout.setVisibility(View.VISIBLE);
            this.errosTexto.setText(this.erros);
            this.findViewById(R.id.scrollView).scrollTo(0, 0);
            this.showErrorDialog(this, this.getString(R.string.mb_campos_cartao_vazios));
         } else {
            this.errosLayout.setVisibility(View.GONE);
            this.pagamentoTask = new PagamentoNeposTask(this.getApplication(), this);
            // The facility id and the card token must match the preferences file that
            // carregarCartaoSalvo read, because both are keyed by client code and facility id.
            this.pagamentoTask.estabelecimento = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento();
            this.pagamentoTask.ticketId = this.ticket.numero;
            // The charged amount is valorBruto minus valorDesconto, sent as its String.valueOf
            // text. This differs from the valorTotal minus valorPago shown on screen, so for
            // example a gross of 12 with a discount of 2 sends the text of 10.
            this.pagamentoTask.valor = String.valueOf(this.ticket.valorBruto - this.ticket.valorDesconto);
            this.pagamentoTask.cartaoToken = this.cartaoToken;
            this.pagamentoTask.documento = this.documentoCartaoInput.getText().toString();
            this.pagamentoTask.execute();
         }
      } else {
         this.atualizarTela();
      }

   }

   /**
    * Warns that card registration continues with a partner. Continue shows a cancellable progress
    * dialog and starts TokenizationRequest, whose outcome goes to CartaoCallback. Cancel is
    * handled by CancelarRedirecionamentoListener.
    */
   public void exibirDialogAvisoRedirecionamento(View view) {
      MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
      alertDialogBuilder.setTitle(R.string.mb_titulo_atencao);
      alertDialogBuilder.setMessage(R.string.mb_aviso_redirecionamento_parceiro);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.setPositiveButton(R.string.mb_continuar, (dialog, which) -> {
         this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
         this.progressDialog.setMessage(this.getString(R.string.mb_consultando));
         this.progressDialog.setIndeterminate(true);
         this.progressDialog.setCancelable(true);
         this.progressDialog.setOnCancelListener(new PagarTicketCancelListener(this));
         this.progressDialog.show();
         this.redirecionamentoTask = new TokenizationRequest(this, new CartaoCallback(this));
         this.redirecionamentoTask.execute();
      });
      alertDialogBuilder.setNegativeButton(R.string.mb_cancelar, new CancelarRedirecionamentoListener());
      this.alertDialog = alertDialogBuilder.create();
      this.alertDialog.show();
   }

   /**
    * Every key is read from one preferences file named "CARTAONEPOS" followed by the client code
    * and the facility id, so each client and facility keeps its own card. Mode 0 is MODE_PRIVATE.
    * Missing keys read as empty strings.
    */
   public final void carregarCartaoSalvo() {
      String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
      String idEstacionamento = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento();
      this.cartaoToken = this.getSharedPreferences("CARTAONEPOS" + codigoCliente + idEstacionamento, 0).getString("CARTAOTOKEN", "");
      this.cartaoTokenizationId = this.getSharedPreferences("CARTAONEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), 0).getString("CARTAOTOKENIZATIONID", "");
      this.cartaoId = CartaoUtil.obterCartaoId(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()), MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento());
      this.bandeiraCartao = this.getSharedPreferences("CARTAONEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), 0).getString("BANDEIRACARTAO", "");
      SharedPreferences sharedPreferences = this.getSharedPreferences("CARTAONEPOS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente() + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), 0);
      // The brand is always appended in parentheses, even when empty. For example, "**** 1234"
      // with brand "VISA" gives "**** 1234 (VISA)", and nothing stored gives " ()".
      this.cartaoMascarado = sharedPreferences.getString("CARTAOMASCARADO", "") + " (" + sharedPreferences.getString("BANDEIRACARTAO", "") + ")";
   }

   /**
    * Reloads the preferences on every call. A card counts as saved only when all four of id,
    * brand, token and tokenization id are non-empty.
    */
   public final boolean possuiCartaoSalvo() {
      this.carregarCartaoSalvo();
      return !this.cartaoId.equalsIgnoreCase("") && !this.bandeiraCartao.equalsIgnoreCase("") && !this.cartaoToken.isEmpty() && !this.cartaoTokenizationId.isEmpty();
   }

   @Override
   public final void onResume() {
      super.onResume();
      // When no ticket was received, the label is the text "null" built by string concatenation.
      Analytics.trackScreen(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_fb_sw_pagar_estacionamento), "" + (this.ticket != null ? this.ticket.numero : null), (String)null);
   }

   /**
    * Handles both kinds of result this activity listens for. A ConsultaTicketTask result here
    * comes from the re-query in onErro, and it decides whether a failed payment actually went
    * through. A zero balance is reported as payment success and opens confirmation. A remaining
    * balance is reported as an error.
    */
   @Override
   public final void onSucesso(TaskResult result) {
      if (this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      if (result instanceof ConsultaTicketTask) {
         this.ticket = (Ticket)result.data;
         this.atualizarTela();
         AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEventoConsultaTicket(this, R.string.mb_fb_cat_estacionamento, true, this.ticket.numero);
         Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_sucesso_ao_consultar_ticket), (String)null, "" + this.ticket.numero, analyticsEvent);
         (new MetricsRequest(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), this.ticket.numero)).execute();
         double valorPagar = Double.parseDouble(String.valueOf(this.ticket.valorTotal - this.ticket.valorPago));
         if (valorPagar <= 0.0D) {
            if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
               // The amount is sent in cents, the remaining balance times 100 and rounded. For a
               // re-queried ticket with nothing due this is 0.
               MBFrameworkEstacionamento.getInstance(this).getNeposListener().sucessoAoSolicitarPagamentoNepos(this.ticket.numero, (String)null, Math.round(Float.parseFloat(String.valueOf(this.ticket.valorTotal - this.ticket.valorPago)) * 100.0F));
            }

            AnalyticsEvent sucessoEvent = AnalyticsTracker.criarEventoSolicitarPagamento(this, true, this.ticket.numero);
            Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_solicitou_pagamento_sucesso), (String)null, "" + this.ticket.numero, sucessoEvent);
            this.enviarEventoPagamento(result, false, (String)null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            Intent intent = new Intent(this, ConfirmarPedidoNeposActivity.class);
            intent.putExtra("ticketNepos", this.ticket);
            this.confirmacaoPedidoLauncher.launch(intent);
         } else {
            String errorMessage = this.getString(R.string.mb_erro_conexao_pagar_ticket_consultado);
            if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
               MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(this.ticket.numero, errorMessage, (String)null);
            }

            AnalyticsEvent event = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, this.ticket.numero);
            Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_solicitar_pagamento), (String)null, "" + this.ticket.numero, event);
            this.enviarEventoPagamento(result, true, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            this.showErrorDialog(this, errorMessage);
         }
      } else {
         // Every other result is treated as a finished PagamentoNeposTask. Its integration id is
         // passed both to the host listener and to the confirmation screen.
         String hashPedido = ((PagamentoNeposTask)result).identificacaoIntegracao;
         if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
            // The cents value comes from the ticket as it stood before payment, since it is not
            // re-queried here. For example, 10.5 due gives 1050.
            MBFrameworkEstacionamento.getInstance(this).getNeposListener().sucessoAoSolicitarPagamentoNepos(this.ticket.numero, hashPedido, Math.round(Float.parseFloat(String.valueOf(this.ticket.valorTotal - this.ticket.valorPago)) * 100.0F));
         }

         AnalyticsEvent sucessoEvent = AnalyticsTracker.criarEventoSolicitarPagamento(this, true, this.ticket.numero);
         Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_solicitou_pagamento_sucesso), (String)null, "" + this.ticket.numero, sucessoEvent);
         Intent intent = new Intent(this, ConfirmarPedidoNeposActivity.class);
         intent.putExtra("identificacao_integracao", hashPedido);
         intent.putExtra("ticketNepos", this.ticket);
         this.confirmacaoPedidoLauncher.launch(intent);
      }

   }

   /**
    * Handles failures from the ticket re-query and from payment. Payment failures branch on the
    * error code. Codes -500 and -401 report the error and stop. Codes 4, 7, 9, 11 and 12 refresh
    * the ticket and show a specific message. Any other code re-queries the ticket so that
    * onSucesso can tell whether the charge went through.
    */
   @Override
   public final void onErro(TaskResult result) {
      if (this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      if (result instanceof ConsultaTicketTask) {
         String errorMessage = this.getString(R.string.mb_erro_conexao_pagar_ticket);
         AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEventoConsultaTicket(this, R.string.mb_fb_cat_estacionamento, false, this.ticket.numero);
         ((Bundle)analyticsEvent.params).putString("mensagem", errorMessage);
         Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_ao_consultar_ticket), errorMessage, "" + this.ticket.numero, analyticsEvent);
         if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
            MetricsRequest metrics = new MetricsRequest(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), "" + this.ticket.numero);
            metrics.hasError = true;
            metrics.errorLabel = errorMessage;
            metrics.responseBody = result.getResponseBody();
            metrics.execute();
         }

         this.showErrorDialog(this, errorMessage);
      } else if (result instanceof PagamentoNeposTask) {
         String errorMessage = this.getString(R.string.mb_erro_conexao_pagar_ticket);
         // Made with String.valueOf, so a missing id reaches the host as the text "null".
         String hashPedido = String.valueOf(((PagamentoNeposTask)result).identificacaoIntegracao);
         switch (result.erro.codigo) {
            case -500:
            case -401:
               if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                  MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(this.ticket.numero, errorMessage, hashPedido);
               }

               AnalyticsEvent vazio = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, this.ticket.numero);
               Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_solicitar_pagamento), (String)null, "" + this.ticket.numero, vazio);
               this.enviarEventoPagamento(result, true, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
               this.showErrorDialog(this, errorMessage);
               break;
            case 4:
            case 7:
            case 9:
            case 11:
            case 12:
               // The refresh starts before the message is chosen, so its progress dialog replaces
               // the current one while the error dialog below is shown.
               this.consultarTicket();
               if (result.erro.codigo == 9) {
                  // Code 9 means cancelled, 7 means denied and 4 means expired. Codes 11 and 12
                  // keep the generic connection message.
                  errorMessage = this.getString(R.string.mb_erro_transacao, new Object[]{this.getString(R.string.mb_erro_transacao_cancelada)});
               }

               if (result.erro.codigo == 7) {
                  errorMessage = this.getString(R.string.mb_erro_transacao, new Object[]{this.getString(R.string.mb_erro_transacao_negada)});
               }

               if (result.erro.codigo == 4) {
                  errorMessage = this.getString(R.string.mb_erro_transacao, new Object[]{this.getString(R.string.mb_erro_transacao_expirada)});
               }

               if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                  MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(this.ticket.numero, errorMessage, hashPedido);
               }

               AnalyticsEvent event = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, this.ticket.numero);
               Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_solicitar_pagamento), errorMessage, "" + this.ticket.numero, event);
               this.showErrorDialog(this, errorMessage);
               this.enviarEventoPagamento(result, true, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
               break;
            default:
               if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                  MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(this.ticket.numero, errorMessage, hashPedido);
               }

               AnalyticsEvent emptyEvent = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, this.ticket.numero);
               Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_erro_solicitar_pagamento), (String)null, "" + this.ticket.numero, emptyEvent);
               // any other failure: query the ticket again, reporting back to this activity
               AnalyticsEvent consultaEvent = AnalyticsTracker.criarEventoConsulta(this, this.ticket.numero);
               Analytics.trackEvent(this, this.getString(R.string.mb_ga_pagar_estacionamento), this.getString(R.string.mb_ga_consultar_ticket), (String)null, "" + this.ticket.numero, consultaEvent);
               this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
               this.progressDialog.setMessage(this.getString(R.string.mb_consultando));
               this.progressDialog.setIndeterminate(true);
               this.progressDialog.setCancelable(true);
               this.progressDialog.setOnCancelListener(new PagarTicketQueryCancelListener(this));
               this.progressDialog.show();
               // The activity itself is the listener here, unlike in consultarTicket. The outcome
               // therefore lands in the ConsultaTicketTask branches of onSucesso and onErro, which
               // treat a zero balance as a completed payment.
               this.consultaTicketTask = new ConsultaTicketTask(this, this, this.ticket.numero);
               this.consultaTicketTask.execute();
         }
      }

   }

   @Override
   public final void onDestroy() {
      if (this.consultaTicketTask != null) {
         this.consultaTicketTask.cancel(true);
         this.consultaTicketTask = null;
      }

      if (this.cartaoTask != null) {
         this.cartaoTask.cancel(true);
         this.cartaoTask = null;
      }

      if (this.redirecionamentoTask != null) {
         this.redirecionamentoTask.cancel(true);
         this.redirecionamentoTask = null;
      }

      if (this.pagamentoTask != null) {
         this.pagamentoTask.cancel(true);
         this.pagamentoTask = null;
      }

      if (this.alertDialog != null && this.alertDialog.isShowing()) {
         this.alertDialog.dismiss();
      }

      if (this.cartaoTimer != null) {
         this.cartaoTimer.cancel();
      }

      if (this.progressDialog != null && this.progressDialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      super.onDestroy();
   }

   /**
    * Sends a "pagamento_ticket" metric for the given result. A null result sends nothing. The
    * error label and response body are attached only when hasError is true.
    */
   public final void enviarEventoPagamento(TaskResult result, boolean hasError, String errorMessage, String codigoClienteMB) {
      if (result != null) {
         MetricsRequest metricsRequest = new MetricsRequest(this, result, "pagamento_ticket", codigoClienteMB, this.ticket != null ? this.ticket.numero : null);
         if (hasError) {
            metricsRequest.hasError = hasError;
            metricsRequest.errorLabel = errorMessage;
            metricsRequest.responseBody = result.getResponseBody();
         }

         metricsRequest.execute();
      }

   }

   /**
    * Asks the host's listener, off the UI thread, whether the ticket may be paid. doInBackground
    * returns the listener's message, or null when no listener is set, and onPostExecute passes
    * that message to a PagarTicketNeposRunnable on the UI thread.
    */
   public final class VerificarPodePagarTask extends AsyncTask<String, Void, String> {
      public final PagarTicketNeposActivity activity = PagarTicketNeposActivity.this;
      @Override
      public final String doInBackground(String... strings) {
         String errorMessage = null;
         // The ticket number is the single argument given to execute in pagar.
         String ticketNumero = strings[0];
         if (MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener() != null) {
            errorMessage = MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener().podePagarTicketNepos(PagarTicketNeposActivity.this, ticketNumero);
         }

         return errorMessage;
      }

      @Override
      public final void onPostExecute(String s) {
         PagarTicketNeposActivity.this.runOnUiThread(new PagarTicketNeposRunnable(this, s));
      }
   }
}
