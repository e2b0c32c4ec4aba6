/*
 * Shows an offer's details: store name, product name, price, description, a photo gallery and an
 * optional site button. onCreate reads the offer from the arguments, onCreateView inflates the
 * layout and fills the views from it, and tapping a gallery photo starts the zoom activity with
 * that photo's URL. The host activity must implement GaleriaFotosOfertaListener. It is told when
 * the fragment is destroyed, and when it starts again after a stop; foiParaBackground, set in
 * onStop and read in onStart, tracks the stop.
 */
package br.com.ralratro.mobitsplaza;

import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.OfferGalleryAdapter;
import app.model.Oferta;
import analytics.AnalyticsTracker;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;
import java.util.Locale;

public class GaleriaFotosOfertaFragment extends RalratroPlazaFragment {

    /**
     * Set in onAttach from the host context. onDestroy and onStart call it without a null check.
     */
    public GaleriaFotosOfertaListener mListener;
    /**
     * False after onCreate and true from the first onStop on, so only a start that follows a stop
     * counts as a restart.
     */
    private boolean foiParaBackground;

    public Gallery galeria;
    public Oferta oferta;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            mListener = (GaleriaFotosOfertaListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host named in the message, so a wrong host fails at attach time
            // rather than on a later callback.
            throw new ClassCastException(context.toString() + " deve implementar FuncoesGaleriaFotosListener");
        }
    }

    public void escondeDescricao(View view) {
        LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.oferta_descricao_wrapper);
        if (wrapper != null) {
            wrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before creation and hold the offer under "oferta", as the
        // activity does.
        oferta = getArguments().getParcelable("oferta");
        int fotoPosicao = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    /**
     * Public and non-final, so a subclass can supply another adapter for the gallery.
     */
    public OfferGalleryAdapter getFotosOfertasAdapter(Context context, ArrayList<String> listaDeUrlFotos) {
        return new OfferGalleryAdapter(context, listaDeUrlFotos);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.galeria_fotos_oferta_frag, container, false);
        return preencherTelaComGaleriaOferta(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is read from the application's strings and sent on every resume.
        AnalyticsTracker.trackScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_oferta));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (foiParaBackground) {
            mListener.onFragmentRestarted();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    public void preencherGaleria(View view) {
        galeria = (Gallery) view.findViewById(R.id.oferta_galeria);
        // The adapter gets the offer's photo URL list, and the click handler below indexes the
        // same list, so a tapped position maps straight to its URL.
        final OfferGalleryAdapter adapter = getFotosOfertasAdapter(getActivity(), oferta.getFotos());
        galeria.setAdapter(adapter);

        galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                String urlFoto = (String) oferta.getFotos().get(position);
                // Only "urlFoto" is passed. With no "eh da internet" extra,
                // FotoVitrineZoomActivity treats the path as relative to the base URL.
                Intent intent = new Intent(getActivity().getApplicationContext(), RalratroApp.sdkManager.resolve(FotoVitrineZoomActivity.class).getClass());
                intent.putExtra("urlFoto", urlFoto);
                startActivity(intent);
            }
        });
    }

    public void preencherNomeDaLoja(Oferta oferta, View view) {
        TextView nomeLoja = (TextView) view.findViewById(R.id.oferta_nome_loja);
        // Skipped when the layout has no store-name view; otherwise oferta.loja must be set.
        if (nomeLoja != null) {
            nomeLoja.setText(oferta.loja.nome);
        }
    }

    public View preencherTelaComGaleriaOferta(View view) {
        preencherNomeDaLoja(oferta, view);

        ((TextView) view.findViewById(R.id.oferta_nome_produto)).setText(oferta.nomeProduto);

        TextView precoProduto = (TextView) view.findViewById(R.id.oferta_preco_produto);
        // A null price hides the price view; a non-null price is formatted from its float value.
        if (oferta.preco != null) {
            precoProduto.setText(StringUtils.formatCurrency(oferta.preco.floatValue()));
        } else {
            precoProduto.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.oferta_descricao_produto)).setText(oferta.descricao);

        preencherGaleria(view);

        // A null description hides the whole description wrapper, not just the text. An empty,
        // non-null description stays visible.
        if (oferta.descricao == null) {
            escondeDescricao(view);
        }

        // The site button shows only for a non-empty URL. Its label becomes the offer's button
        // text in lowercase, or keeps the layout's text when that is empty.
        if (oferta.url != null && !oferta.url.isEmpty()) {
            Button botaoSite = (Button) view.findViewById(R.id.oferta_botao_site);
            botaoSite.setVisibility(View.VISIBLE);
            if (oferta.textoBotao != null && !oferta.textoBotao.isEmpty()) {
                botaoSite.setText(oferta.textoBotao.toLowerCase(Locale.ROOT));
            }
        }

        return view;
    }

    /**
     * Callbacks the host must implement. This fragment calls both from its lifecycle methods.
     */
    public interface GaleriaFotosOfertaListener {

        void onFragmentDestroyed();

        void onFragmentRestarted();
    }
}
