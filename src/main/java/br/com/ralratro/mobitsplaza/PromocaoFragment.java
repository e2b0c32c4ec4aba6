/*
 * Shows one promotion received as the "promocao" parcelable argument and fills the promo_frag
 * layout from it in onCreateView through preencherTelaComPromocao: image, title, details, validity
 * date, site button, store button and partner button. The host activity must implement
 * PromocaoListener, which onAttach enforces; it receives store and antecipado navigation plus
 * lifecycle notifications. A partner button needs an account cookie; without one it starts the
 * sign-up activity with request code 4000, and onActivityResult resumes the partner flow after a
 * successful sign-in. foiParaBackground is set in onStop, so an onStart that follows a stop
 * notifies the listener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ResourceHelper;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.model.Loja;
import app.model.Promocao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import analytics.AnalyticsTracker;

import integracao.BePromosIntegrator;

public class PromocaoFragment extends RalratroPlazaFragment {

    /**
     * Set in onCreate from the arguments and read by every view and click handler below, so it
     * must be non-null before onCreateView runs.
     */
    public Promocao promocao;
    /**
     * Copied from promocao.loja while the view is filled; the store button's click handler reads
     * this field.
     */
    public Loja loja;

    /**
     * Stays false until the first onStop, which lets onStart tell the initial start apart from a
     * return from the background.
     */
    private boolean foiParaBackground;

    private PromocaoListener mListener;
    /**
     * Created in onCreate with the host activity cast to NavigationActivity, so the host must be
     * both a NavigationActivity and a PromocaoListener.
     */
    private BePromosIntegrator integradorBePromos;

    private void irParaAntecipado() {
        this.mListener.openAntecipado();
    }

    /**
     * Hands this fragment's promotion to the integrator just before starting it, so each launch
     * works on the promotion currently shown.
     */
    private void irParaBesistemas() {
        integradorBePromos.promocao = promocao;
        integradorBePromos.iniciar();
    }

    /**
     * Used when the user taps a partner button without an account cookie; the request code 4000 is
     * the one onActivityResult checks to continue the partner flow.
     */
    private void irParaEntrarConta() {
        Intent intent;
        Context context = getContext();

        // resolve returns an instance, and its runtime class is what gets launched, so a
        // substituted subclass registered with sdkManager replaces CadastrarContaActivity.
        Class<?> cadastroClass = RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass();
        intent = new Intent(context, cadastroClass);
        intent.putExtra("index_tela", 103);

        startActivityForResult(intent, 4000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After a successful sign-in, continues the partner flow. As in the button setup,
        // antecipado takes precedence over beSistemas when both are set. ignorarParceiro is not consulted
        // here, unlike in the button setup.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            if (this.promocao.antecipado)
                this.irParaAntecipado();
            else if (this.promocao.beSistemas)
                this.irParaBesistemas();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface

        try {
            // A host that does not implement the listener fails here at attach time rather than
            // later on the first callback.
            mListener = (PromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " deve implementar FuncoesPromocaoListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold "promocao"; the fragment has no other way to
        // receive its promotion.
        promocao = getArguments().getParcelable("promocao");
        getArguments().getInt("posicao", -1);
        foiParaBackground = false;

        integradorBePromos = new BePromosIntegrator((NavigationActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promocao_frag, container, false);

        return preencherTelaComPromocao(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.onFragmentDestroyed();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Registra a visualização da tela de promoção no Analytics
        AnalyticsTracker.trackScreen(getActivity(), getActivity().getString(R.string.ga_promocao));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fires only on a start that follows an onStop, never on the first start after creation.
        if (this.foiParaBackground)
            mListener.onFragmentStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    /**
     * When the promotion has an image path, loads it with Picasso over a transparent placeholder,
     * hides the progress bar when loading ends, and opens the zoom screen on tap; otherwise the
     * whole image wrapper is hidden.
     */
    public void preencherImagemPromocao(View parent) {

        ImageView img = parent.findViewById(R.id.promocao_imagem);
        ProgressBar progress = parent.findViewById(R.id.promocao_imagem_progress);
        boolean possuiFoto = !TextUtils.isEmpty(promocao.imagem);

        if (possuiFoto) {
            // The URI is built from the app's base URL plus the promotion's image path.
            Uri uri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), promocao.imagem);

            RequestCreator r = Picasso.get().load(uri);
            r.placeholder(android.R.color.transparent);
            r.into(img, new ImageLoadCallback(progress));

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    // The zoom screen receives the raw promocao.imagem value, not the full URI
                    // built above.
                    intent.putExtra("urlFoto", promocao.imagem);
                    startActivity(intent);
                }
            });


        } else {
            parent.findViewById(R.id.promocao_wrapper_img).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the view in an order the later steps rely on: the site button's visibility and the
     * store and partner wrappers are settled first, because the optional site wrapper and divider
     * at the end copy or inspect those visibilities.
     */
    public View preencherTelaComPromocao(final View view) {

        preencherImagemPromocao(view);

        TextView nomePromocao = (TextView) view.findViewById(R.id.promocao_nome);
        nomePromocao.setText(promocao.titulo);

        // When details are empty the TextView keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(promocao.detalhes)) {
            TextView detalhesPromocao = (TextView) view.findViewById(R.id.promocao_detalhes);
            detalhesPromocao.setText(promocao.detalhes);
        }

        Button btSite = ((Button) (view.findViewById(R.id.promocao_bt_site)));
        // The validity wrapper is shown only when a date is present; with an empty value it keeps
        // its layout visibility, which the divider check below reads.
        if (!TextUtils.isEmpty(promocao.validade)) {
            view.findViewById(R.id.promocao_wrapper_validade).setVisibility(View.VISIBLE);
            TextView validade = view.findViewById(R.id.promocao_validade);
            //Converte a data retornada pelo servidor para o formato do idioma do aparelho
            SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Both formatters use the device's default locale; a yyyy-MM-dd value becomes
                // dd/MM/yyyy on a Portuguese device and MM/dd/yyyy for every other language.
                Date data = dt1.parse(promocao.validade);
                String pattern = "dd/MM/yyyy";
                String languageCode = Locale.getDefault().getLanguage();
                // Only the language code is compared, so any non-"pt" language, including other
                // Latin ones, gets month-first order.
                if (!languageCode.equals("pt")) {
                    pattern = "MM/dd/yyyy";
                }


                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                String dataFormatada = sdf.format(data);
                validade.setText(dataFormatada);
            } catch (ParseException e) {
                Log.e("PromocaoFragment", getResources().getString(R.string.erro_parser_data));
                e.printStackTrace();
                validade.setText("");
            }
        }

        // Without custom text the button keeps its layout label; the lower_case_text_button
        // resource flag decides the casing, and toLowerCase uses the default locale.
        if (promocao.textoBotaoSite != null && !promocao.textoBotaoSite.isEmpty()) {
            if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                btSite.setText(promocao.textoBotaoSite.toLowerCase());
            } else {
                btSite.setText(promocao.textoBotaoSite);
            }
        }

        if (!TextUtils.isEmpty(promocao.urlSite)) {
            // The click handler opens the URL first and then logs the event; mini_browser records
            // "nao" for the external browser and "sim" for the in-app path.
            btSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ANALYTICS ---------------------------------------------------------------------------
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                    bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
                    // Only the exact value "browser" opens the external browser; null or any other
                    // mode goes to abrirUrl.
                    if ("browser".equals(promocao.modoAbertura)) {
                        abrirUrlNavegador(promocao.urlSite);
                        bundle.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(promocao.urlSite);
                        bundle.putString("mini_browser", truncarFirebase("sim"));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                    // ---------------------------------------------------------------------------

                }
            });

        } else {
            btSite.setVisibility(View.GONE);
        }

        // getIdentifier returns 0 when a layout has no "promocao_wrapper_site", so layouts without
        // that wrapper skip this step; when it exists it mirrors the site button's visibility.
        int wrapperSiteId = getActivity().getResources().getIdentifier("promocao_wrapper_site", "id",
                getActivity().getPackageName());

        if (wrapperSiteId > 0 && view.findViewById(wrapperSiteId) != null) {
            view.findViewById(wrapperSiteId)
                    .setVisibility(btSite.getVisibility());
        }

        Button btLoja = (Button) view.findViewById(R.id.promocao_bt_loja);

        this.loja = promocao.loja;
        // The store section is shown only when the promotion has a store and the listener does not
        // disable stores; otherwise the wrapper keeps its layout visibility.
        if (loja != null && !mListener.isLojaDisabled()) {

            view.findViewById(R.id.promocao_wrapper_loja).setVisibility(View.VISIBLE);
            btLoja.setText(loja.nome);

            btLoja.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openLoja(loja);
                }
            });
        }

        Promocao p = promocao;
        // With ignorarParceiro set, neither the partner wrapper nor the no-support wrapper is
        // touched, so both keep their layout visibility.
        if (!p.ignorarParceiro) {

            // antecipado takes precedence: a promotion flagged both antecipado and beSistemas
            // shows only the antecipado button.
            if (p.antecipado) {

                String appId = getString(R.string.antecipado_app_id);
                String appSecret = getString(R.string.antecipado_app_secret);
                // Both credentials come from string resources and must be non-empty; if either is
                // empty, the no-support wrapper is shown instead of the button.
                boolean possuiCredenciaisAntecipado = appId.length() > 0 && appSecret.length() > 0;

                if (possuiCredenciaisAntecipado) {
                    view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);

                    Button btParceiro = (Button) view.findViewById(R.id.promocao_bt_parceiro);
                    btParceiro.setVisibility(View.VISIBLE);

                    btParceiro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ANALYTICS ---------------------------------------------------------------------------
                            Bundle bundle = new Bundle();
                            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                            bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
                            bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_antecipado)));
                            getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                            // ---------------------------------------------------------------------------

                            if (AccountStorage.hasAccountCookie(getContext())) {
                                irParaAntecipado();
                            } else {
                                irParaEntrarConta();
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.VISIBLE);
                }

            } else if (p.beSistemas) {
                view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.VISIBLE);

                Button btParceiro = (Button) view.findViewById(R.id.promocao_bt_parceiro);
                btParceiro.setVisibility(View.VISIBLE);

                btParceiro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ANALYTICS ---------------------------------------------------------------------------
                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_promocao)));
                        bundle.putString("item_id", truncarFirebase(String.valueOf(promocao.id)));
                        bundle.putString("aplicativo", truncarFirebase(getString(R.string.be_sistemas_parceiro)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                        // ---------------------------------------------------------------------------

                        if (AccountStorage.hasAccountCookie(getContext())) {
                            irParaBesistemas();
                        } else {
                            irParaEntrarConta();
                        }
                    }
                });
            } else {
                // A promotion with neither partner flag hides both partner-related wrappers.
                view.findViewById(R.id.promocao_wrapper_sem_suporte).setVisibility(View.GONE);
                view.findViewById(R.id.promocao_wrapper_parceiro).setVisibility(View.GONE);
            }

        }

        // Like the site wrapper, the divider is optional and looked up by name.
        int idDivider = getActivity().getResources().getIdentifier("promocao_divisor", "id",
                getActivity().getPackageName());
        if (idDivider > 0 && view.findViewById(idDivider) != null) {
            // The divider appears only when the site button is the sole visible section, meaning
            // every other wrapper is GONE; an INVISIBLE wrapper counts as present and hides the
            // divider.
            if (btSite.getVisibility() == View.VISIBLE &&
                    view.findViewById(R.id.promocao_wrapper_validade).getVisibility() == View.GONE &&
                    view.findViewById(R.id.promocao_wrapper_loja).getVisibility() == View.GONE &&
                    view.findViewById(R.id.promocao_wrapper_sem_suporte).getVisibility() == View.GONE &&
                    view.findViewById(R.id.promocao_wrapper_parceiro).getVisibility() == View.GONE)
                view.findViewById(idDivider).setVisibility(View.VISIBLE);
            else
                view.findViewById(idDivider).setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Contract the host activity must implement: lifecycle notifications, the store-disable switch
     * and navigation to a store or to the antecipado flow.
     */
    public interface PromocaoListener {
        void onFragmentStarted();

        void onFragmentDestroyed();

        boolean isLojaDisabled();

        void openLoja(Loja loja);

        void openAntecipado();
    }
}
