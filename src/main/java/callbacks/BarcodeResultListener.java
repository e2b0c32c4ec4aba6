package callbacks;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import app.parcel.ParcelItem;
import camera.ResultCallback;

/**
 * Gets the detection task of every analysed camera frame of the app's BarcodeActivity. In mode 1
 * the first barcode read is returned to the caller as the "Barcode" extra (a ParcelItem) with
 * result code CommonStatusCodes.SUCCESS, and the reader closes.
 */
public final class BarcodeResultListener implements ResultCallback<List<Barcode>> {
	public static final int MODO_RETORNAR_PRIMEIRO = 1;

	public final Activity activity;
	public final int modo;
	public boolean entregue;

	public BarcodeResultListener(Activity activity, int modo) {
		this.activity = activity;
		this.modo = modo;
	}

	@Override
	public void onResult(Task<List<Barcode>> task) {
		task.addOnSuccessListener(barcodes -> {
			// Frames keep arriving while the activity closes; only the first read is delivered.
			if (entregue || modo != MODO_RETORNAR_PRIMEIRO || barcodes == null || barcodes.isEmpty()) {
				return;
			}
			Barcode barcode = barcodes.get(0);
			if (barcode.getRawValue() == null) {
				return;
			}
			entregue = true;
			Intent data = new Intent();
			data.putExtra("Barcode", new ParcelItem(barcode.getRawValue(), barcode.getValueType(), barcode.getDisplayValue()));
			activity.setResult(CommonStatusCodes.SUCCESS, data);
			activity.finish();
		});
	}
}
