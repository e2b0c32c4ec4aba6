package br.com.ralratro.zenvanex;

import android.view.View;

/**
 * Switches the QrcodeActivity view from the QR code layout to the photo layout and starts capture.
 */
public final class QrcodeOptionClickListener implements View.OnClickListener {
    public final QrcodeActivity.Controle controle;

    public QrcodeOptionClickListener(QrcodeActivity.Controle controle) {
        this.controle = controle;
    }

    @Override
    public final void onClick(View v) {
        controle.activity.layoutFoto.setVisibility(View.VISIBLE);
        controle.activity.layoutQrCode.setVisibility(View.GONE);
        controle.activity.iniciarCaptura();
    }
}
