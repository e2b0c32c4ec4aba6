package app.reader;

/**
 * Told of the text of the QR code the NF reader (QrCodeReader) accepted.
 */
public interface QrCodeReaderListener {

    void onQrCodeRead(String conteudo);
}
