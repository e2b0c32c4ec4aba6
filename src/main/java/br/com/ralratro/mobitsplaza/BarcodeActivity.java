package br.com.ralratro.mobitsplaza;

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

import androidx.appcompat.widget.z_2;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.view.PreviewView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import java.util.concurrent.ExecutionException;

import k7.n_2;

import app.camera.view.l_2;

import analytics.AnalyticsTracker;
import callbacks.BarcodeResultListener;
import camera.CameraConfig;
import camera.CameraSource;
import app.parking.ui.DialogActionListener;

/**
 * Camera barcode reader with a square guide framed by four dark masks.
 */
public final class BarcodeActivity extends androidx.appcompat.app.e_2 {

    public static final int DEFAULT_FORMAT = 0;

    public PreviewView previewView;

    public ImageView guideView;

    public ImageView cornerPoint1, cornerPoint2, cornerPoint3, cornerPoint4;

    public float unusedFloat1, unusedFloat2, unusedFloat3, unusedFloat4;

    public CameraSource cameraController;

    public b0.b_2 cameraProviderFuture;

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

        updateGuideLayout(getResources().getConfiguration().orientation);

        // Falls back to DEFAULT_FORMAT (0) when the caller passes no format.
        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", DEFAULT_FORMAT);
        String mensagem = getIntent().getStringExtra("BarcodeMessage");

        // The help panel is shown only when the caller supplies a message.
        if (mensagem != null) {
            findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.mensagemTextView)).setText(mensagem);
        }

        // Request code 2 must match onRequestPermissionsResult. onCreate carries on regardless;
        // onResume decides whether the camera can be used.
        if (u0.a_2.a(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            t0.a_2.b(2, this, new String[]{ Manifest.permission.CAMERA });
        }

        cameraProviderFuture = androidx.camera.lifecycle.c_2.b(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGuideLayout(newConfig.orientation);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty grantResults (an interrupted request) shows nothing.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                androidx.appcompat.app.d_2.a_2 alertDialog = new androidx.appcompat.app.d_2.a_2(this);
                alertDialog.c(R.string.sem_permissao_camera);
                alertDialog.h(R.string.ok, new DialogActionListener(2, this));
                alertDialog.l();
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

        // Any failure to get the provider or query the camera is logged and treated as no camera
        // available.
        try {
            androidx.camera.lifecycle.c_2 cameraProvider = (androidx.camera.lifecycle.c_2) cameraProviderFuture.get();
            if (cameraProvider != null) {
                hasCameraAvailable = cameraProvider.c(l_2.b);
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCameraAvailable) {
            // The controller is built once and reused: onPause stops it, onResume starts it again,
            // and it is released only in onDestroy.
            if (cameraController == null) {
                BarcodeScannerImpl scanner = AnalyticsTracker.createBarcodeScanner(new wb.b_2(barcodeFormat));
                Context applicationContext = getApplicationContext();
                BarcodeResultListener resultListener = new BarcodeResultListener(this, 1);
                n_2.k(applicationContext, "Context must be non-null.");
                Context appContext = applicationContext.getApplicationContext();
                // Falls back to the passed context when the application context is null.
                Context context = appContext != null ? appContext : applicationContext;
                CameraConfig config = new CameraConfig(context, new z_2(scanner, resultListener), 1);
                cameraController = new CameraSource(config, previewView);
            }

            cameraController.start();
        } else {
            // The user gets this dialog on every resume while no camera is found.
            androidx.appcompat.app.d_2.a_2 alertDialog = new androidx.appcompat.app.d_2.a_2(this);
            alertDialog.c(R.string.erro_camera_nao_disponivel);
            alertDialog.h(R.string.ok, new DialogActionListener(2, this));
            alertDialog.l();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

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
     * Sizes the square guide to 4/5 of the screen width (portrait) or height (landscape), then
     * sizes the masks to fill the space around it. Example: 1080x1920 portrait gives a side of
     * 864, top and bottom masks (1920-864)/2 = 528 tall, and side masks (1080-864)/2 = 108 wide.
     */
    public final void updateGuideLayout(int orientation) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the height is the shorter side, which keeps the square on screen.
            width = getResources().getDisplayMetrics().heightPixels;
        }
        // Dividing first rounds down. Example: 1079 / 5 * 4 = 215 * 4 = 860.
        width = width / 5 * 4;

        // The guide and the masks must sit in a RelativeLayout, otherwise these casts throw.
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
        // Side masks are as tall as the square and vertically centred, so together with the top
        // and bottom masks they frame the guide exactly.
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
