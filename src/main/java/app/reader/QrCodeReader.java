package app.reader;

import android.content.Context;
import android.content.Intent;

import app.settings.LeitorSettings;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

/**
 * Reads the QR code of a purchase receipt (NFC-e) with the NF reader: getInstance(context), set
 * the listener, startReading(key). The reading runs in MBLBarcodeActivity; the code it accepts
 * (after the optional validation of LeitorSettings.validationUrl) goes to the listener once.
 */
public final class QrCodeReader {

    public final Context context;
    public QrCodeReaderListener listener;

    private QrCodeReader(Context context) {
        this.context = context;
    }

    /** A reader that opens the NF reader from this context. */
    public static QrCodeReader getInstance(Context context) {
        return new QrCodeReader(context);
    }

    /**
     * Opens the NF reader. chave is the reader key of the mall's loyalty configuration
     * ("leitor_mobile.key"); the in-app reader reads any QR code and the server checks the
     * receipt, so it needs no key.
     */
    public void startReading(String chave) {
        final LeitorSettings settings = LeitorSettings.getInstance(context);
        settings.listener = new LeitorSettings.Listener() {
            @Override
            public void onBarcodeRead(String code) {
                // one reading, one answer: the settings outlive this reader
                settings.listener = null;
                if (listener != null) {
                    listener.onQrCodeRead(code);
                }
            }
        };
        context.startActivity(new Intent(context, MBLBarcodeActivity.class));
    }
}
