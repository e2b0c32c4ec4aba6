/*
 * When tapped, opens the text of a scanned QR code through the system's view action, after logging
 * an analytics event that marks the mini browser choice.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.parcel.ParcelItem;

public final class QRCodeBrowserClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;
    public final ParcelItem item;

    public QRCodeBrowserClickListener(QRCodeActivity qrCodeActivity, ParcelItem barcodeResult) {
        activity = qrCodeActivity;
        item = barcodeResult;
    }

    @Override
    public final void onClick(View view) {
        Bundle b = new Bundle();
        b.putString("categoria", activity.truncate(activity.getString(R.string.ga_qr_code)));
        b.putString("mini_browser", activity.truncate(activity.getString(R.string.ga_sucesso_sim)));
        activity.analytics.logEvent("abrir_navegador", b);
        // item.value is parsed as a URI as is, with no scheme check, and is handed to whichever
        // app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.value));
        activity.startActivity(intent);
    }
}
