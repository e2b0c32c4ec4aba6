package scanner;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;

import app.parcel.ParcelItem;
import ui.QrcodeResultListener;

/**
 * Reads the QR code of a receipt for the promotions module: criar(activity), set the listener,
 * iniciar(chave). The reading runs in the module's BarcodeActivity (QR codes only); its result
 * comes back to a small fragment added to the calling activity, which hands the code read to the
 * listener, or tells it the reading was left without a code.
 */
public class ScannerBuilder {

    /** Request code of the reader screen; the fragment has its own request codes. */
    public static final int REQUEST_CODE = 1;
    /** ML Kit's Barcode.FORMAT_QR_CODE. */
    public static final int FORMAT_QR_CODE = 256;
    public static final String TAG = "scanner.ScannerBuilder";

    public interface Listener {
        void onQrcodeLido(String conteudo);

        void onLeituraCancelada();
    }

    public final FragmentActivity activity;
    public Listener listener;

    public ScannerBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ScannerBuilder criar(Activity activity) {
        return new ScannerBuilder((FragmentActivity) activity);
    }

    /**
     * Opens the reader. chave is the promotion's reader key ("leitor_mobile.key"); the in-app
     * reader reads any QR code and the server checks the receipt, so it needs no key.
     */
    public void iniciar(String chave) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        LeituraFragment fragment = (LeituraFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new LeituraFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.listener = listener;

        Intent intent = new Intent(activity, BarcodeActivity.class);
        intent.putExtra("BarcodeFormat", FORMAT_QR_CODE);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Receives the reader's result: "Barcode" (ParcelItem) when a code was read. */
    public static class LeituraFragment extends Fragment {

        public Listener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // a fragment restored with its recreated screen hands the result to that screen
            if (listener == null && getActivity() instanceof TipoEnvioNotasActivity) {
                listener = new QrcodeResultListener((TipoEnvioNotasActivity) getActivity());
            }
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            ParcelItem barcode = data == null ? null : (ParcelItem) data.getParcelableExtra("Barcode");
            if (barcode != null && barcode.rawValue != null) {
                listener.onQrcodeLido(barcode.rawValue);
            } else {
                listener.onLeituraCancelada();
            }
        }
    }
}
