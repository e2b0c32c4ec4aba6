/*
 * Recharges a prepaid parking card by charging a credit card entered by hand or read with the
 * camera. onCreate reads the prepaid card from the launching intent, binds the form and installs
 * watchers that format the amount as BRL, pick the brand from the card number and move focus
 * between fields. efetuarRecarga validates the form, then builds and starts a
 * CreditCardPaymentRequest behind a non-cancelable progress dialog. The outcome returns through
 * conexaoRetornouComSucesso, which opens the receipt screen and finishes, or through
 * conexaoRetornouComErro. The camera path goes from the scan button, through a CAMERA permission
 * request if needed, to the scanner, whose result fills the number and expiry in onActivityResult.
 */
package br.com.ralratro.mobitsplaza;

import app.util.StringUtils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.data.CpfValidator;

import app.model.CartaoConsulta;
import app.model.Cliente;

import app.network.ConnectionListener;
import app.network.CreditCardPaymentRequest;
import app.network.HttpTask;

import app.session.CartaoUtil;

import app.ui.RalratroApp;
import app.ui.ComprovanteRecargaActivity;
import app.ui.DismissClickListener3;
import app.ui.NavigationActivity;
import app.ui.ValidadeCardClickListener;

import analytics.AnalyticsTracker;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives HTTP outcomes as a ConnectionListener and expiry choices as a ValidadeListener. Every
 * view field is assigned in onCreate, and prepaidCard must be set before a submit because its
 * number is the target of the recharge request.
 */
public final class CardRechargeActivity extends NavigationActivity implements ConnectionListener, ValidadeCartaoDialogFragment.ValidadeListener {
    /**
     * Only this request code is handled in onActivityResult; other activity results are ignored.
     */
    private static final int REQUEST_CODE_SCANNER_CARTAO = 5465;
    /**
     * Matched in onRequestPermissionsResult to tell the camera request apart from other permission
     * requests.
     */
    private static final int REQUEST_CODES = 1;
    public TextView cardNumberText;
    public TextView holderNameText;
    public TextView balanceText;
    /**
     * Comes from the intent extra in onCreate and is replaced by the server result on success.
     */
    public CartaoConsulta prepaidCard;
    /**
     * Rebuilt on every submit, with one message per failed check, joined by newlines.
     */
    public String errorMessage;
    public LinearLayout errorLayout;
    public TextView errorText;
    public EditText amountInput;
    public EditText cardNumberInput;
    public EditText expiryInput;
    public EditText securityCodeInput;
    public EditText documentInput;
    public Spinner brandSpinner;
    /**
     * Kept so onDestroy can cancel a request that is still in flight.
     */
    public CreditCardPaymentRequest rechargeRequest;
    /**
     * Created only on a valid submit; both connection callbacks call isShowing on it, so they rely
     * on a submit having happened first.
     */
    public ProgressDialog progressDialog;
    public Button scanButton;
    /**
     * Supplies the udid and holder name sent with the recharge.
     */
    public Cliente userSession;

    @Override
    public final void onValidadeConfirmada(ValidadeCartaoDialogFragment dialog) {
        // efetuarRecarga parses this field as MM/yyyy, so the dialog's string must use that form
        // to reach the server.
        expiryInput.setText(dialog.getValidadeString());
    }

    /**
     * Reached directly when camera permission is already granted, or after it is granted in
     * onRequestPermissionsResult. The extras require an expiry and suppress the confirmation and
     * manual-entry screens, so the scan result comes straight back to onActivityResult.
     */
    public final void launchCardScanner() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        analytics.logEvent("escanear_item", bundle);

        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        startActivityForResult(scanIntent, REQUEST_CODE_SCANNER_CARTAO);
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        bundle.putString("mensagem", truncate(task.error.getMessage()));
        analytics.logEvent("pagar_estacionamento_concluido", bundle);

        if (task.error.getCode() == -422) {
            String msg = task.error.getMessage();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.ok), new DismissClickListener3());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The server result replaces prepaidCard, and the holder name and number currently
        // displayed on this screen are copied into it before it is passed on.
        prepaidCard = (CartaoConsulta) task.getResult();
        prepaidCard.nomePortador = holderNameText.getText().toString();
        prepaidCard.numeroCartao = cardNumberText.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("pagar_estacionamento_concluido", bundle);

        // The receipt activity is resolved through sdkManager, and the runtime class of the
        // returned object becomes the intent target; the card goes under the same
        // "cartao_pre_pago" key that onCreate reads.
        Intent principal = new Intent(this, RalratroApp.sdkManager.resolve(ComprovanteRecargaActivity.class).getClass());
        principal.putExtra("cartao_pre_pago", prepaidCard);
        startActivity(principal);

        // Finishing removes the filled payment form from the back stack once the receipt is shown.
        finish();
    }

    /**
     * Click handler for the submit button. Each empty or invalid field adds its message, for
     * example an empty amount and security code give the amount message, a newline, then the
     * security-code message. The document is optional and is checked as CPF or CNPJ only when it
     * is not empty.
     */
    public void efetuarRecarga(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_cartao_pre_pago_estacionamento)));
        analytics.logEvent("pagar_estacionamento_iniciado", bundle);

        errorMessage = "";
        boolean errors = false;
        if (amountInput.length() == 0) {
            errorMessage += getString(R.string.preencha_valor_recarga);
            errors = true;
        }

        if (cardNumberInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";
            errorMessage += getString(R.string.numero_cartao_vazio);
            errors = true;
        }

        if (expiryInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";
            errorMessage += getString(R.string.validade_vazio);
            errors = true;
        }

        // Position 0 is the placeholder entry meaning no brand; the card-number watcher also falls
        // back to it.
        if (brandSpinner.getSelectedItemPosition() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";
            errorMessage += getString(R.string.bandeira_vazia);
            errors = true;
        }

        if (securityCodeInput.length() == 0) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";
            errorMessage += getString(R.string.cod_seguranca_vazio);
            errors = true;
        }

        if (documentInput.length() != 0 && !CpfValidator.isCpfValido(documentInput.getText().toString()) && !CpfValidator.isCnpjValido(documentInput.getText().toString())) {
            if (!errorMessage.equalsIgnoreCase(""))
                errorMessage += "\n";
            errorMessage += getString(R.string.cpf_cnpj_invalido);
            errors = true;
        }

        // On any failure, nothing is sent: the combined messages appear in the error panel and a
        // short centred toast is shown.
        if (errors) {
            Bundle errorsBundle = new Bundle();
            errorsBundle.putString("categoria", truncate(getString(R.string.ga_cartao_pre_pago_estacionamento)));
            errorsBundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
            errorsBundle.putString("mensagem", truncate("dados do cartao inválidos"));
            analytics.logEvent("pagar_estacionamento_concluido", errorsBundle);

            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);
            Toast toast = Toast.makeText(this, R.string.campos_vazios_recarga_cartao_pre_pago, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The dialog cannot be cancelled and stays up until one of the connection callbacks
            // dismisses it.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
            progressDialog.setCancelable(false);
            errorLayout.setVisibility(View.GONE);

            String document = documentInput.getText().toString();
            // An empty document is sent as "0".
            if (documentInput.length() == 0) {
                document = "0";
            }
            String expiryDate = "";

            // Expiry is typed as MM/yyyy and sent as MMyyyy
            String d = expiryInput.getText().toString();
            // Reformats "07/2027" into "072027". If parsing fails, the trace is printed and
            // expiryDate stays an empty string.
            try {
                SimpleDateFormat parser = new SimpleDateFormat("MM/yyyy");
                Date data = parser.parse(d);
                parser = new SimpleDateFormat("MMyyyy");
                expiryDate = parser.format(data);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // The amount is sent in cents; validation has already ensured the field is not empty.
            int recharge = 0;
            if (amountInput.getText() != null && !amountInput.getText().toString().isEmpty()) {
                // Keeping only the digits turns the formatted amount back into cents, so R$ 12,34
                // becomes 1234 (the currency format puts a no-break space after R$).
                String amount = amountInput.getText().toString().replaceAll("[^0-9]", "");
                recharge = Integer.valueOf(amount);
            }
            // The request targets the prepaid card number, while creditCard carries the paying
            // card.
            rechargeRequest = new CreditCardPaymentRequest(this, prepaidCard.numeroCartao);
            rechargeRequest.amount = String.valueOf(recharge);
            rechargeRequest.creditCard = cardNumberInput.getText().toString();
            rechargeRequest.expiry = expiryDate;
            rechargeRequest.securityCode = securityCodeInput.getText().toString();
            rechargeRequest.taxId = document;
            // The brand is sent as the lower-cased spinner label.
            rechargeRequest.brand = brandSpinner.getSelectedItem().toString().toLowerCase();
            String udid = userSession.getUserId();
            rechargeRequest.udid = udid;
            // The transaction id is the udid, the current time in milliseconds and "42"
            // concatenated, so udid "abc" at time 1234 gives "abc123442".
            rechargeRequest.transactionId = udid + new Date().getTime() + "42";
            // Spaces in the holder name become '+', so "Ana Souza" is sent as "Ana+Souza".
            rechargeRequest.holderName = userSession.getNome().replace(" ", "+");
            // Runs asynchronously; the result arrives in conexaoRetornouComSucesso or
            // conexaoRetornouComErro.
            rechargeRequest.start();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCANNER_CARTAO) {
            // Without a scan result, only codes other than the two cancel codes produce the error
            // toast.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                cardNumberInput.setText(scanResult.cardNumber);
                int month = scanResult.expiryMonth;
                // The month is zero-padded to two digits, so 7 becomes "07" and 11 stays "11",
                // giving "07/2027" in the MM/yyyy form that the submit parses. A month of 0 leaves
                // the expiry field untouched.
                if (month > 0) {
                    String monthStr = "0";
                    if (month < 10) {
                        monthStr += String.valueOf(scanResult.expiryMonth);
                    }
                    else {
                        monthStr = String.valueOf(month);
                    }
                    expiryInput.setText(monthStr + "/" + String.valueOf(scanResult.expiryYear));
                }
                // Once a number is filled, focus skips to the security code because the expiry is
                // already set.
                if (cardNumberInput.getText().length() > 0)
                    securityCodeInput.requestFocus();
            } else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                String resultDisplayStr = getString(R.string.erro_leitura_cartao_credito);
                Toast.makeText(this, resultDisplayStr, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODES: {
                // An empty grantResults, as when the request is interrupted, is treated like a
                // denial and shows the no-camera message.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCardScanner();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.sem_permissao_camera);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                }
                break;
            }
            default:
                // Request codes other than REQUEST_CODES are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Formats the typed digits as a BRL amount in cents
    private String formatAmount(String recargaAtual) {
        // Strips every non-digit and reads the rest as cents, so "1234" gives 12.34 and "R$ 12,34"
        // followed by a typed 5 gives "R$ 123,45". A value of 0 returns an empty string, which
        // clears the field. If the digits do not parse as an int, for example past ten digits, the
        // last character of the input is dropped, so an appended keystroke is undone.
        String result = "";
        try {
            long value = Integer.valueOf(recargaAtual.replaceAll("[^0-9]", ""));
            if (value > 0L) {
                result = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value / 100.0);
            }
        } catch (Exception e) {
            result = recargaAtual.substring(0, recargaAtual.length() - 1);
        }
        return result;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recarregar_cartao_estacionamento);
        // The session object built from this context supplies the udid and name for the request.
        userSession = new Cliente(this);

        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            Bundle bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            // The card arrives under the "cartao_pre_pago" extra; later code dereferences it
            // without a null check.
            prepaidCard = (CartaoConsulta) getIntent().getExtras().getParcelable("cartao_pre_pago");
            // The payment form views come from the integradorestacionamento R class, and the card
            // summary views come from this module's R class.
            errorLayout = (LinearLayout) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_layout_erros);
            errorText = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_texto_erros);

            amountInput = (EditText) findViewById(R.id.valor_recarga);
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher removes itself before setText so the reformatted text does not
                    // trigger it again, moves the cursor to the end, then reattaches.
                    if (s.length() > 0) {
                        String recargaAtual = s.toString();
                        amountInput.removeTextChangedListener(this);
                        String result = formatAmount(recargaAtual);
                        amountInput.setText(result);
                        amountInput.setSelection(result.length());
                        amountInput.addTextChangedListener(this);
                    }
                }
            });

            cardNumberInput = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_numero_cartao);
            cardNumberInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // For 13 to 16 characters, the detected brand is matched case-insensitively
                    // against the spinner labels and selected. "AMEX" lowers the limit to 15.
                    // Reaching the limit moves focus to the security code. Any other length, or an
                    // undetermined brand, resets the spinner to the placeholder. Any selection
                    // change also fires the spinner listener, which clears the security code.
                    String cardNumberStr = s.toString();
                    int digits = 16;
                    if (cardNumberStr.length() >= 13 && cardNumberStr.length() <= digits) {
                        String[] brands = CartaoUtil.getBandeiras(brandSpinner);
                        String detectedBrand = CartaoUtil.identificarBandeira(cardNumberStr);
                        if (!detectedBrand.equalsIgnoreCase("INDETERMINADA")) {
                            if ("AMEX".equals(detectedBrand))
                                digits = 15;
                            for (int i = 0; i < brands.length; i++) {
                                if (brands[i].equalsIgnoreCase(detectedBrand)) {
                                    brandSpinner.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            brandSpinner.setSelection(0);
                        }
                        CartaoUtil.setMaxLength(cardNumberInput, digits);
                        if (cardNumberStr.length() == digits)
                            securityCodeInput.requestFocus();
                    } else {
                        brandSpinner.setSelection(0);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            expiryInput = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_validade_cartao);

            securityCodeInput = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_codigo_cartao);
            securityCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus moves to the document field once CartaoUtil reports the code complete
                    // for the selected brand label.
                    String bandeira = (String) brandSpinner.getSelectedItem();
                    boolean ok = CartaoUtil.codigoSegurancaCompleto(securityCodeInput, bandeira);
                    if (ok)
                        documentInput.requestFocus();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            documentInput = (EditText) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_documento_cartao);

            brandSpinner = (Spinner) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.pagamento_bandeira_cartao);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_cartao));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            brandSpinner.setAdapter(adapter);
            brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any brand change, manual or from the card-number watcher, discards a
                    // security code typed for the previous brand.
                    securityCodeInput.setText("");

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            cardNumberText = (TextView) findViewById(R.id.recarga_numero_cartao_pre_pago);
            holderNameText = (TextView) findViewById(R.id.recarga_nome_titular);
            balanceText = (TextView) findViewById(R.id.recarga_saldo_cartao_pre_pago);

            // The scanner button only exists in some layouts
            int id = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());

            if (id > 0) {
                scanButton = (Button) findViewById(id);
                if (scanButton != null) {
                    if (CardIOActivity.canReadCardWithCamera()) {
                        scanButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] permissions = new String[1];
                                permissions[0] = Manifest.permission.CAMERA;
                                // With permission already granted the scanner opens at once;
                                // otherwise the request result re-enters through
                                // onRequestPermissionsResult with REQUEST_CODES.
                                int has = ContextCompat.checkSelfPermission(CardRechargeActivity.this, Manifest.permission.CAMERA);
                                if (has == PackageManager.PERMISSION_GRANTED)
                                    launchCardScanner();
                                else {
                                    ActivityCompat.requestPermissions(CardRechargeActivity.this,
                                            permissions,
                                            REQUEST_CODES);
                                }
                            }
                        });
                    } else {
                        // Without camera support the button is hidden, and the card-number input
                        // is widened to fill the row it shared.
                        scanButton.setVisibility(View.GONE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardNumberInput.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        cardNumberInput.setLayoutParams(params);
                    }
                }
            }

            cardNumberText.setText(prepaidCard.numeroCartao);
            if (prepaidCard.nomePortador != null && !prepaidCard.nomePortador.isEmpty()) {
                holderNameText.setText(prepaidCard.nomePortador);
            } else {
                holderNameText.setText(getString(R.string.nao_informado));
            }
            double balance = prepaidCard.saldo;
            // A negative balance is displayed as zero.
            if (balance < 0)
                balance = 0;
            balanceText.setText(StringUtils.formatCurrency(balance));
            expiryInput.setOnClickListener(new ValidadeCardClickListener(this));

        }
    }

    @Override
    public final void onDestroy() {
        if (rechargeRequest != null) {
            // Cancelling the request and clearing the field happen before dismissing a showing
            // dialog, since a dialog left open on a destroyed activity leaks its window.
            rechargeRequest.cancelRequest();
            rechargeRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen is tracked on every resume, including a return from the scanner.
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_recarga_cartao_estacionamento));
    }
}
