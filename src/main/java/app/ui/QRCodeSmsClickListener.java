/*
 * Opens an SMS compose screen for the number in a scanned QR code, after logging the tap. The SIM
 * state is checked first. A snackbar on the QR layout reports either a SIM that is not usable or
 * the lack of any app that handles the SMS intent.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.parcel.ParcelItem;

public final class QRCodeSmsClickListener implements View.OnClickListener {

    public final QRCodeActivity activity;
    public final ParcelItem item;

    public QRCodeSmsClickListener(QRCodeActivity qrCodeActivity, ParcelItem barcodeResult) {
        activity = qrCodeActivity;
        item = barcodeResult;
    }

    @Override
    public final void onClick(View view) {
        Bundle b = new Bundle();
        b.putString("categoria", activity.truncate(activity.getString(R.string.ga_qr_code)));
        b.putString("aplicativo", activity.truncate(activity.getString(R.string.ga_sms)));
        activity.analytics.logEvent("abrir_aplicativo", b);
        try {
            final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Only send when the SIM is ready or its state cannot be determined
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY || tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                String mailto = item.value;
                // The number is the second colon-separated part of the scanned text
                String[] temp = mailto.split(":");
                // For the text SMSTO:5550100:hi the split gives three parts and index 1 is
                // 5550100, so anything after a second colon is not used.
                String phone = temp[1];
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + phone));
                activity.startActivity(intent);
            }else{
                Snackbar.make(activity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            // This is reached when startActivity finds no installed app that accepts ACTION_SENDTO
            // with an sms URI.
            Snackbar.make(activity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG).show();

        }
    }
}
