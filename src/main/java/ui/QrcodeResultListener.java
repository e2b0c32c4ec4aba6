package ui;

import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;

import scanner.ScannerBuilder;

/**
 * Takes the receipt QR code read for TipoEnvioNotasActivity: keeps it, asks the seller's name when
 * the promotion wants it, and sends the receipt url. Leaving the reader closes the screen when the
 * promotion only accepts QR codes (there is no choice to go back to).
 */
public class QrcodeResultListener implements ScannerBuilder.Listener {

    public final TipoEnvioNotasActivity activity;

    public QrcodeResultListener(TipoEnvioNotasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQrcodeLido(String conteudo) {
        activity.conteudoQrCode = conteudo;
        if (activity.promocao.perguntaVendedor) {
            activity.perguntarNomeVendedor(0);
        } else {
            activity.enviarQrCode();
        }
    }

    @Override
    public void onLeituraCancelada() {
        if (activity.promocao.tipoEnvio != 1) {
            activity.finish();
        }
    }
}
