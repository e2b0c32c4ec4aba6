/*
 * Abstract base screen for paying a parking ticket by card: onCreate binds the form views, the
 * brand is filled in from the typed card number, the expiry comes from a month/year dialog or a
 * camera scan, and validateForm checks the fields. Subclasses supply the layout, the ticket
 * number, whether a security code is asked for, how a saved card is deleted and how errors are
 * cleared. Text watchers share state through the fields: a number change may set the brand, and a
 * brand change empties the security code, whose length cap follows the brand.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.requests.MetricsRequest;
import app.requests.TaskResult;
import app.ui.listeners.PromocaoClickListener;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;
import analytics.AnalyticsTracker;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Implements the expiry dialog's listener because MBValidadeCartaoDialogFragment casts its host to
 * that interface in onAttach and throws if the cast fails.
 */
public abstract class CardPaymentActivity extends BaseActivity implements MBValidadeCartaoDialogFragment.ValidadeCartaoDialogListener
{
    /**
     * Position of the first brand dropdown entry; BrandItemClickListener empties the brand when
     * that entry is picked.
     */
    public static final int INITIAL_INDEX = 0;

    public LinearLayout formLayout;
    public LinearLayout errorLayout;
    public LinearLayout savedCardLayout;
    public LinearLayout noCardLayout;
    public TextView errorText;

    public Button scanButton;

    public EditText expiryField;
    public EditText nameField;
    public EditText documentField;
    public EditText cardNumberField;
    public EditText maskedCardField;

    public EditText securityCodeField;
    public CheckBox saveCardCheckBox;

    public ProgressDialog progressDialog;
    public AutoCompleteTextView brandField;

    /**
     * Newline-separated validation messages: validateForm resets it to empty and appends, and
     * validateDocument appends too, so callers read it after either call.
     */
    public String errorMessage;

    public TextView ticketNumberText;
    public TextView ticketEntryText;
    public TextView ticketRateText;

    /**
     * Used as a label in analytics and metrics calls; where it is concatenated with an empty
     * string, a null becomes the text null instead of failing.
     */
    public abstract String getTicketNumber();

    /**
     * When false, validateForm skips all security-code checks.
     */
    public abstract boolean isSecurityCodeRequired();

    public abstract void deleteCard();

    public abstract int getLayoutId();

    /**
     * Logs the scan event, then opens the card.io scanner with expiry required and its
     * confirmation screen, manual entry and logo turned off. The request code here is the one
     * onActivityResult checks, so both must change together.
     */
    public void startCardScan()
    {
        AnalyticsEvent event = new AnalyticsEvent(this, "escanear_item", R.string.mb_fb_cat_estacionamento);
        event.setItemType(R.string.mb_fb_item_tipo_cartao_de_credito);
        Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_escanear_cartao), null, getTicketNumber() + "", event);

        Intent scan = new Intent(this, CardIOActivity.class);
        scan.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scan.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scan.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scan.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        startActivityForResult(scan, 5465);
    }

    public abstract void clearErrors();

    /**
     * Runs all checks without stopping at the first failure, so errorMessage ends up with one line
     * per failed check; returns true when the form is invalid and false when everything passed.
     */
    public boolean validateForm()
    {
        errorMessage = "";
        boolean isFormInvalid = false;

        // dados do cartão
        if (cardNumberField.length() == 0)
        {
            errorMessage = getString(R.string.mb_numero_cartao_vazio);
            isFormInvalid = true;
        }
        else
        {
            // A non-empty number shorter than 13 characters is rejected; the upper bound comes
            // from the length cap the number watcher sets.
            if (cardNumberField.length() < 13)
            {
                errorMessage = getString(R.string.mb_erro_numero_cartao_invalido);
                isFormInvalid = true;
            }
        }

        // The brand is empty when nothing set or typed it, for example after the number watcher
        // found no match, so an unrecognised number fails here even when its length passed.
        if (getBrand().isEmpty())
        {
            // A newline goes in front only when a message is already present, so the text never
            // starts with a blank line; every later check repeats this.
            if (!errorMessage.equalsIgnoreCase(""))
            {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.mb_bandeira_vazia);
            isFormInvalid = true;
        }

        if (expiryField.length() == 0)
        {
            if (!errorMessage.equalsIgnoreCase(""))
            {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.mb_validade_vazio);
            isFormInvalid = true;
        }
        else
        {
            SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");
            // Strict parsing rejects a month such as 13 instead of rolling it into the next year.
            format.setLenient(false);
            try
            {
                Date data = format.parse(expiryField.getText().toString());
                // Pega o mês da validade para comparar com o mês atual
                Calendar cal = Calendar.getInstance();
                cal.setTime(data);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                Calendar now = Calendar.getInstance();
                // The parsed date is the first day of the expiry month, so a card expiring this
                // month is before now but passes because neither its year nor its month is smaller
                // than today's; any earlier month of this year, or any earlier year, fails.
                if(data.before(new Date()) && (year < now.get(Calendar.YEAR) || month < now.get(Calendar.MONTH)))
                {
                    if (!errorMessage.equalsIgnoreCase(""))
                    {
                        errorMessage += "\n";
                    }
                    errorMessage += getString(R.string.mb_validade_invalida_menor_atual);
                    isFormInvalid = true;
                }
            }
            catch (ParseException e)
            {
                if (!errorMessage.equalsIgnoreCase(""))
                {
                    errorMessage += "\n";
                }
                errorMessage += getString(R.string.mb_validade_invalida);
                isFormInvalid = true;
            }
        }
        if (isSecurityCodeRequired())
        {
            if(securityCodeField.length() == 0)
            {
                if (!errorMessage.equalsIgnoreCase(""))
                {
                    errorMessage += "\n";
                }
                errorMessage += getString(R.string.mb_cod_seguranca_vazio);
                isFormInvalid = true;
            }
            else if("Amex".equalsIgnoreCase(getBrand()))
            {
                if(securityCodeField.length() < 4)
                {
                    if (!errorMessage.equalsIgnoreCase(""))
                    {
                        errorMessage += "\n";
                    }
                    errorMessage += getString(R.string.mb_cod_seguranca_invalido);
                    isFormInvalid = true;
                }
            }
            else if(securityCodeField.length() != 3)
            {
                if (!errorMessage.equalsIgnoreCase(""))
                {
                    errorMessage += "\n";
                }
                errorMessage += getString(R.string.mb_cod_seguranca_invalido);
                isFormInvalid = true;
            }
        }
        clearErrors();

        // dados ao cliente
        if (nameField.getText().length() == 0)
        {
            if (!errorMessage.equalsIgnoreCase(""))
            {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.mb_nome_impresso_invalido);
            isFormInvalid = true;
        }
        else if (!nameField.getText().toString().matches("[a-zA-Z ]*"))
        {
            if (!errorMessage.equalsIgnoreCase(""))
            {
                errorMessage += "\n";
            }
            errorMessage += getString(R.string.mb_nome_impresso_invalido_caracteres_especiais);
            isFormInvalid = true;
        }
        // The document check appends its own message and returns true when invalid, the same
        // convention as this method.
        if(validateDocument(documentField))
        {
            isFormInvalid = true;
        }

        return (isFormInvalid);
    }

    /**
     * Returns true when the document is invalid; an empty field passes, and a non-empty one must
     * be a valid CPF or a valid CNPJ.
     */
    public boolean validateDocument(EditText documentField)
    {
        boolean isFormInvalid = false;

        // Lets this run on its own before validateForm has ever set errorMessage.
        if (errorMessage == null)
        {
            errorMessage = "";
        }

        if (documentField.length() != 0)
        {
            if (!app.data.CpfValidator.isCpfValido(documentField.getText().toString()) && !app.data.CpfValidator.isCnpjValido(documentField.getText().toString()))
            {
                if (!errorMessage.equalsIgnoreCase(""))
                {
                    errorMessage += "\n";
                }

                errorMessage += getString(R.string.mb_cpf_cnpj_invalido);
                isFormInvalid = true;
            }
        }
        return isFormInvalid;
    }

    /**
     * Sends a payment metrics record only when a result exists; a null result sends nothing. When
     * isFormDeactivated is true the record is also flagged as an error, labelled with formBT and
     * given the response body.
     */
    public void submitPayment(TaskResult result, boolean isFormDeactivated, String formBT, String errorMsg)
    {
        if (result != null)
        {
            MetricsRequest metricsRequest = new MetricsRequest(this, result, "pagamento_ticket", errorMsg, getTicketNumber());
            if (isFormDeactivated)
            {
                metricsRequest.hasError = isFormDeactivated;
                metricsRequest.errorLabel = formBT;
                metricsRequest.responseBody = result.getResponseBody();
            }
            metricsRequest.execute();
        }
    }

    public String getBrand()
    {
        return brandField.getText().toString();
    }

    /**
     * Passing false keeps the dropdown from filtering and opening; a null brand empties the field,
     * which through the brand watcher also empties the security code.
     */
    public void setBrand(String brand)
    {
        brandField.setText(brand, false);
    }

    /**
     * The confirmation cannot be dismissed with back or an outside tap; only the yes button
     * reaches deleteCard, through DeleteCardConfirmListener, while no just closes it.
     */
    public void apagarCartao(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mb_titulo_confirmar_apagar);
        builder.setMessage(R.string.mb_mensagem_confirmar_apagar);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_sim, new DeleteCardConfirmListener(this));
        builder.setNegativeButton(R.string.mb_nao, new NoOpDialogClickListener());
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5465)
        {
            if ((data != null) && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
            {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                cardNumberField.setText(scanResult.cardNumber);

                // The expiry is written only when both month and year are positive; otherwise the
                // field keeps its previous text.
                if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0)
                {
                    // Pads single-digit months, e.g. month 7 becomes 07, so the text fits the
                    // MM/yyyy pattern validateForm parses.
                    String month = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : scanResult.expiryMonth + "";
                    expiryField.setText(month + "/" + scanResult.expiryYear);
                }
            }
            else
            {
                // No scan result without a user cancel counts as a read failure and shows an
                // alert; either cancel code stays silent.
                if ((resultCode != RESULT_CANCELED) && (resultCode != io.card.payment.CardIOActivity.RESULT_ENTRY_CANCELED))
                {
                    showAttentionDialog(this, getString(R.string.mb_erro_leitura_cartao_credito));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        // Views are looked up only after the subclass layout is set; any id below that the layout
        // lacks leaves its field null.
        setContentView(getLayoutId());
        showToolbarTitle(R.string.mb_actionbar_pagamento);

        expiryField = findViewById(R.id.pagamento_validade_cartao);

        formLayout = findViewById(R.id.pagamento_formulario);
        errorLayout = findViewById(R.id.pagamento_layout_erros);
        savedCardLayout = findViewById(R.id.pagamento_layout_cartao_salvo);
        noCardLayout = findViewById(R.id.pagamento_layout_sem_cartao);

        saveCardCheckBox = findViewById(R.id.pagamento_guardar_cartao_check);

        errorText = findViewById(R.id.pagamento_texto_erros);
        nameField = findViewById(R.id.pagamento_nome_cartao);
        documentField = findViewById(R.id.pagamento_documento_cartao);
        maskedCardField = findViewById(R.id.pagamento_numero_cartao_mascarado);

        ticketNumberText = findViewById(R.id.pagamento_numero_ticket);
        ticketEntryText = findViewById(R.id.pagamento_entrada_ticket);
        ticketRateText =  findViewById(R.id.pagamento_tarifa_ticket);
        brandField = findViewById(R.id.pagamento_bandeira_cartao);
        // Any brand change, whether typed, from the number watcher or from setBrand, empties the
        // security code because its length rule depends on the brand. securityCodeField is
        // assigned further down, so the brand must not change before that line runs.
        brandField.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // se a bandeira for alterada deve-se limpar o código de segurança
                securityCodeField.setText("");
            }

            public void afterTextChanged(Editable editable)
            {
            }
        });

        cardNumberField = findViewById(R.id.pagamento_numero_cartao);
        cardNumberField.clearFocus();

        cardNumberField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence number, int start, int before, int count)
            {
                String cardNumber = number.toString();
                // Detection runs only for 13 to 16 characters; any other length clears the brand
                // at the end of this method.
                if (cardNumber.length() >= 13 &&
                    cardNumber.length() <= 16)
                {
                    int size = 16;
                    // identifica a bandeira pelo prefixo e tamanho do número
                    String bandeira;
                    // Checks run in order and the first match wins: the Elo pattern is tried
                    // before the plain prefix tests, so a 16-digit number starting with 4 that
                    // matches it is Elo, not Visa, and a 16-digit number starting with 50 that
                    // misses it becomes Aura, never Mastercard.
                    if (Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$")
                            .matcher(cardNumber).find() && cardNumber.length() == 16)
                    {
                        bandeira = "Elo";
                    }
                    else if (Pattern.compile("^(606282\\d{10}(\\d{3})?)|(3841\\d{12})$").matcher(cardNumber).find()
                            && cardNumber.length() == 16)
                    {
                        bandeira = "Hipercard";
                    }
                    else if (Pattern.compile("^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$").matcher(cardNumber).find()
                            && cardNumber.length() == 16)
                    {
                        bandeira = "Discover";
                    }
                    else if (cardNumber.startsWith("4") && (cardNumber.length() == 13 || cardNumber.length() == 16))
                    {
                        bandeira = "Visa";
                    }
                    else if (cardNumber.startsWith("50") && cardNumber.length() == 16)
                    {
                        bandeira = "Aura";
                    }
                    else if (cardNumber.startsWith("5") && cardNumber.length() == 16)
                    {
                        bandeira = "Mastercard";
                    }
                    else if ((cardNumber.startsWith("34") || cardNumber.startsWith("37")) && cardNumber.length() == 15)
                    {
                        bandeira = "Amex";
                    }
                    else if (cardNumber.startsWith("35") && cardNumber.length() == 16)
                    {
                        bandeira = "Jcb";
                    }
                    else if ((cardNumber.startsWith("301") || cardNumber.startsWith("305") || cardNumber.startsWith("36")
                            || cardNumber.startsWith("38")) && (cardNumber.length() == 14 || cardNumber.length() == 16))
                    {
                        bandeira = "Diners";
                    }
                    else
                    {
                        bandeira = "Indeterminada";
                    }

                    // Indeterminada is never written to the field; it becomes an empty brand,
                    // which validateForm rejects.
                    if (!bandeira.equalsIgnoreCase("Indeterminada"))
                    {
                        if ("Amex".equals(bandeira))
                        {
                            size = 15;
                        }
                        setBrand(bandeira);
                    }
                    else
                    {
                        setBrand(null);
                    }
                    // The cap is reapplied on every change in range, so a 15-digit non-Amex number
                    // after an Amex one restores the cap of 16.
                    CartaoUtil.setMaxLength(cardNumberField, size);
                    return;
                }
                // Also reached while fewer than 13 digits are typed, so the brand stays empty
                // until the number is long enough.
                setBrand(null);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        securityCodeField = findViewById(R.id.pagamento_codigo_cartao);

        securityCodeField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence number, int start, int before, int count)
            {
                EditText editText = securityCodeField;
                String bandeira = getBrand();

                // The cap is reset to 3 on every change and raised to 4 only for Amex, so it
                // follows the brand currently shown.
                CartaoUtil.setMaxLength(editText, 3);

                if ("Amex".equalsIgnoreCase(bandeira))
                {
                    CartaoUtil.setMaxLength(editText, 4);
                    editText.getText().length();
                }
                else
                {
                    editText.getText().length();
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        scanButton = findViewById(R.id.botao_scanner_cartao);
        scanButton.setVisibility(View.VISIBLE);
        // The scan button is hidden when card.io reports that this device cannot read cards with
        // the camera.
        if (CardIOActivity.canReadCardWithCamera())
        {
            scanButton.setOnClickListener(new PromocaoClickListener(2, this));
        }
        else
        {
            scanButton.setVisibility(View.GONE);
        }
    }
    /**
     * Handles request code 1 only. An empty result, as from an interrupted request, counts as a
     * denial: it shows a non-cancelable alert and no scan starts, while a grant starts the scan.
     * Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1)
        {
            if ((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.mb_sem_permissao_camera);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.mb_ok, null);
                builder.show();
                return;
            }
            startCardScan();
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Logs the screen view with the ticket number and the framework's getPlaca value, then binds
     * the expiry field's click to open the month/year dialog.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.trackScreen(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_fb_sw_pagar_estacionamento),
                getTicketNumber() + "", MBFrameworkEstacionamento.getInstance(this).getPlaca());

        // disparar dialog para adicionar a validade
        expiryField.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment dialog = new MBValidadeCartaoDialogFragment();
                Bundle params = new Bundle();
                String validade = expiryField.getText().toString();
                // The current expiry goes in under the key validade, which the dialog reads in
                // onCreateDialog to preselect that month and year.
                params.putString("validade", validade);
                dialog.setArguments(params);
                dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
            }
        });
    }

    /**
     * shortYears starts with a placeholder that fullYears lacks, so the chosen index is shifted
     * down by one: the first real year sits at index 1 in shortYears and index 0 in fullYears. The
     * result is written as month/four-digit year, the format validateForm parses.
     */
    @Override
    public void onValidadeSelected(MBValidadeCartaoDialogFragment dialog)
    {
        int yearIndex = (dialog.shortYears.indexOf(dialog.yearField.getText().toString()) - 1);
        String validade = dialog.monthField.getText().toString() + "/" + dialog.fullYears.get(yearIndex);
        expiryField.setText(validade);
    }
}
