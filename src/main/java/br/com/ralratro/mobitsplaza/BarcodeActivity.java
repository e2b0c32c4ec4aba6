/*
 * Full-screen barcode scanner built on CameraX and ML Kit. onCreate sizes a square guide frame
 * with four shaded margins, reads the wanted format and an optional help message from the intent,
 * requests camera permission with code 2 if needed, and starts obtaining the camera provider.
 * onResume waits on that provider and, if a back camera exists, builds the CameraSource once with
 * a ScanDetector that reports to a BarcodeResultListener, then starts it. onPause stops it and
 * onDestroy releases it. A denied permission or a missing camera shows a dialog whose button is
 * handled by DialogActionListener.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.view.PreviewView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import java.util.concurrent.ExecutionException;

import callbacks.BarcodeResultListener;
import camera.CameraConfig;
import camera.CameraSource;
import camera.ScanDetector;
import app.parking.ui.DialogActionListener;

public final class BarcodeActivity extends AppCompatActivity {

    /**
     * Used when the intent carries no BarcodeFormat extra; the value goes unchanged to
     * BarcodeScannerOptions.setBarcodeFormats.
     */
    public static final int DEFAULT_FORMAT = 0;

    public PreviewView previewView;

    public ImageView guideView;

    public ImageView cornerPoint1, cornerPoint2, cornerPoint3, cornerPoint4;

    public float unusedFloat1, unusedFloat2, unusedFloat3, unusedFloat4;

    public CameraSource cameraController;

    /**
     * Requested in onCreate and read with a blocking get() in onResume.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    public int barcodeFormat;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.barcode_leitor);

        previewView = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.preview);
        guideView = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.delimitador);

        cornerPoint1 = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.pontoRectBracode1);
        cornerPoint2 = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.pontoRectBracode2);
        cornerPoint3 = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.pontoRectBracode3);
        cornerPoint4 = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.pontoRectBracode4);

        // Sizes the overlay for the current orientation before the camera starts;
        // onConfigurationChanged calls it again whenever a configuration change reaches the
        // activity.
        updateGuideLayout(getResources().getConfiguration().orientation);

        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", DEFAULT_FORMAT);
        String mensagem = getIntent().getStringExtra("BarcodeMessage");

        // The help panel is made visible only when a message is supplied; otherwise it keeps the
        // visibility set in its layout.
        if (mensagem != null) {
            findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.mensagemTextView)).setText(mensagem);
        }

        // onCreate continues without waiting for an answer; the answer arrives in
        // onRequestPermissionsResult under request code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, 2);
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGuideLayout(newConfig.orientation);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Only an explicit denial shows the dialog. An empty result array, which Android
            // delivers when the request is interrupted, is ignored.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.sem_permissao_camera);
                alertDialog.setPositiveButton(R.string.ok, new DialogActionListener(2, this));
                alertDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onResume() {
        super.onResume();

        boolean hasCameraAvailable = false;

        try {
            // get() blocks the main thread until the provider future completes. A failure or a
            // null provider leaves hasCameraAvailable false, which leads to the camera-unavailable
            // dialog.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            if (cameraProvider != null) {
                hasCameraAvailable = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCameraAvailable) {
            // The controller is built only on the first resume with a camera and is reused
            // afterwards, because onPause only stops it.
            if (cameraController == null) {
                BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
                Context applicationContext = getApplicationContext();
                BarcodeResultListener resultListener = new BarcodeResultListener(this, 1);
                // checkNotNull throws if the context is null. The next two lines use its
                // application context when that is non-null, and fall back to the context itself
                // otherwise.
                Preconditions.checkNotNull(applicationContext, "Context must be non-null.");
                Context appContext = applicationContext.getApplicationContext();
                Context context = appContext != null ? appContext : applicationContext;
                CameraConfig config = new CameraConfig(context, new ScanDetector(scanner, resultListener), 1);
                cameraController = new CameraSource(config, previewView);
            }

            cameraController.start();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.erro_camera_nao_disponivel);
            alertDialog.setPositiveButton(R.string.ok, new DialogActionListener(2, this));
            alertDialog.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // cameraController stays null when no back camera was found, so both teardown steps check
        // for null first.
        if (cameraController != null) {
            cameraController.stop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (cameraController != null) {
            cameraController.release();
        }
    }

    /**
     * Makes the guide a square of four-fifths of the screen width in portrait, or of the height in
     * landscape. Top and bottom shades each take half of the leftover height; left and right
     * shades each take half of the leftover width and match the square's height. For a 1080x1920
     * portrait screen: the square is 864 px, top and bottom are (1920-864)/2 = 528 px, and left
     * and right are (1080-864)/2 = 108 px.
     */
    public final void updateGuideLayout(int orientation) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = getResources().getDisplayMetrics().heightPixels;
        }
        // Integer division happens before the multiplication, so the result is rounded down to a
        // multiple of 4: 1081 / 5 * 4 = 216 * 4 = 864.
        width = width / 5 * 4;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
        params.width = width;
        params.height = width;
        guideView.setLayoutParams(params);
        guideView.bringToFront();

        ImageView top = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.layoutFundoTop);
        ImageView right = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.layoutFundoRight);
        ImageView bottom = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.layoutFundoBottom);
        ImageView left = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.layoutFundoLeft);

        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) top.getLayoutParams();
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topParams.height = (getResources().getDisplayMetrics().heightPixels - width) / 2;
        top.setLayoutParams(topParams);

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.width = (getResources().getDisplayMetrics().widthPixels - width) / 2;
        rightParams.height = width;
        right.setLayoutParams(rightParams);

        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.height = (getResources().getDisplayMetrics().heightPixels - width) / 2;
        bottom.setLayoutParams(bottomParams);

        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.width = (getResources().getDisplayMetrics().widthPixels - width) / 2;
        leftParams.height = width;
        left.setLayoutParams(leftParams);

    }

}
