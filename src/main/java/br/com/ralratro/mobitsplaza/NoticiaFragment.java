/*
 * Shows a news item: its title, its date and an HTML body built from the "noticia.html" asset with
 * "$corpo" replaced by the item's body, rendered in a WebView. onCreate opens a progress dialog
 * and starts a thread that shortens the item's URL. The dialog is closed only once both the
 * shortening and the WebView page load have finished, because both paths call
 * decidirSeDispensaCarregando. Sharing uses the short URL, or the original URL if shortening
 * failed or has not finished. Links tapped inside the page open in an external app. Lifecycle
 * events go to the host activity through NoticiaListener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.NewsItem;

import java.io.InputStream;

import analytics.AnalyticsTracker;
import shortener.UrlShortener;

public class NoticiaFragment extends RalratroPlazaFragment {

    public WebView webView;
    /**
     * Both this flag and fimLoadingWebview must be true before the progress dialog is dismissed.
     */
    private boolean fimLoadingEncurtador;
    public boolean fimLoadingWebview;
    public Thread bitlyService;
    public NewsItem noticia;
    private ProgressDialog carregando;
    private NoticiaListener mListener;
    private boolean foiParaBackground;
    /**
     * Starts as the original URL. The worker thread overwrites it, and the share action reads it
     * on the UI thread.
     */
    private String shortUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticia = getArguments().getParcelable("noticia");
        getArguments().getInt("posicao", -1);
        foiParaBackground = false;
        // The dialog is indeterminate and can be cancelled with back, which lets the user close it
        // before both loads finish.
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.carregando), true);
        carregando.setCancelable(true);
        fimLoadingWebview = false;
        fimLoadingEncurtador = false;
        encurtarUrl();
    }

    private void encurtarUrl() {
        shortUrl = noticia.url;
        bitlyService = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Sets the shared static service before each shortening.
                    UrlShortener.service = UrlShortener.Service.BITLY;
                    UrlShortener shortener = new UrlShortener();
                    shortUrl = shortener.shorten(noticia.url);
                } catch (Exception e) {
                    shortUrl = noticia.url;
                }
                fimLoadingEncurtador = true;
                // UI work is posted only while the fragment is attached, since getActivity would
                // otherwise have no activity to run on.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            decidirSeDispensaCarregando();
                            mListener.onConteudoPronto();
                        }
                    });
                }
            }
        });
        bitlyService.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return preencherTelaComNoticia(inflater.inflate(R.layout.noticia_frag, container, false));
        } catch (InflateException inflateEx) {
            // Every inflate error returns no view. Only errors whose message mentions "XML" also
            // show a dialog whose OK button closes the activity.
            if (inflateEx.getMessage() != null && inflateEx.getMessage().contains("XML")) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireActivity());
                alertBuilder.setTitle(R.string.erro);
                alertBuilder.setCancelable(false);
                String message;
                message = getString(R.string.erro_webview);
                alertBuilder.setMessage(message);
                alertBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requireActivity().finish();
                    }
                });
                alertBuilder.show();
            }
            return null;
        }
    }

    public View preencherTelaComNoticia(View rootView) {
        if (!TextUtils.isEmpty(noticia.titulo)) {
            ((TextView) rootView.findViewById(R.id.noticia_topo_titulo)).setText(noticia.titulo);
        }

        // Preenche data
        if (noticia.data != null && noticia.data.getTime() > 0) {
            ((TextView) rootView.findViewById(R.id.noticia_topo_data)).setText(noticia.formatarData(getContext()));
        } else {
            // The date is hidden when it is missing or not after the epoch (getTime() of 0 or
            // less).
            rootView.findViewById(R.id.noticia_topo_data).setVisibility(View.GONE);
        }
        preencherWebviewDaNoticia(rootView);

        return rootView;
    }

    public void preencherWebviewDaNoticia(View rootView) {
        // With an empty body the WebView is left unconfigured and webView stays null.
        // fimLoadingWebview then stays false, so the dialog closes only by cancelling or in
        // onDestroy.
        if (!TextUtils.isEmpty(noticia.corpo)) {
            String html = "";
            InputStream is;
            try {
                is = getActivity().getAssets().open("noticia.html");
                // The whole asset is read in one call, sized by available(). If anything throws,
                // html keeps whatever it held at that point and the page loads that.
                int tamanho = is.available();
                byte[] buffer = new byte[tamanho];
                is.read(buffer);
                is.close();
                html = new String(buffer);
                // A plain text replacement, not a regex, applied to every occurrence of "$corpo".
                html = html.replace("$corpo", noticia.corpo);
            } catch (Exception e) {
                Log.e(NoticiaFragment.class.getName(), getResources().getString(R.string.erro_abrir_asset_noticia_html));
                e.printStackTrace();
            }
            webView = (WebView) rootView.findViewById(R.id.noticia_webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The shopping URL is used as the base URL so relative links and resources in the body
            // resolve against it.
            webView.loadDataWithBaseURL(
                    getString(R.string.url_shopping),
                    html,
                    "text/html",
                    webSettings.getDefaultTextEncodingName(),
                    null);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    mostrarNoNavegador(url);
                    // Returning true for every URL keeps the WebView from navigating on its own.
                    // Each link goes to the external app instead.
                    return true;
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    fimLoadingWebview = true;
                    decidirSeDispensaCarregando();
                }
            });
        }
    }

    public void decidirSeDispensaCarregando() {
        // Called on the UI thread from both completions, so whichever finishes last closes the
        // dialog. The isShowing check skips it if the user already cancelled.
        if (fimLoadingEncurtador && fimLoadingWebview && carregando.isShowing()) {
            carregando.dismiss();
        }
    }

    public void mostrarNoNavegador(String link) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Asks the system to open the link as its own document in recents.
        browse.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(browse);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the link.
            Snackbar.make(getView(), R.string.nao_eh_possivel_abrir_link, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_noticia));
    }

    @Override
    public void onStart() {
        super.onStart();
        // foiParaBackground is set only in onStop. A first start sends nothing, while a start
        // after a stop tells the host again that the content is ready and that the fragment
        // started.
        if (foiParaBackground) {
            mListener.onConteudoPronto();
            mListener.onFragmentStarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mListener.onFragmentStopped();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        // Interrupting the thread does not stop it from writing shortUrl. The isAdded check is
        // what keeps it away from the UI after detach.
        if (bitlyService != null) {
            bitlyService.interrupt();
        }
        if (carregando != null && carregando.isShowing()) {
            carregando.dismiss();
        }
        super.onDestroy();
        mListener.onFragmentDestroyed();
        if (webView != null) {
            // The WebView is destroyed 1000 ms later through a Handler on the current thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    webView.destroy();
                }
            }, 1000);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a descriptive ClassCastException when the host does not implement
            // the listener.
            mListener = (NoticiaListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " deve implementar FuncoesNoticiaListener");
        }
    }

    public interface NoticiaListener {
        void onFragmentStarted();

        void onFragmentStopped();

        void onFragmentDestroyed();

        void onConteudoPronto();
    }

    public void compartilharNoticia() {
        escolherCompartilhamento();
    }

    private void escolherCompartilhamento() {

        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_noticia)));
        bundle.putString("item_nome", truncarFirebase(noticia.titulo));
        bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
        getmFirebaseAnalytics().logEvent("compartilhar", bundle);
        // The share text is the title, " - ", and then the short link.
        String text = noticia.titulo + " - "
                + shortUrl;
        compartilhar(noticia.titulo, text);
    }
}
