/*
 * Camera screen that scans barcodes of the format given in the "BarcodeFormat" extra, with an
 * optional message and an optional help link. onCreate asks for the camera permission if needed
 * and starts fetching the CameraX provider. onResume waits for that provider, builds a
 * CameraSource once from an ML Kit scanner and a BarcodeResultCallback, then starts it, or shows
 * an error dialog when no back camera is found. onPause stops the source and onDestroy releases
 * it, so one source is reused across resumes. updateLayoutForOrientation sizes a square scan frame
 * and four shading bands around it, both on creation and on each configuration change.
 */
package br.com.ralratro.zenvanex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import camera.ScanDetector;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.camera.core.CameraSelector;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import app.ui.listeners.BarcodeResultCallback;
import app.ui.listeners.PermissionDialogClickListener;
import app.ui.listeners.ViewClickListener;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import camera.CameraConfig;
import camera.CameraSource;

import com.google.mlkit.vision.barcode.BarcodeScanner;

import java.util.concurrent.ExecutionException;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Activity que lê códigos de barras pela câmera.
 */
public final class BarcodeActivity extends AppCompatActivity {

    /**
     * Flag passed to the help-link listener and to both error-dialog listeners.
     */
    public static final int FLAG_NONE = 0;

    /**
     * Read from the intent with a default of 0 and handed unchanged to the scanner options.
     */
    public int barcodeFormat;
    public PreviewView previewView;
    public ImageView delimitadorView, pontoRectBracode1View, pontoRectBracode2View, pontoRectBracode3View, pontoRectBracode4View;
    /**
     * Created on the first resume that finds a camera, then kept; null until then, which the pause
     * and destroy handlers check.
     */
    public CameraSource cameraSource;
    public float startY, startX, touchY, touchX;
    /**
     * Requested in onCreate and read in each onResume.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the frame when the orientation changes while the activity stays alive.
        updateLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_camera);

        previewView = findViewById(R.id.preview);
        delimitadorView = findViewById(R.id.delimitador);
        pontoRectBracode1View = findViewById(R.id.pontoRectBracode1);
        pontoRectBracode2View = findViewById(R.id.pontoRectBracode2);
        pontoRectBracode3View = findViewById(R.id.pontoRectBracode3);
        pontoRectBracode4View = findViewById(R.id.pontoRectBracode4);

        int orientation = getResources().getConfiguration().orientation;
        // Sizes the frame before the first layout, using the current orientation.
        updateLayoutForOrientation(orientation);

        Intent intent = getIntent();
        this.barcodeFormat = intent.getIntExtra("BarcodeFormat", 0);
        String mensagem = intent.getStringExtra("BarcodeMessage");

        if (mensagem != null) {
            TextView mensagemTextView = findViewById(R.id.messagemTextView);
            mensagemTextView.setText(mensagem);
        }

        if (intent.getBooleanExtra("ShowHelp", false)) {
            TextView ajudaTextView = findViewById(R.id.ajudaTextView);
            ajudaTextView.setVisibility(View.VISIBLE);
            ajudaTextView.setOnClickListener(new ViewClickListener(FLAG_NONE, this));
        }

        // Only asks when the permission is missing; the result arrives in
        // onRequestPermissionsResult under request code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the default handling.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array, as when the request is interrupted, shows nothing; only an
        // explicit refusal opens the dialog.
        if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.ep_erro_sem_permissao_camera);
            builder.setPositiveButton(R.string.ep_botao_ok, new PermissionDialogClickListener(this, FLAG_NONE));
            builder.show();
        }
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public final void onResume() {
        super.onResume();

        boolean isCameraLoaded = false;
        try {
            // get() blocks until the provider future completes; any failure is logged and leaves
            // isCameraLoaded false, which leads to the error dialog.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            isCameraLoaded = cameraProvider != null && cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (isCameraLoaded) {
            // Builds the scanner and source only once; later resumes restart the same source.
            if (cameraSource == null) {
                BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build();

                BarcodeScanner impl = BarcodeScanning.getClient(options);

                Context context = this.getApplicationContext();

                BarcodeResultCallback callback = new BarcodeResultCallback(this);

                Preconditions.checkNotNull(context, "Context must be non-null.");

                Context applicationContext = context.getApplicationContext();
                // Falls back to the given context when it reports no application context.
                if (applicationContext == null) {
                    applicationContext = context;
                }

                ScanDetector cameraConfig = new ScanDetector(impl, callback);

                // Ties the scanner and callback to the preview view through a CameraConfig; the
                // final argument of 1 is passed through as is.
                cameraSource = new CameraSource(
                        new CameraConfig(
                                applicationContext,
                                cameraConfig, 1), previewView);
            }

            // Runs on every resume that finds a camera, matching the stop in onPause.
            cameraSource.start();

        } else {
            // Shown when no back camera was found or the provider could not be read.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.ep_erro_camera_nao_disponivel);
            builder.setPositiveButton(R.string.ep_botao_ok, new PermissionDialogClickListener(this, FLAG_NONE));
            builder.show();
        }
    }

    public final void updateLayoutForOrientation(int orientation) {
        // The frame side comes from the width in portrait and from the height in landscape.
        int height = getResources().getDisplayMetrics().widthPixels;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = getResources().getDisplayMetrics().heightPixels;
        }

        // Integer division gives four fifths: a width of 1080 gives 1080 / 5 * 4 = 864.
        height = (height / 5) * 4;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) delimitadorView.getLayoutParams();
        params.width = params.height = height;
        delimitadorView.setLayoutParams(params);
        // Keeps the frame drawn above the preview and the shading bands.
        delimitadorView.bringToFront();

        ImageView layoutFundoTop = findViewById(R.id.layoutFundoTop);
        ImageView layoutFundoRight = findViewById(R.id.layoutFundoRight);
        ImageView layoutFundoBottom = findViewById(R.id.layoutFundoBottom);
        ImageView layoutFundoLeft = findViewById(R.id.layoutFundoLeft);

        params = (RelativeLayout.LayoutParams) layoutFundoTop.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Top and bottom bands fill the vertical space left by the frame: with a height of 1920
        // and a frame of 864, each is (1920 - 864) / 2 = 528.
        params.height = (getResources().getDisplayMetrics().heightPixels - height) / 2;
        layoutFundoTop.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoRight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Side bands fill the horizontal space beside the frame and match its height: with a width
        // of 1080, each is (1080 - 864) / 2 = 108 wide and 864 tall.
        params.width = (getResources().getDisplayMetrics().widthPixels - height) / 2;
        params.height = height;
        layoutFundoRight.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoBottom.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = (getResources().getDisplayMetrics().heightPixels - height) / 2;
        layoutFundoBottom.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoLeft.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = (getResources().getDisplayMetrics().widthPixels - height) / 2;
        params.height = height;
        layoutFundoLeft.setLayoutParams(params);
    }
}
