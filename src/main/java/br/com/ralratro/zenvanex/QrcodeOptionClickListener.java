package br.com.ralratro.zenvanex;

import android.view.View;

/**
 * Switches TipoEnvioNotasActivity from the QR code reading to the photo of the receipt and starts
 * the capture.
 */
public final class QrcodeOptionClickListener implements View.OnClickListener {
    public final TipoEnvioNotasActivity activity;

    public QrcodeOptionClickListener(TipoEnvioNotasActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.modo = 1;
        activity.iniciarCaptura();
    }
}
