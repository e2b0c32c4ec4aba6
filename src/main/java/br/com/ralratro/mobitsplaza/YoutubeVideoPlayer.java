/*
 * Plays the YouTube video named by the "videoId" intent extra by loading the trailer.html asset
 * into a JavaScript-enabled WebView, with each "$videoId" in the asset replaced by the URL-encoded
 * id. The page loads only when the asset was read and RalratroApp reports a network connection. A
 * missing id, a read failure or no network all lead to a non-cancelable warning dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.listeners.DialogActionListener;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.io.InputStream;
import java.net.URLEncoder;

public class YoutubeVideoPlayer extends NavigationActivity {
	public WebView webView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_trailer);

		webView = (WebView) findViewById(R.id.webview_trailer_youtube);

		webView.getSettings().setJavaScriptEnabled(true);

		// Overview mode with a wide viewport scales the page to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setUseWideViewPort(true);

		webView.setBackgroundColor(Color.BLACK);

		Intent intent = this.getIntent();
		if (intent != null && intent.getStringExtra("videoId") != null) {
			String videoId = intent.getStringExtra("videoId");
			String rawContent = null;

			try {
				InputStream fis = getAssets().open("trailer.html");
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				fis.close();
				rawContent = new String(buffer);
				// The id is URL-encoded as UTF-8 before it replaces the placeholder in the page.
				rawContent = rawContent.replace("$videoId", URLEncoder.encode(videoId, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading or encoding leaves rawContent null, which routes to
				// the dialog.
				rawContent = null;
			}

			if(rawContent != null && RalratroApp.isNetworkConnected()) {
		        // Loading with the YouTube base URL gives the page that origin. The return skips
		        // the error dialog.
		        webView.loadDataWithBaseURL("https://www.youtube.com", rawContent, "text/html", "UTF-8", null);
		        return;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setTitle(getString(R.string.aviso));
		builder.setMessage(getString(R.string.erro_youtube_player));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogActionListener(9, this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
