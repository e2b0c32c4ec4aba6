/*
 * Lets the user pay a parking ticket with either a newly typed card or one saved on the device.
 * onCreate reads the ticket from the intent and fills the screen. pagar validates the form, then
 * either runs LinkcListenerTask when a Linkc listener is registered or calls startPayment
 * directly. startPayment sends the typed card through PaymentRequest, or, when a saved card
 * exists, asks for its security code so that confirmarCodigo sends the encrypted card instead.
 * Both requests and the ticket re-query report back through onSucesso and onErro, which tell the
 * ticket refresh apart from the payment. The ticket, progressDialog and the saved-card fields that
 * loadSavedCard refreshes before each decision are shared by all these steps.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import analytics.Analytics;
import app.util.DateFormatter;
import app.parking.ui.BrandItemClickListener;
import app.parking.ui.CardPaymentActivity;
import app.requests.ConexaoListener;
import app.requests.ConsultaTicketTask;
import app.requests.MetricsRequest;
import app.requests.PaymentRequest;
import app.requests.TaskResult;
import br.com.ralratro.frameworkestacionamento.modelo.Receipt;
import br.com.ralratro.frameworkestacionamento.modelo.Ticket;
import analytics.AnalyticsTracker;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.text.ParseException;

/**
 * Implements ConexaoListener so that PaymentRequest and ConsultaTicketTask, both built with this
 * activity, can call back into onSucesso and onErro. Implements
 * CodigoSegurancaDialog.CodigoSegurancaDialogListener so that the saved-card dialog can call
 * confirmarCodigo.
 */
public class PagarTicketLinkcActivity extends CardPaymentActivity implements ConexaoListener, CodigoSegurancaDialog.CodigoSegurancaDialogListener {
    /**
     * Threshold used by refreshTicketView: a ticket whose value is at or below it is treated as
     * nothing left to pay, and the payment form is hidden.
     */
    public static final int    DEFAULT_VALUE = 0;
    /**
     * Wrapper for the buttons in the payment form.
     */
    public LinearLayout       buttonsWrapper;
    /**
     * The current ticket.
     */
    public Ticket             ticket;

    /**
     * The receipt received from the server after the payment.
     */
    public Receipt            receipt;

    /**
     * The "powered by" image.
     */
    public ImageView          poweredByView;

    /**
     * The encrypted card number.
     */
    public String             encryptedCard;

    /**
     * The masked card number.
     */
    public String             maskedCard;

    /**
     * O Portador do cartao
     */
    public String             cardholderName;

    /**
     * The bandeira
     */
    public String             cardBrand;

    /**
     * The asynchronous task used to effectively make the payment request.
     */
    public PaymentRequest     paymentRequest;

    /**
     * The asynchronous task used to actually refresh the ticket information.
     */
    public ConsultaTicketTask consultaTask;

    /**
     * Asks the Linkc listener for a value in the background and hands it
     * to the UI thread.
     */
    public final class LinkcListenerTask extends AsyncTask<String, Void, String>{
        /**
         * Keeps a reference to the enclosing activity that is reachable from the task.
         */
        public final PagarTicketLinkcActivity activity = PagarTicketLinkcActivity.this;
        /**
         * Runs off the UI thread. It returns the registered Linkc listener's getCardNumber result,
         * or null when no listener is registered, and looks the listener up once for the check and
         * again for the call.
         */
        @Override public final String doInBackground(final String... params){
            final String ticketId = params[0];
            return MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null ?
                    MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener().getCardNumber() :  null;
        }
        /**
         * Hands the listener's answer, together with this task, to PagarTicketLinkcRunnable on the
         * UI thread.
         */
        @Override public final void onPostExecute(final String response){
            runOnUiThread(new PagarTicketLinkcRunnable(this,response));
        }
    }

    /**
     * Returns the appropriated layout of this implementation.
     *
     * @return The mb_pagar_ticket_estacionamento_linkc layout id.
     */
    @Override public final int getLayoutId(){
        return R.layout.mb_pagar_ticket_estacionamento_linkc;
    }
    /**
     * Does nothing in this implementation.
     */
    @Override public final void clearErrors(){
        // do nothing
    }

    /**
     * Returns the card brands for this implementation.
     *
     * @return The array of Linkc brands.
     */
    public final String[] getCardBrands(){
        return getResources().getStringArray(R.array.mb_bandeiras_linkc);
    }
    /**
     * Deletes the saved card by removing it from the local storage.
     */
    @Override public final void deleteCard(){
        // Removes the cards stored for the current client code, then swaps the saved-card layout
        // for the new-card form and shows the save checkbox again so that a new card can be
        // stored.
        CartaoUtil.apagarCartoes(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()));
        savedCardLayout.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);
        saveCardCheckBox.setVisibility(View.VISIBLE);
        final AnalyticsEvent evento = AnalyticsTracker.criarEvento(this, R.string.mb_fb_item_tipo_cartao_de_credito);
        // The ticket number is concatenated to an empty string, so a null number is tracked as the
        // text "null" rather than causing an exception.
        Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null, ""+ticket.numero, evento);
    }


    /**
     * Gets the ticket number.
     *
     * @return The ticket number.
     */
    @Override public final String getTicketNumber(){
        // Returns null when no ticket was loaded, for example when onCreate found no "ticketLinkc"
        // extra.
        if (ticket != null){
            return ticket.numero;
        } else{
            return null;
        }
    }

    /**
     * Validates the form and starts the payment. Called from the layout.
     */
    public void pagar(final View view){
        // Hides the soft keyboard using the token of the tapped view before any dialog appears.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Re-reads the saved card from preferences so the check below sees the card stored now,
        // including one deleted or saved earlier in this session.
        loadSavedCard();
        // Hide any previous errors
        errorLayout.setVisibility(View.GONE);
        // Cleared before the validation calls, and errorText then shows whatever errorMessage
        // holds after them.
        errorMessage = "";
        // The error branch runs when validateDocument returns true, or when no card is saved (both
        // encrypted and masked values empty) and validateForm returns true. With a saved card,
        // only the document check can select it.
        if ((encryptedCard.equalsIgnoreCase("") && maskedCard.equalsIgnoreCase("") && validateForm()) || validateDocument(documentField)){
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);
            //scrolls the ScrollView to the top
            findViewById(R.id.scrollView).scrollTo(0, 0);
            showAttentionDialog(this, getString(R.string.mb_campos_cartao_vazios));
        } else {
            // With a Linkc listener registered, the listener is consulted first behind a
            // non-cancelable progress dialog; otherwise payment starts at once.
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null){
                final LinkcListenerTask linkcTask = new LinkcListenerTask();
                progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                progressDialog.setMessage(getString(R.string.mb_carregando));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The ticket number arrives in doInBackground as params[0].
                linkcTask.execute(ticket.numero);
            }else{
                startPayment();
            }
        }
    }

    /**
     * Always true, so this payment flow always requires a security code.
     */
    @Override public final boolean isSecurityCodeRequired(){
        return true;
    }

    @Override public final void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // If the extras hold no "ticketLinkc" ticket, setup stops here: buttonsWrapper and
        // poweredByView stay null and no brand adapter is set.
        if (getIntent() != null){
            ticket = getIntent().getExtras().getParcelable("ticketLinkc");
            if (ticket == null){
                return;
            }

            buttonsWrapper = (LinearLayout) findViewById(R.id.pagamento_wraper_botoes_formulario);
            poweredByView = (ImageView) findViewById(R.id.poweredbyView);
            // The framework setting decides whether the powered-by image is hidden.
            if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
            {
                poweredByView.setVisibility(View.GONE);
            }
            final ArrayAdapter<String> brandsAdapter = new ArrayAdapter<String>(this, R.layout.mb_lista_item, getCardBrands());
            brandField.setAdapter(brandsAdapter);
            // Brand list clicks are handled by BrandItemClickListener, which receives this
            // activity.
            brandField.setOnItemClickListener(new BrandItemClickListener(this));
            // Must run after buttonsWrapper is assigned, because refreshTicketView changes its
            // visibility.
            refreshTicketView();
        }
    }
    @Override public final void onDestroy(){
        // Cancels any payment or re-query still running and drops the references so they are not
        // reused after destruction.
        if (paymentRequest != null){
            paymentRequest.cancel(true);
            paymentRequest = null;
        }
        if (consultaTask != null){
            consultaTask.cancel(true);
            consultaTask = null;
        }
        super.onDestroy();
    }

    /**
     * Assumes progressDialog exists. Every path that starts a request in this activity shows one
     * first.
     */
    @Override public final void onErro(final TaskResult result) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // The type of the result object tells whether the failed request was the ticket re-query
        // or a payment.
        if (result instanceof ConsultaTicketTask){
            String errorMessage = getString(R.string.mb_erro_conexao_pagar_ticket);
            // A non-empty server message replaces the default connection-error text.
            if(!result.erro.getMensagem().equalsIgnoreCase("")){
                errorMessage = result.erro.getMensagem();
            }
            final AnalyticsEvent evento = AnalyticsTracker.criarEventoConsultaTicket(this, R.string.mb_fb_cat_estacionamento, false, ticket.numero);
            ((Bundle) evento.params).putString("mensagem", errorMessage);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), errorMessage, ""+ticket.numero, evento);
            // Lets the Linkc listener, when present, hide its own progress indicator.
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null){
                MBFrameworkEstacionamento.getInstance(this).getLinkcListener().hideProgress();
            }
            // Metrics for the failed re-query are sent only when a non-empty tracking id is
            // configured, and they carry the error label and the raw response body.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()){
                String messageAnalytics = errorMessage;
                if (!result.erro.getMensagem().equalsIgnoreCase("")){
                    messageAnalytics = result.erro.getMensagem();
                }
                // Envia informação consulta ticket
                final MetricsRequest paymentMetrics = new MetricsRequest(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(),""+ ticket.numero);
                paymentMetrics.hasError = true;
                paymentMetrics.errorLabel = messageAnalytics;
                paymentMetrics.responseBody = result.getResponseBody();
                paymentMetrics.execute();
            }
        }else{
            // Payment failures: the error code chooses the message. Whether errorMessage ends up
            // empty decides between showing a dialog and re-querying the ticket.
            final ErroConexaoException erro = result.erro;
            String errorMessage = "";
            switch (erro.codigo){
                // For -422 and -502 the server message is shown. If that message is empty,
                // errorMessage stays empty and the ticket is re-queried below instead.
                case -422:
                case -502:
                    errorMessage = erro.getMensagem();
                    final AnalyticsEvent evento = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, ticket.numero);
                    ((Bundle) evento.params).putString("mensagem", errorMessage);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_validar_pagamento), result.erro.getMensagem(), ""+ticket.numero, evento);
                    submitPayment(result, true, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                    break;
                // For -400 and -401 a fixed connection-error text is shown and the ticket is not
                // re-queried.
                case -401:
                case -400:
                    errorMessage = getString(R.string.mb_erro_conexao_pagar_ticket);
                    final AnalyticsEvent evento2 = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, ticket.numero);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, ""+ticket.numero, evento2);
                    submitPayment(result, true, errorMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                    break;
                // Any other code, such as a timeout-style failure, leaves errorMessage empty, so
                // the ticket is re-queried to learn its current state. submitPayment still records
                // the "consulted" message.
                default:
                    final AnalyticsEvent evento3 = AnalyticsTracker.criarEventoSolicitarPagamento(this, false, ticket.numero);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, ""+ticket.numero, evento3);
                    submitPayment(result, true, getString(R.string.mb_erro_conexao_pagar_ticket_consultado), MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                    break;
            }
            // The re-query result later reaches onSucesso, which reports the ticket as paid when
            // its remaining value is 0 or less.
            if (errorMessage.isEmpty()){
                // redo the ticket request
                final AnalyticsEvent evento = AnalyticsTracker.criarEventoConsulta(this, ticket.numero);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, ""+ticket.numero, evento);
                progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                progressDialog.setMessage(getString(R.string.mb_consultando));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Stored in consultaTask so onDestroy can cancel it.
                consultaTask = new ConsultaTicketTask(this.getApplication(), this, ticket.numero);
                consultaTask.execute();
            }else{
                this.showAttentionDialog(this, errorMessage);
            }
        }
    }

    /**
     * Called when a request completes successfully: either the refresh of
     * the ticket information or the payment itself.
     *
     * @param result Result object containing the ticket or receipt information.
     */
    @Override public final void onSucesso(final TaskResult result) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Re-query success: the fresh ticket keeps the number of the current one, then replaces
        // it. For example, a value of "0.00" shows the paid message, and "12.50" shows the
        // connection error with the ticket still open.
        if (result instanceof ConsultaTicketTask){
            final Ticket novoTicket = (Ticket) result.data;
            novoTicket.numero = this.ticket.numero;
            ticket = novoTicket;
            refreshTicketView();
            // Double.parseDouble throws if the returned value is null or not numeric.
            if (Double.parseDouble(ticket.valor) <= 0){
                showAttentionDialog(this, getString(R.string.mb_ticket_pago_com_sucesso));
                final AnalyticsEvent evento = AnalyticsTracker.criarEventoConsultaTicket(this, R.string.mb_fb_cat_estacionamento, true, ticket.numero);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, ""+ticket.numero, evento);
            }else{
                showAttentionDialog(this, getString(R.string.mb_erro_conexao_pagar_ticket_consultado));
            }
            // Envia informação consulta ticket
            final MetricsRequest paymentMetrics = new MetricsRequest(this, result, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), ticket.numero);
            paymentMetrics.execute();
        }else{
            // Payment success: the receipt takes the document typed in the form before it is
            // passed on.
            this.receipt = (Receipt) result.data;
            receipt.documento = this.documentField.getText().toString();
            // The card is stored only for a PaymentRequest result, with the checkbox ticked and a
            // non-empty encrypted card in the receipt. It goes to the same "CARTAOLINKC" plus
            // client code preferences file and keys that loadSavedCard reads.
            if (result instanceof PaymentRequest && saveCardCheckBox.isChecked() && !receipt.encryptedCard.equalsIgnoreCase("")){
                final String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                final String cartaoCriptografado = receipt.encryptedCard;
                final String numeroCartao = cardNumberField.getText().toString();
                final String bandeira = getBrand();
                final String portador = nameField.getText().toString().trim();
                final SharedPreferences.Editor editor = getSharedPreferences("CARTAOLINKC" + codigoCliente, 0).edit();
                editor.putString("CARTAOCRIPTOGRAFADO", cartaoCriptografado);
                // The masked number is "XXXX-XXXX-XXXX-" followed by what CartaoUtil.getLastDigits
                // returns for the typed number.
                editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CartaoUtil.getLastDigits(numeroCartao));
                editor.putString("BANDEIRACARTAO", bandeira);
                editor.putString("PORTADORCARTAO", portador);
                // commit writes synchronously, so a later loadSavedCard sees the new card.
                editor.commit();
                final AnalyticsEvent evento = AnalyticsTracker.criarEventoCartao(this, true);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_gravado), null, ""+ticket.numero, evento);
                if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null){
                    MBFrameworkEstacionamento.getInstance(this).getLinkcListener().showSavedCard();
                }
            }
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null){
                Math.round(Float.parseFloat(receipt.valor) * 100.0F);
                MBFrameworkEstacionamento.getInstance(this).getLinkcListener().showNoCard();
            }
            final AnalyticsEvent evento = AnalyticsTracker.criarEventoSolicitarPagamento(this, true, ticket.numero);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null, ""+ticket.numero, evento);
            // Records the payment with hasError false and no error message.
            submitPayment(result, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            // Opens the receipt screen with the receipt and a Linkc flag as extras, and finishes
            // this activity so Back does not return to a paid form.
            final Intent i = new Intent(getApplicationContext(), ReciboLinkcActivity.class);
            i.putExtra("recibo_linkc", this.receipt);
            i.putExtra("pagamento_linkc", true);
            startActivity(i);
            finish();
        }
    }
    /**
     * Refreshes the fields in the ticket information with the data returned
     * from the server.
     */
    public final void refreshTicketView(){
        // An entry date that DateFormatter cannot parse is shown as blank rather than failing the
        // refresh.
        ticketNumberText.setText(ticket.numero);
        try{
            ticketEntryText.setText(DateFormatter.formatDate(ticket.dataEntrada));
        } catch (final ParseException e){
            ticketEntryText.setText("");
        }

        // Parses the ticket value. For example, "0" hides the form and buttons, and "5.00" shows
        // them. The same value is then formatted as currency.
        final double valor = Double.parseDouble(ticket.valor);
        if (valor <= DEFAULT_VALUE){
            formLayout.setVisibility(View.GONE);
            buttonsWrapper.setVisibility(View.GONE);
        } else{
            formLayout.setVisibility(View.VISIBLE);
            buttonsWrapper.setVisibility(View.VISIBLE);
        }
        ticketRateText.setText(app.util.StringUtils.formatCurrency(valor));
        // The saved card replaces the new-card form only when all four stored values are
        // non-empty. Otherwise the layouts are left as they are.
        loadSavedCard();
        if (!encryptedCard.equalsIgnoreCase("") && !maskedCard.equalsIgnoreCase("")&& !cardholderName.isEmpty() && !cardBrand.isEmpty() ){
            savedCardLayout.setVisibility(View.VISIBLE);
            noCardLayout.setVisibility(View.GONE);
            saveCardCheckBox.setVisibility(View.GONE);
            maskedCardField.setText(maskedCard);
        }

    }
    /**
     * Sets the card brand. A "Mastercard" brand is set again as "Master".
     */
    @Override public final void setBrand(final String text){
        // A null text clears the brand. For "Mastercard" the parent setter runs twice and keeps
        // "Master"; any other text is passed through unchanged.
        if (text != null){
            super.setBrand(text);
            if (text.equals("Mastercard")){
                super.setBrand("Master");
            }
        }else{
            super.setBrand(null);
        }
    }
    /**
     * Starts the payment with the Linkc external integrator, or asks for the
     * security code when a card is saved. This should be done after the
     * current payment form is validated.
     */
    public final void startPayment(){
        // Tracks the payment start with the ticket number as label before choosing a path.
        final String numeroTicket = ticket.numero;
        final AnalyticsEvent evento = new AnalyticsEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        evento.setLabel(numeroTicket);
        Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar), null, ""+ticket.numero, evento);
        loadSavedCard();
        // Same four-field saved-card test as refreshTicketView. When it passes, payment continues
        // in confirmarCodigo after the dialog, which receives the saved brand.
        if (!encryptedCard.equalsIgnoreCase("") && !maskedCard.equalsIgnoreCase("")&& !cardholderName.isEmpty() && !cardBrand.isEmpty()){
            final CodigoSegurancaDialog dialog = new CodigoSegurancaDialog();
            dialog.bandeira = cardBrand;
            dialog.show(getSupportFragmentManager(),"CodigoSegurancaDialogFragment");
        } else{
            progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            progressDialog.setMessage(getString(R.string.mb_enviando));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            errorLayout.setVisibility(View.GONE);
            // New-card path: number, holder name (trimmed), expiry, security code, brand, document
            // and the save flag are all taken from the form.
            final String cardExp = expiryField.getText().toString();
            paymentRequest = new PaymentRequest(this.getApplication(), this);
            paymentRequest.ticketId = ticket.id;
            paymentRequest.cardNumber = cardNumberField.getText().toString();
            paymentRequest.cardholderName = nameField.getText().toString().trim();
            paymentRequest.expiry = cardExp;
            paymentRequest.securityCode = securityCodeField.getText().toString();
            paymentRequest.brand = this.getBrand();
            // The save flag is sent to the server. onSucesso checks the checkbox again before
            // storing the card locally.
            paymentRequest.saveCard = saveCardCheckBox.isChecked();
            paymentRequest.document = documentField.getText().toString();
            paymentRequest.clientCode = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
            paymentRequest.execute();
        }
    }
    /**
     * Loads the saved card data from the local storage.
     */
    public final void loadSavedCard(){
        // Every value defaults to an empty string when nothing is stored, which is what the
        // saved-card checks elsewhere test for. The masked number comes from
        // CartaoUtil.getMaskedCard for the same client code.
        final String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        encryptedCard = getSharedPreferences("CARTAOLINKC" + codigoCliente, 0).getString("CARTAOCRIPTOGRAFADO", "");
        maskedCard = CartaoUtil.getMaskedCard(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()));
        cardBrand = getSharedPreferences("CARTAOLINKC" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), 0).getString("BANDEIRACARTAO", "");
        cardholderName = getSharedPreferences("CARTAOLINKC" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), 0).getString("PORTADORCARTAO", "");
    }



    /**
     * Reads the code typed in the dialog from its numeroCartao field. It sends the encrypted saved
     * card with the stored holder name instead of a card number, expiry and brand, and it does not
     * set the save flag.
     */
    @Override public final void confirmarCodigo(final CodigoSegurancaDialog dialog){
        final String codigoSeguranca = dialog.numeroCartao;
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_enviando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        errorLayout.setVisibility(View.GONE);
        paymentRequest = new PaymentRequest(this.getApplication(), this);
        paymentRequest.ticketId = ticket.id;
        paymentRequest.encryptedCard = encryptedCard;
        paymentRequest.securityCode = codigoSeguranca;
        paymentRequest.cardholderName = cardholderName;
        paymentRequest.document = documentField.getText().toString();
        paymentRequest.clientCode = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
        paymentRequest.execute();
    }
}
