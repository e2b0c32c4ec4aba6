/*
 * Handles the QR code screen's e-mail button. It logs an "abrir_aplicativo" event, then opens a
 * chooser for a plain-text ACTION_SEND intent addressed to the activity's emailAddress. Any
 * exception while building or starting the intent shows an error Snackbar instead.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

/**
 * Listener do click no botão "E-mail" da tela QRCodeActivity
 */
public final class QRCodeEmailClickListener implements View.OnClickListener {

    public final QRCodeActivity qrCodeActivity;

    /**
     * Construtor da classe
     *
     * @param qrCodeActivity activity
     */
    public QRCodeEmailClickListener(QRCodeActivity qrCodeActivity) {
        this.qrCodeActivity = qrCodeActivity;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_qr_code)));
        bundle.putString("aplicativo", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_email)));
        qrCodeActivity.analytics.logEvent("abrir_aplicativo", bundle);

        String uri = qrCodeActivity.emailAddress;
        try {
            final Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            // EXTRA_EMAIL expects a String array, so the single address is wrapped in one. The
            // same address is used as the chooser title.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{uri});
            qrCodeActivity.startActivity(Intent.createChooser(email, uri));
        } catch (Exception e) {
            Snackbar.make(qrCodeActivity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_email, Snackbar.LENGTH_LONG).show();
        }
    }
}
