package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.parcel.ParcelItem;

/**
 * Base of the parking ticket lookups (Linkc, NEPOS). It opens the barcode reader and hands a
 * scanned ticket to pagarTicketLeitor() through codBarraString.
 */
public abstract class EstacionamentoFragment extends RalratroPlazaFragment {

	/** Request code of the barcode reader. */
	public static final int LEITOR_CODIGO_BARRAS = 1001;

	/** Ticket read by the camera, or null when the user typed it. */
	public String codBarraString;

	/**
	 * Looks up the ticket held in codBarraString, after a scan.
	 */
	public abstract void pagarTicketLeitor();

	/**
	 * Opens the barcode reader for the given barcode formats (ML Kit format bits). The result
	 * arrives in onActivityResult.
	 */
	public void escanearCodigoBarras(int formatoBarras) {
		Intent intent = new Intent(requireContext(), BarcodeActivity.class);
		intent.putExtra("BarcodeFormat", formatoBarras);
		intent.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_barcode));
		startActivityForResult(intent, LEITOR_CODIGO_BARRAS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reader answers with result code 0 and the "Barcode" extra, as for the other callers
		// of BarcodeActivity.
		if (requestCode == LEITOR_CODIGO_BARRAS && resultCode == Activity.RESULT_CANCELED && data != null) {
			ParcelItem resultado = data.getParcelableExtra("Barcode");
			if (resultado != null) {
				codBarraString = resultado.rawValue;
				pagarTicketLeitor();
			}
		}
	}

	/**
	 * Forgets the scanned ticket; subclasses also clear their fields.
	 */
	public void limparCampos() {
		codBarraString = null;
	}
}
