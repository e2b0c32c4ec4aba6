/*
 * Handles the QR code screen's SMS button. After logging the event it checks the SIM state and,
 * when sending looks possible, opens a messaging app addressed to the scanned value. If the SIM
 * state rules it out, or no app takes the intent, a Snackbar on qrcode_layout reports that the
 * message cannot be sent.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import app.parcel.ParcelItem;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

/**
 * Listener do click no botão "SMS" da tela QRCodeActivity
 */
public final class QRCodeSmsClickListener2 implements View.OnClickListener {

    public final QRCodeActivity qrCodeActivity;
    /**
     * The scan result whose value becomes the SMS recipient.
     */
    public final ParcelItem contactInfo;

    /**
     * Construtor da classe
     *
     * @param qrCodeActivity activity
     * @param contactInfo    resultado do scan do qr-code
     */
    public QRCodeSmsClickListener2(QRCodeActivity qrCodeActivity, ParcelItem contactInfo) {
        this.qrCodeActivity = qrCodeActivity;
        this.contactInfo = contactInfo;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_qr_code)));
        bundle.putString("aplicativo", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_sms)));
        qrCodeActivity.analytics.logEvent("abrir_aplicativo", bundle);

        try {
            TelephonyManager tm = (TelephonyManager) qrCodeActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // UNKNOWN is accepted as well as READY, so a device that cannot report its SIM state
            // still tries to send. Any other state, such as absent or locked, shows the
            // cannot-send message.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with an sms: URI opens a messaging app with the scanned value as
                // the recipient.
                i.setData(Uri.parse("sms:" + contactInfo.value));
                qrCodeActivity.startActivity(i);
            } else {
                Snackbar.make(qrCodeActivity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Snackbar.make(qrCodeActivity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();
        }
    }
}
