/*
 * Screen that starts a barcode scan and shows the decoded value as one actionable button. capturar
 * logs an analytics event and launches BarcodeActivity for request 1001; onActivityResult reads
 * the "Barcode" ParcelItem, logs it, and picks a button from the item's format code and content.
 * Every branch first calls hideAllResults, so exactly one result view is visible afterwards. The
 * SMS, browser and URL listeners receive the scanned item, while the phone and email listeners
 * receive only the activity; the values for those two are kept in telNumber and emailAddress.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.NavigationActivity;
import app.ui.QRCodeBrowserClickListener;
import app.ui.QRCodeEmailClickListener;
import app.ui.QRCodePhoneClickListener;
import app.ui.QRCodeSmsClickListener2;
import app.ui.QRCodeSmsClickListener;
import app.ui.QRCodeUrlClickListener;

import analytics.AnalyticsTracker;

import app.parcel.ParcelItem;

/**
 * Activity com iteração para QRCode
 */
public class QRCodeActivity extends NavigationActivity {

    public LinearLayout resultLayout;
    public TextView defaultResult;
    public Button siteButton;
    public Button smsButton;
    public Button emailButton;
    public Button telButton;
    public ImageView qrImage;

    /**
     * Set only in the format 4 branch, and set before the phone listener is attached.
     */
    public String telNumber;
    /**
     * Set only in the format 2 branch, and set before the email listener is attached.
     */
    public String emailAddress;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        resultLayout = (LinearLayout) findViewById(R.id.qrcode_result);
        defaultResult = (TextView) findViewById(R.id.qrcode_default_result);
        siteButton = (Button) findViewById(R.id.qrcode_result_site);
        smsButton = (Button) findViewById(R.id.qrcode_result_sms);
        emailButton = (Button) findViewById(R.id.qrcode_result_email);
        telButton = (Button) findViewById(R.id.qrcode_result_tel);
        qrImage = (ImageView) findViewById(R.id.qrcode_img_qrcode_fixa);

        // Clears everything and then shows only the fixed QR image and the default text, which is
        // the idle state before any scan.
        hideAllResults();
        defaultResult.setVisibility(View.VISIBLE);
        qrImage.setVisibility(View.VISIBLE);
    }

    /**
     * Esconde todos os resultados anteriores para exibir apenas o resultado da leitura atual.
     */
    public final void hideAllResults() {
        resultLayout.setVisibility(View.GONE);
        siteButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        telButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);
        defaultResult.setVisibility(View.GONE);
        qrImage.setVisibility(View.GONE);
    }


    /**
     * Wired from the layout; it passes scanner options as extras and requests the result under
     * code 1001.
     */
    public void capturar(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_qr_code)));
        analytics.logEvent("capturar_qrcode", bundle);

        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 256);

        startActivityForResult(intent, 1001);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED && intent != null) {
            // A null item leaves the current screen unchanged.
            ParcelItem result = intent.getParcelableExtra("Barcode");
            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncate(getString(R.string.ga_qr_code)));
                bundle.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
                bundle.putString("url", truncate(result.value));
                analytics.logEvent("capturar_qrcode_concluido", bundle);

                ((ImageView) findViewById(R.id.qrcode_result_img)).setImageResource(R.drawable.qrcode);

                // Index 0 is the part before the first "://", or the whole value when it has no
                // "://"; the second format 7 branch compares it with this app's package name.
                String[] abrirUrlInfo = result.value.split("://");
                String packageName = getPackageName();

                String phoneNumber = null;
                // Example: "smsto:12345:hello" split on ":" gives phoneNumber "12345"; any text
                // after a second colon is not shown on the button.
                if (result.value.startsWith("sms:") || result.value.startsWith("smsto:")) {
                    String[] smsInfo = result.value.split(":");
                    if (smsInfo.length > 1)
                        phoneNumber = smsInfo[1];
                }

                // Branch order matters: a format 7 value with an sms prefix is shown as SMS before
                // the package-name check is tried.
                if (result.format == 7 && phoneNumber != null) {
                    hideAllResults();

                    resultLayout.setVisibility(View.VISIBLE);
                    smsButton.setVisibility(View.VISIBLE);
                    smsButton.setText(phoneNumber);
                    smsButton.setOnClickListener(new QRCodeSmsClickListener(this, result));

                } else if (result.format == 7 && packageName.equals(abrirUrlInfo[0])) {
                    hideAllResults();

                    resultLayout.setVisibility(View.VISIBLE);
                    siteButton.setVisibility(View.VISIBLE);
                    siteButton.setText(result.value);
                    siteButton.setOnClickListener(new QRCodeBrowserClickListener(this, result));

                } else if (result.format == 4) {
                    hideAllResults();
                    resultLayout.setVisibility(View.VISIBLE);
                    telButton.setVisibility(View.VISIBLE);

                    // A value like "tel:555" shows "555"; a value with no colon keeps the whole
                    // value; for "tel:1:2" only "1" remains.
                    String[] telInfo = result.value.split(":");
                    telNumber = result.value;
                    if (telInfo.length > 1)
                        telNumber = telInfo[1];
                    telButton.setText(telNumber);

                    telButton.setOnClickListener(new QRCodePhoneClickListener(this));
                } else if (result.format == 2) {
                    hideAllResults();

                    resultLayout.setVisibility(View.VISIBLE);
                    emailButton.setVisibility(View.VISIBLE);

                    // Same rule as the phone branch: the text between the first and second colon,
                    // or the whole value when there is no colon.
                    String[] emailInfo = result.value.split(":");
                    emailAddress = result.value;
                    if (emailInfo.length > 1)
                        emailAddress = emailInfo[1];

                    emailButton.setText(emailAddress);

                    emailButton.setOnClickListener(new QRCodeEmailClickListener(this));
                } else if (result.format == 6) {
                    hideAllResults();
                    resultLayout.setVisibility(View.VISIBLE);
                    smsButton.setVisibility(View.VISIBLE);
                    smsButton.setText(result.value);
                    // Uses QRCodeSmsClickListener2 and shows the raw value, unlike the format 7
                    // SMS branch, which shows only the number.
                    smsButton.setOnClickListener(new QRCodeSmsClickListener2(this, result));
                } else if (result.format == 8) {
                    hideAllResults();
                    resultLayout.setVisibility(View.VISIBLE);
                    siteButton.setVisibility(View.VISIBLE);
                    siteButton.setText(result.value);
                    siteButton.setOnClickListener(new QRCodeUrlClickListener(this, result));
                } else {
                    //Exibe os dados originais na tela padrão
                    hideAllResults();
                    // Any other format, or a format 7 value that matches neither prefix, is shown
                    // as plain text.
                    defaultResult.setVisibility(View.VISIBLE);
                    defaultResult.setText(result.value);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_qr_code));
    }
}
