/*
 * Scans a code with the back camera and returns it to the calling screen. onCreate reads the
 * wanted format and optional hint, asks for the camera permission when it is missing, and starts
 * fetching the CameraX provider. onResume logs the screen, waits for that provider and, when a
 * back camera exists, builds the ML Kit scanner and CameraSource once and starts it. The detector
 * is built around a BarcodeResultCallback that holds this screen, and onBarcodesDetectados returns
 * only the first usable code. onPause stops the source and onDestroy releases it, so the source
 * built once survives pause and resume.
 */
package br.com.ralratro.frameworkestacionamento;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;
import java.util.concurrent.ExecutionException;

import analytics.Analytics;
import app.parking.ui.BarcodeResultCallback;
import app.parking.ui.DialogActionListener;
import barcode.ScanResult;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;
import camera.CameraConfig;
import camera.CameraSource;
import camera.ScanDetector;

/**
 * Camera scanner of the parking framework. Extras: "BarcodeFormat" (ML Kit format bitmask),
 * "BarcodeMessage" (hint shown over the preview), "GAScreenView"/"FBScreenView" (screen names
 * logged), "AutoFocus"/"UseFlash". The first code read closes the screen with result code 0 and
 * the {@link ScanResult} in the "Barcode" extra.
 */
public class BarcodeActivity extends AppCompatActivity {
    /**
     * Surface the CameraSource draws its preview on; it is looked up once in onCreate.
     */
    public PreviewView previewView;
    /**
     * Null until the first onResume that finds a back camera, which is why onPause and onDestroy
     * check it before use.
     */
    public CameraSource cameraController;
    /**
     * Requested in onCreate and resolved in onResume, where get() waits for it.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * ML Kit format bitmask passed to the scanner; it is read only when the scanner is first
     * built.
     */
    public int barcodeFormat;
    /**
     * Becomes true once a code has been returned, so detections that arrive before finish() takes
     * effect cannot set the result or finish again.
     */
    private boolean entregue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_leitor);
        previewView = findViewById(R.id.preview);

        // A missing extra means every format; for example, passing 256 (QR code) limits the
        // scanner to QR codes.
        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", Barcode.FORMAT_ALL_FORMATS);
        String mensagem = getIntent().getStringExtra("BarcodeMessage");
        // The hint panel is made visible only when a message is passed.
        if (mensagem != null) {
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mensagemTextView)).setText(mensagem);
        }

        // Request code 2 is the one matched in onRequestPermissionsResult. onCreate does not wait
        // for the answer and goes on to request the provider.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }
        // getInstance returns a future; the provider is only taken from it in onResume.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a refusal with a non-empty result shows the notice. An empty grantResults array, a
        // grant or any other request code goes to the superclass.
        if (requestCode == 2 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.mb_sem_permissao_camera)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mb_ok, new DialogActionListener(0, this))
                    .show();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        // Both screen names must be present; if only one is given, nothing is logged.
        String telaGa = getIntent().getStringExtra("GAScreenView");
        String telaFb = getIntent().getStringExtra("FBScreenView");
        if (telaGa != null && telaFb != null) {
            Analytics.trackScreen(this, telaGa, telaFb, null, null);
        }

        boolean temCamera = false;
        try {
            // get() blocks until the provider is ready. Any failure to get it, or to query the
            // camera, counts as having no camera.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            temCamera = cameraProvider != null && cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            temCamera = false;
        }
        // Without a usable back camera, the same notice as for a refused permission is shown and
        // no scanner is built.
        if (!temCamera) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.mb_sem_permissao_camera)
                    .setCancelable(false)
                    .setPositiveButton(R.string.mb_ok, new DialogActionListener(0, this))
                    .show();
            return;
        }
        // The source is built only once. Later resumes reuse it, so the scanner keeps the format
        // it was built with.
        if (cameraController == null) {
            BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
            // Scanner results go to a BarcodeResultCallback that holds this screen; the
            // application context keeps the camera setup from holding the activity itself.
            CameraConfig config = new CameraConfig(getApplicationContext(), new ScanDetector(scanner, new BarcodeResultCallback(this)), 1);
            cameraController = new CameraSource(config, previewView);
        }
        // Called on every resume, paired with stop() in onPause.
        cameraController.start();
    }

    /** Hands the first code read back to the caller. */
    public void onBarcodesDetectados(List<Barcode> barcodes) {
        // Only the first element is examined. If its raw value is null, the whole list is ignored,
        // even when later codes have values.
        if (entregue || barcodes == null || barcodes.isEmpty() || barcodes.get(0).getRawValue() == null) {
            return;
        }
        entregue = true;
        Barcode barcode = barcodes.get(0);
        Intent resultado = new Intent();
        resultado.putExtra("Barcode", new ScanResult(barcode.getRawValue(), barcode.getFormat()));
        // RESULT_CANCELED equals 0, the code callers receive together with the ScanResult, so a
        // caller reads the "Barcode" extra rather than testing for RESULT_OK.
        setResult(Activity.RESULT_CANCELED, resultado);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraController != null) {
            // Stops the source while the screen is not in front. onResume starts it again.
            cameraController.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            // The source is released only if it was built, which needs a back camera to have been
            // found.
            cameraController.release();
        }
    }
}
