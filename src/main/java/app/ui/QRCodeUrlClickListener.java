package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.parcel.ParcelItem;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Listener do click no botão "Mini Browser" da tela QRCodeActivity
 */
public final class QRCodeUrlClickListener implements View.OnClickListener {
    public final QRCodeActivity qrCodeActivity;
    public final ParcelItem contactInfo;

    /**
     * Construtor da classe
     *
     * @param qrCodeActivity activity
     * @param contactInfo    resultado do scan do qr-code
     */
    public QRCodeUrlClickListener(QRCodeActivity qrCodeActivity, ParcelItem contactInfo) {
        this.qrCodeActivity = qrCodeActivity;
        this.contactInfo = contactInfo;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_qr_code)));
        bundle.putString("mini_browser", qrCodeActivity.truncate(qrCodeActivity.getString(R.string.ga_sucesso_sim)));
        qrCodeActivity.analytics.logEvent("abrir_navegador", bundle);

        String finaluri = "";
        // Values that already carry the viewer prefix are kept as they are, so the prefix is never
        // added twice.
        if(contactInfo.value.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
            finaluri = contactInfo.value;
        } else {
            String extension = "";

            String tempUri = contactInfo.value.toLowerCase();
            // The extension is whatever follows the last dot of the lowercased value. "Menu.PDF"
            // gives "pdf" and is wrapped with its original case, while "a.pdf?x=1" gives "pdf?x=1"
            // and is left unwrapped. A dot at index 0 yields no extension.
            int i = tempUri.lastIndexOf('.');
            if (i > 0) {
                extension = tempUri.substring(i+1);
            }

            if(extension.equals("pdf")){
                finaluri = "http://docs.google.com/gview?embedded=true&url=" + contactInfo.value;
            } else {
                finaluri = contactInfo.value;
            }
        }

        if(finaluri.toLowerCase().startsWith("www")){
            finaluri = "http://" + finaluri;
        }

        if (!finaluri.toLowerCase().startsWith("http://") && !finaluri.toLowerCase().startsWith("https://")){
            finaluri = "http://" + finaluri;
        }

        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(
                finaluri));
        qrCodeActivity.startActivity(intent);
    }
}
