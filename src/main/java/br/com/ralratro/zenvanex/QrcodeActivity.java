/*
 * Shows the QR code image for one promotion, loaded over the network with Picasso into a square
 * box three quarters of the screen wide. onCreate sizes the layouts, reads the promotion from the
 * intent or from saved state, sets up the toolbar and calls loadQrcode. That method requests the
 * image with a size parameter and switches between the loading, image and error views; tapping the
 * error view retries.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Promocao;

import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.zenvanex.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QrcodeActivity extends AnalyticsActivity {

    public LinearLayout qrcodeLayout, carregandoQrcodeLayout, erroQrcodeLayout;
    public ImageView qrcodeImage;
    public TextViewCustomFont tituloTextView;
    public TextViewCustomFont subtituloTextView;
    public TextViewCustomFont rodapeTextView;

    /**
     * Must be non-null by the time loadQrcode runs, since that method reads its fields directly.
     */
    public Promocao promocao;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode_promo);

        rodapeTextView = findViewById(R.id.textoRodape);
        tituloTextView = findViewById(R.id.tituloQrCode);
        subtituloTextView = findViewById(R.id.subtituloQrCode);
        qrcodeImage = (ImageView) findViewById(R.id.imagemQrCode);
        erroQrcodeLayout = (LinearLayout) findViewById(R.id.erroQrcodeLayout);
        qrcodeLayout = (LinearLayout) findViewById(R.id.qrcodeLayout);
        carregandoQrcodeLayout = (LinearLayout) findViewById(R.id.carregandoQrcdeLayout);

        // Define largura/altura do QR Code
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ViewGroup.LayoutParams params = qrcodeLayout.getLayoutParams();
        // Multiplying before dividing keeps integer math from reducing 3/4 to 0: a 1080-pixel-wide
        // display gives 1080*3/4 = 810 for both sides, so the box is square.
        params.width = display.getWidth() * 3/4;
        params.height = display.getWidth() * 3/4;
        qrcodeLayout.setLayoutParams(params);

        // E redimensiona o rodapé para o mesmo tamanho do QR Code
        params = rodapeTextView.getLayoutParams();
        // The footer gets the same width as the QR code box.
        params.width = display.getWidth() * 3/4;
        rodapeTextView.setLayoutParams(params);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (getIntent() != null) {
            this.promocao = getIntent().getParcelableExtra("promocao");

            // Se restaurou após perder processo
            if (savedInstanceState != null) {
                // When the activity is recreated, the saved promotion replaces the intent extra.
                this.promocao = savedInstanceState.getParcelable("promocao");
            }

            if (promocao != null) {
                toolbar.setTitle(promocao.nome);
            }
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            loadQrcode();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved here so onCreate can restore it after the process is recreated.
        outState.putParcelable("promocao", this.promocao);

        super.onSaveInstanceState(outState);
    }

    public void loadQrcode() {
        // The requested size is the box height minus 16; with the 810 example the URL ends in
        // &size=794. The size is appended with an ampersand, so urlQrcode must already carry a
        // query string.
        String url = promocao.urlQrcode + "&size=" + (qrcodeLayout.getLayoutParams().height - 16);

        erroQrcodeLayout.setVisibility(View.GONE);
        this.tituloTextView.setText(promocao.nome);
        this.subtituloTextView.setVisibility(View.VISIBLE);
        this.subtituloTextView.setText(promocao.subtitulo);
        // A null subtitle hides the view, after its text was set.
        if (promocao.subtitulo == null)
            this.subtituloTextView.setVisibility(View.GONE);

        Picasso imageLoader = Picasso.get();
        // The callback swaps the loading view for the image on success, or for the error view on
        // failure.
        imageLoader.load(url).into(qrcodeImage, new Callback() {
            @Override
            public void onSuccess() {
                qrcodeImage.setVisibility(View.VISIBLE);
                carregandoQrcodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                erroQrcodeLayout.setVisibility(View.VISIBLE);
                qrcodeImage.setVisibility(View.GONE);
                carregandoQrcodeLayout.setVisibility(View.GONE);
                // Tapping the error view calls loadQrcode again, which hides the error view first
                // and requests the same URL.
                erroQrcodeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadQrcode();
                    }
                });
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_qrcode));
    }
}
