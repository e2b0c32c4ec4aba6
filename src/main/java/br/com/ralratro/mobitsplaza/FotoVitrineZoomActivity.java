/*
 * Shows one photo in a zoomable WebView. onCreate reads the photo path from the intent, loads an
 * HTML template from the app assets, puts the image source into it and loads the result. The path
 * is taken as relative to the app base URL when the "eh da internet" extra is true or missing, and
 * as an asset path otherwise. A page-finished callback hides the progress view, and an inflate
 * error whose message mentions XML shows a dialog that closes the screen. onDestroy releases the
 * WebView about a second after the activity is destroyed.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.HttpTask;
import app.ui.NavigationActivity;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.io.InputStream;

public class FotoVitrineZoomActivity extends NavigationActivity {

    /**
     * Kept as a field so onDestroy can reach it. It stays null when onCreate returns early or
     * inflation fails, which is why onDestroy checks it.
     */
    public WebView webView;

    /**
     * The lint warning is suppressed because the method turns JavaScript on for the loaded page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.foto_simples_com_zoom);
            Intent intent = getIntent();
            // With no intent the screen keeps the bare layout open. A missing photo path instead
            // finishes the activity.
            if (intent == null) {
                return;
            }

            String srcImagem = intent.getStringExtra("urlFoto");
            // Defaults to true, so callers that leave out the flag get a network URL.
            boolean ehDaInternet = intent.getBooleanExtra("eh da internet", true);
            if (srcImagem == null) {
                finish();
                return;
            }

            // Stays empty if the template can't be read or filled, so the WebView then loads a
            // blank page.
            String html = "";

            try {
                // The template is read into a buffer sized by available() and decoded with the
                // platform default charset.
                InputStream is = getAssets().open("foto_vitrine.html");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String template = new String(buffer);

                if (ehDaInternet) {
                    int codigoSucesso = HttpTask.SUCCESS_CODE;
                    // "$srcImg" in the template becomes the base URL followed by the relative
                    // path, e.g. "fotos/1.jpg" is appended to RalratroApp.getBaseUrl().
                    html = template.replace("$srcImg", RalratroApp.getBaseUrl() + srcImagem);
                } else {
                    html = template.replace("$srcImg", "file:///android_asset/" + srcImagem);
                }
            } catch (Exception e) {
                Log.e(FotoVitrineZoomActivity.class.getName(), getResources().getString(R.string.erro_asset_html_foto_zoom));
                e.printStackTrace();
            }

            webView = (WebView)findViewById(R.id.webview_simples_zoom);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // The base URL is empty because the image source in the html already carries its own
            // prefix. The encoding passed is the one just set, utf-8.
            webView.loadDataWithBaseURL("", html, "text/html", webView.getSettings().getDefaultTextEncodingName(), null);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Pinch zoom stays available through the built-in controls, while their on-screen
            // buttons are hidden.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Wide viewport together with overview mode opens the page zoomed out, so its content
            // fits the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageFinished(WebView view, String url) {
                    // The progress view stays visible until the first page load finishes.
                    View progressBar = findViewById(R.id.foto_vitrine_zoom_progress);
                    progressBar.setVisibility(View.GONE);

                    super.onPageFinished(view, url);
                }
            });
        } catch (InflateException inflateException) {
            if(inflateException.getMessage() != null && inflateException.getMessage().contains("XML")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.erro);
                // The dialog can't be cancelled, so its button, which also finishes the activity,
                // is the only way out.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.erro_webview));
                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            // A Handler on the current thread's looper defers destroy() by 1000 ms, so the WebView
            // outlives the activity by about a second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    webView.destroy();
                }
            }, 1000L);
        }
    }
}
