/*
 * Scans a QR code with the camera and hands it on. onCreate finds the views, limits scanning to QR
 * codes and asks for the camera if needed. onResume builds the camera once and starts it, onPause
 * stops it, and onDestroy releases it and cancels any running check. Scan results reach the
 * activity through ActionCallback, and the three BarcodeValidationTask.Listener methods end the
 * flow: a validated code finishes the activity, while a rejection or a connection error resets the
 * read state so scanning continues.
 */
package br.com.ralratro.mbleitornf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;

import app.callbacks.ActionCallback;
import app.settings.LeitorSettings;
import app.validation.BarcodeValidationTask;
import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import camera.CameraConfig;
import camera.CameraSource;
import camera.ScanDetector;

/**
 * NF reader: reads a QR code inside the on-screen frame (ActionCallback's default branch does the
 * frame test and marks the code with the corner views). The code read goes back as the "Barcode"
 * extra (app.parcel.ParcelItem, result code 0); with LeitorSettings.validationUrl set it is
 * validated first (BarcodeValidationTask) and a rejected code lets the user read another one;
 * without it, LeitorSettings.listener is told at once.
 */
public class MBLBarcodeActivity extends AppCompatActivity implements BarcodeValidationTask.Listener {

    public PreviewView previewView;
    public ImageView delimiterView, cornerView1, cornerView2, cornerView3, cornerView4;
    public View loadingView;
    public CameraSource cameraSource;
    public BarcodeScannerOptions cameraOptions;
    /** The read code's box scaled to the preview. */
    public float boxLeft, boxTop, boxRight, boxBottom;
    /**
     * codeRead and readCode hold the current read; readAgain clears both so another code can be
     * taken.
     */
    public boolean codeRead;
    public String readCode;
    public BarcodeValidationTask validationTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbl_barcode_leitor);
        previewView = findViewById(R.id.preview);
        delimiterView = findViewById(R.id.delimitador);
        cornerView1 = findViewById(R.id.pontoRectBracode1);
        cornerView2 = findViewById(R.id.pontoRectBracode2);
        cornerView3 = findViewById(R.id.pontoRectBracode3);
        cornerView4 = findViewById(R.id.pontoRectBracode4);
        loadingView = findViewById(R.id.mbl_loading);
        // Only QR codes are decoded, so other barcodes in view are not read.
        cameraOptions = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();
        // Without the permission the camera is not built here; onResume builds it once the
        // permission is granted and the activity resumes after the dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    /** Builds the camera: each frame's barcodes go to ActionCallback's reader branch. */
    public void createCameraSource(BarcodeScannerOptions options) {
        ScanDetector detector = new ScanDetector(BarcodeScanning.getClient(options),
                task -> task.addOnSuccessListener(new ActionCallback(0, this)));
        // The camera draws into previewView, so setContentView must have run first.
        cameraSource = new CameraSource(new CameraConfig(getApplicationContext(), detector, 1), previewView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera is built on the first resume with permission and reused afterwards, since
            // onPause only stops it.
            if (cameraSource == null) {
                createCameraSource(cameraOptions);
            }
            cameraSource.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the one sent from onCreate. A denial, or an empty result when the
        // request is interrupted, closes the reader because it cannot scan.
        if (requestCode == 2 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the task's thread if the check is running.
        if (validationTask != null) {
            validationTask.cancel(true);
        }
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onCodeValidated(String code) {
        loadingView.setVisibility(View.GONE);
        LeitorSettings settings = LeitorSettings.getInstance(this);
        // With no listener set, the code is not reported here; the activity still finishes.
        if (settings.listener != null) {
            settings.listener.onBarcodeRead(code);
        }
        finish();
    }

    @Override
    public void onCodeRejected(String code, String message) {
        readAgain(message);
    }

    @Override
    public void onValidationError(String code, MBLErroConexaoException error) {
        // A connection failure takes the same path as a rejection, with the exception's message as
        // the toast text.
        readAgain(error.message);
    }

    /** Shows why the code was not accepted and lets the user read another one. */
    private void readAgain(String message) {
        loadingView.setVisibility(View.GONE);
        // Dropping the task reference and the read state lets the next detected code start a fresh
        // check.
        validationTask = null;
        codeRead = false;
        readCode = null;
        // setResult(int) clears any result data, so leaving now returns RESULT_CANCELED without
        // the rejected code.
        setResult(RESULT_CANCELED);
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
