/*
 * When tapped, dials the phone number held by the QR code screen, after logging that the code
 * opened the phone app.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class QRCodePhoneClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;

    public QRCodePhoneClickListener(QRCodeActivity qrCodeActivity) {
        activity = qrCodeActivity;
    }

    @Override
    public final void onClick(View view) {
        Bundle b = new Bundle();
        b.putString("categoria", activity.truncate(activity.getString(R.string.ga_qr_code)));
        b.putString("aplicativo", activity.truncate(activity.getString(R.string.ga_telefone)));
        activity.analytics.logEvent("abrir_aplicativo", b);
        // The number is read from the activity when the tap happens, not captured at construction,
        // so a later change to telNumber is used.
        String phone = activity.telNumber;
        activity.helper.dialPhone(phone);
    }
}
