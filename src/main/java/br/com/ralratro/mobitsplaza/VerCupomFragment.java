/*
 * Shows one coupon passed in the fragment arguments: preencherTelaComCupom fills the views and
 * wires the redeem, all-coupons and details buttons. onCreate starts a CouponRequest for the
 * coupon. A coupon whose type is neither "fidelidade" nor "instantaneo" also gets a
 * RelatedCouponsRequest, and its result arrives through the ConnectionListener callbacks and fills
 * a horizontal RecyclerView. The host activity must implement FuncoesLojaListener, which receives
 * redeem clicks and the started, resumed-from-background and destroyed lifecycle events. onDestroy
 * cancels both requests and sets their fields to null.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ResourceHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.adapters.FeaturedCouponAdapter;
import androidx.core.content.ContextCompat;
import app.network.ConnectionListener;
import app.network.CouponRequest;
import app.network.HttpTask;
import conexao.RelatedCouponsRequest;
import app.ui.RalratroApp;

import app.model.Cupom;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.session.AccountStorage;

public class VerCupomFragment extends RalratroPlazaFragment implements ConnectionListener {

    /**
     * Host callbacks. fragmentStarted fires on every onStart, fragmentResumedFromBackground only
     * on an onStart that follows an onStop, and fragmentDestroyed after super.onDestroy.
     */
    public interface FuncoesLojaListener {
        void resgatarCupom(Cupom cupom);
        void fragmentDestroyed();
        void fragmentStarted();
        void fragmentResumedFromBackground();
    }

    /**
     * Set in onAttach(Activity) and read in onStart, onDestroy and the redeem click.
     */
    private FuncoesLojaListener listener;

    /**
     * Read from the "cupom" argument in onCreate. When it is null, the view is hidden and no
     * request starts.
     */
    private Cupom cupom;
    /**
     * Read from the "contador" argument in onCreate; baixarCuponsRelacionados checks it.
     */
    private int contador;
    /**
     * Last related-coupon list from a successful request. It is null until then and is cleared
     * when a related request fails.
     */
    private ArrayList<Cupom> cuponsRelacionados;

    private ProgressBar progressBar;
    private ProgressBar progressRecomendado;
    public ScrollView scrollView;
    private ImageView imagemParceiro;
    private ImageView imagemCupom;
    private TextView nomeLojaCupom;
    private TextView tituloCupom;
    private TextView observacaoCupom;
    private TextView campanhaCupom;
    private TextView tituloCupomRelacionado;
    private Button btResgatarCupom;
    private Button btTodosCupons;
    private RelativeLayout layoutImgCupom;
    private LinearLayout layoutCupomRelacionado;
    private LinearLayout layout_btns_cupom;
    private Button btAbrirDetalhesCupom;
    private LinearLayout layoutImgCupomInstantaneo;
    private LinearLayout layoutImgCupomInstantaneoInfo;
    private ImageView imagemCupomInstantaneo;
    private TextView tituloCupomInstantaneo;
    private TextView descricaoCupomInstantaneo;
    private ImageView imagemCupomInstantaneoInfo;
    private TextView pontos;
    private LinearLayout divisoria;
    private LinearLayout layoutCupomEsgotado;

    /**
     * Kept in fields so onDestroy can cancel both. Nulling the related request there also stops
     * its delayed start.
     */
    private RelatedCouponsRequest conexaoCuponsRelacionados;
    private CouponRequest conexaoRelatorioCupom;

    public RecyclerView relacionadosRecyclerView;
    /**
     * Saved in onAttach(Context). It supplies the account cookie for the related request and the
     * context for the adapter.
     */
    public Context context;

    /** Indica se o fragment passou por onStop; ao voltar para foreground o listener é avisado. **/
    private boolean foiParaBackground;

    /**
     * Called from preencherTelaComCupom for coupons that are neither loyalty nor instant. It shows
     * the related progress bar and builds the request with the account cookie and the coupon id as
     * a string. It then starts the request 500 ms later on a Handler bound to the calling thread's
     * looper.
     */
    public void baixarCuponsRelacionados(){
        // contador defaults to 0 when the argument is absent, so the request runs. A value of 4 or
        // more skips the request entirely.
        if(contador <= 3) {

            progressRecomendado.setVisibility(View.VISIBLE);

            conexaoCuponsRelacionados = new RelatedCouponsRequest(this, AccountStorage.getAccountCookie(context));
            conexaoCuponsRelacionados.couponId = Integer.toString(this.cupom.id);

            // The Runnable reads the field again instead of capturing the request. If onDestroy
            // runs within the 500 ms wait, the field is null and the request is never started.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (conexaoCuponsRelacionados != null)
                        conexaoCuponsRelacionados.start();
                }
            }, 500);
        }

    }

    @Override
    public void onAttach(Context context) {
        // Both onAttach overloads are overridden: this one keeps the context, and the Activity one
        // binds the listener.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // The host must implement FuncoesLojaListener. Otherwise the cast fails and is
            // rethrown with the activity named in the message.
            listener = (FuncoesLojaListener) activity;

        }catch(ClassCastException e){
            throw new ClassCastException(activity + " deve implementar FuncoesLojaListener");
        }
    }

    @SuppressLint("ShowToast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. getInt returns 0 when "contador" is missing.
        this.cupom = getArguments().getParcelable("cupom");
        this.contador = getArguments().getInt("contador");

        // With no coupon, a long snackbar reports the error and finishes the activity on any
        // dismissal event. onCreateView then hides the whole view.
        if(this.cupom == null) {

            Snackbar snackbar = Snackbar.make(requireActivity().findViewById(R.id.ver_cupom_layout), getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_buscar_cupom), BaseTransientBottomBar.LENGTH_LONG);

            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    requireActivity().finish();
                }
            });

            snackbar.show();
        } else {

            int posicao = this.getArguments().getInt("posicao", -1);

            foiParaBackground = false;

            // Starts at once for this coupon id. Both connection callbacks below act only on
            // RelatedCouponsRequest, so this request's result does not change the screen.
            conexaoRelatorioCupom = new CouponRequest(this, AccountStorage.getAccountCookie(requireActivity()), this.cupom.id);
            conexaoRelatorioCupom.start();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.ver_cupom_frag, container, false);
        // A null coupon skips preencherTelaComCupom entirely, so none of the view fields are
        // bound.
        if(cupom == null){
            view.setVisibility(View.GONE);
        }else{
            view = preencherTelaComCupom(view);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled before super.onDestroy. The host is told only after the fragment
        // has finished its own teardown.
        if(conexaoRelatorioCupom != null) {
            conexaoRelatorioCupom.cancelRequest();
            conexaoRelatorioCupom = null;
        }
        if(conexaoCuponsRelacionados != null) {
            conexaoCuponsRelacionados.cancelRequest();
            conexaoCuponsRelacionados = null;
        }
        super.onDestroy();
        listener.fragmentDestroyed();

    }

    @Override
    public void onStart() {
        super.onStart();
        listener.fragmentStarted();

        // True only after an onStop, so the first start after creation does not report a return
        // from background.
        if(foiParaBackground) {
            listener.fragmentResumedFromBackground();
        }
    }

    @Override
    public void onStop() {
        // Set before super.onStop so the next onStart sees it.
        foiParaBackground = true;

        super.onStop();
    }

    /**
     * Binds every view field from the inflated layout, then sets each section's text, visibility
     * and margins from the coupon and returns the same view. Later checks read back what earlier
     * steps set (campaign text, details-button visibility, store name), so the order of the
     * sections matters.
     */
    public View preencherTelaComCupom(View view){

        scrollView = (ScrollView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.scrollView_cupom);
        imagemCupom = (ImageView) view.findViewById(R.id.imagem_cupom);
        progressRecomendado = (ProgressBar) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.progress_recomendado);
        progressBar = (ProgressBar) view.findViewById(R.id.imagem_cupom_progress);
        imagemParceiro = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.img_powered_parceiro);
        nomeLojaCupom = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nome_loja_cupom);
        tituloCupom = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.titulo_cupom);
        observacaoCupom = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.observacao_cupom);
        campanhaCupom = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.campanha_cupom);
        btResgatarCupom = (Button) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.resgatar_cupom);
        btTodosCupons = (Button) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.todos_cupons);
        layoutImgCupom = (RelativeLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_para_foto_cupom);
        layoutImgCupomInstantaneo = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_cupom_instantaneo);
        imagemCupomInstantaneo = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.logo_cupom_instantaneo);
        tituloCupomInstantaneo = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.titulo_cupom_instantaneo);
        layoutImgCupomInstantaneoInfo = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_cupom_instantaneo_info);
        imagemCupomInstantaneoInfo = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.logo_cupom_instantaneo_info);
        descricaoCupomInstantaneo = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.texto_cupom_instantaneo);
        layoutCupomEsgotado = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_cupom_esgotado);
        layoutCupomRelacionado = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_cupom_relacionado);
        tituloCupomRelacionado = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.titulo_cupom_recomendado);
        pontos = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.pontos);
        divisoria = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.divisor);
        relacionadosRecyclerView = (RecyclerView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.recycle_view_cupom_recomendado);
        layout_btns_cupom = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.layout_btns_cupom);
        btAbrirDetalhesCupom = (Button) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.bt_abrir_detalhes_cupom);

        // Related coupons scroll horizontally, in normal (not reversed) order.
        LinearLayoutManager layoutManager= new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        relacionadosRecyclerView.setLayoutManager(layoutManager);

        // A logo resource id of 0 means the coupon has no logo, so the partner image is hidden.
        imagemParceiro.setImageResource(cupom.getLogoResource());
        if(cupom.getLogoResource() == 0){
            imagemParceiro.setVisibility(View.GONE);
        }

        // With no image path the whole image block is hidden. Otherwise Picasso loads the URI
        // built from the app base URL and the path, and the progress bar is hidden on success and
        // on error alike.
        if(cupom.imagem == null || cupom.imagem.isEmpty()){
            layoutImgCupom.setVisibility(View.GONE);
        }else{
            imagemCupom.setBackgroundResource(android.R.color.transparent);
            imagemCupom.setBackground(ContextCompat.getDrawable(getActivity(), br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.drawable.borda_rodape_imagem_cupom));

            Uri iconUri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), cupom.imagem);

            Picasso.get().load(iconUri).into(imagemCupom, new Callback() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // On error the background becomes transparent, replacing the border drawable
                    // set before loading.
                    imagemCupom.setBackgroundResource(android.R.color.transparent);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Cupom Instantaneo
        imagemCupomInstantaneo.setImageResource(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.drawable.ico_cupom_instantaneo);
        // The instant-coupon icon and texts are always filled. Their layouts are shown only for
        // type "instantaneo" further down.
        tituloCupomInstantaneo.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cupom_instantaneo));

        imagemCupomInstantaneoInfo.setImageResource(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.drawable.ico_cupom_instantaneo);
        descricaoCupomInstantaneo.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cupom_instantaneo_descricao));

        if(cupom.loja != null){
            nomeLojaCupom.setText(cupom.loja.nome);
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else {
            nomeLojaCupom.setVisibility(View.GONE);
        }

        // The observation is shown only with non-empty text. This code never sets it VISIBLE, so
        // it otherwise keeps the layout's own visibility.
        if(cupom.observacao == null || cupom.observacao.isEmpty()){
            observacaoCupom.setVisibility(View.GONE);
        }else{
            observacaoCupom.setText(cupom.observacao);
        }

        if(cupom.titulo != null){
            tituloCupom.setText(cupom.titulo);
            tituloCupom.setVisibility(View.VISIBLE);
        }else{
            tituloCupom.setVisibility(View.GONE);
        }

        // Without a campaign the campaign text is hidden, and the buttons layout gets a 30 px
        // bottom margin. Layout params take raw pixels, not dp.
        if(this.cupom.campanha == null) {
            campanhaCupom.setVisibility(View.GONE);

            //coloca margem no layout de botoes caso nao tenha campanha

            if(layout_btns_cupom != null) {
                // layout_btns_cupom is null-checked here and below, as the inflated layout may
                // lack it.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_btns_cupom.getLayoutParams();
                params.bottomMargin = 30;
                layout_btns_cupom.setLayoutParams(params);
            }

        } else {
            if(cupom.campanha.nome != null){
                //Em portugues o nome da campanha vem depois de "Campanha"; nos demais idiomas, antes

                if(Locale.getDefault().getLanguage().equals("pt")){
                    // Example: a campaign named X shows "<cupom_campanha> X" when the device
                    // language is pt, and "X <cupom_campanha>" in any other language.
                    campanhaCupom.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cupom_campanha) +" "+ cupom.campanha.nome);
                }else{
                    campanhaCupom.setText(cupom.campanha.nome +" "+ getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.cupom_campanha));
                }

                campanhaCupom.setVisibility(View.VISIBLE);
            } else {
                campanhaCupom.setVisibility(View.GONE);
            }
        }

        // The pontos_fidelidade string is a format pattern that receives getPontos() as its single
        // argument.
        if(cupom.usaPontosFidelidade()){
            pontos.setText(String.format(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.pontos_fidelidade), cupom.getPontos()));
            pontos.setVisibility(View.VISIBLE);
        }else{
            pontos.setVisibility(View.GONE);
        }

        // exibe icone Cupom Instantaneo
        if(cupom.tipo.equals("instantaneo")) {
            // cupom.tipo must be non-null because equals is called on it here and below. These
            // layouts are only made visible, never hidden, so other types keep the layout's
            // default.
            layoutImgCupomInstantaneo.setVisibility(View.VISIBLE);
            layoutImgCupomInstantaneoInfo.setVisibility(View.VISIBLE);
        }

        // A sold-out coupon swaps the redeem button for the sold-out block, and the redeem click
        // is wired only for coupons still available.
        if (cupom.esgotado) {
            btResgatarCupom.setVisibility(View.GONE);
            layoutCupomEsgotado.setVisibility(View.VISIBLE);
        }else{
            layoutCupomEsgotado.setVisibility(View.GONE);
            btResgatarCupom.setVisibility(View.VISIBLE);

            btResgatarCupom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Redeeming is left entirely to the host activity, which receives the full
                    // coupon.
                    listener.resgatarCupom(cupom);

                }
            });
        }

        btTodosCupons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                irParaTodosOsCupons();
            }
        });

        //cupom fidelidade e cupom instantaneo não tem cupons relacionados e nem o botao todos os cupons
        if(cupom.tipo.equals("fidelidade") || cupom.tipo.equals("instantaneo")){
            // Loyalty and instant coupons get the coupon background color and lose the divider,
            // the all-coupons button and the related section. No related request is made for them.
            scrollView.setBackgroundColor(getResources().getColor(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.color.fundo_tela_cupom));
            divisoria.setVisibility(View.GONE);
            btTodosCupons.setVisibility(View.GONE);
            layoutCupomRelacionado.setVisibility(View.GONE);
        }else{
            btTodosCupons.setVisibility(View.VISIBLE);
            // Every other type shows the all-coupons button and schedules the related request.
            baixarCuponsRelacionados();
        }

        // Texto botao url detalhes cupom
        if(this.cupom.textoBotao != null && !this.cupom.textoBotao.isEmpty()){
            // A boolean resource decides whether button labels are lowercased, both for the
            // coupon's own text and for the default below.
            if(getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.lower_case_text_button)){
                btAbrirDetalhesCupom.setText(cupom.textoBotao.toLowerCase());

            }else{
                btAbrirDetalhesCupom.setText(cupom.textoBotao);
            }
        }else{
            // The default label is set first and then read back through getText, so the
            // lowercasing applies to the resolved string.
            btAbrirDetalhesCupom.setText(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.titulo_url_cupom);
            if(getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.lower_case_text_button)){
                btAbrirDetalhesCupom.setText(btAbrirDetalhesCupom.getText().toString().toLowerCase());
            }
        }

        // Url
        if(this.cupom.url != null && !TextUtils.isEmpty(this.cupom.url)){

            // The click logs an "abrir_navegador" analytics event with the category, the coupon id
            // and a mini_browser flag. An opening type of "browser" calls abrirUrlNavegador and
            // records "nao". Any other value, including null, calls abrirUrl and records "sim".
            btAbrirDetalhesCupom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    // ANALYTICS
                    bundle.putString("categoria", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_cupom)));
                    bundle.putString("item_id", truncarFirebase(String.valueOf(cupom.id)));

                    if (cupom.tipoAbertura != null && (cupom.tipoAbertura.equals("browser"))) {
                        abrirUrlNavegador(cupom.url);
                        bundle.putString("mini_browser", truncarFirebase("nao"));
                    } else {
                        abrirUrl(cupom.url);
                        bundle.putString("mini_browser", truncarFirebase("sim"));
                    }

                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

                }
            });

            //cupom esgotado
            if(cupom.esgotado){
                // A sold-out coupon has no redeem button, so the details button's bottom margin is
                // set to 0.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btAbrirDetalhesCupom.getLayoutParams();
                params.bottomMargin = 0;
                btAbrirDetalhesCupom.setLayoutParams(params);
            }

        }else{
            // Without a URL the details button is hidden. If the coupon is also sold out, no
            // redeem button shows either, so the whole button layout is hidden.
            btAbrirDetalhesCupom.setVisibility(View.GONE);

            if(cupom.esgotado) {
                if(layout_btns_cupom != null) {
                    layout_btns_cupom.setVisibility(View.GONE);
                }
            }

        }

        // ajusta margem do layout de botoes quando nao tiver campanha, loja nem detalhes, e o cupom nao estiver esgotado nem for instantaneo
        if(TextUtils.isEmpty(campanhaCupom.getText()) && btAbrirDetalhesCupom.getVisibility() == View.GONE && TextUtils.isEmpty(nomeLojaCupom.getText())){
            // Example: no campaign, no URL, no store, not sold out and any type other than instant
            // gives the buttons layout 35 px top and bottom margins, replacing the 30 px set when
            // there was no campaign. Without that layout, a visible redeem button gets a 70 px
            // bottom margin instead.
            if (!cupom.esgotado && !cupom.tipo.equals("instantaneo")) {
                if(layout_btns_cupom != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_btns_cupom.getLayoutParams();
                    params.topMargin = 35;
                    params.bottomMargin = 35;
                    layout_btns_cupom.setLayoutParams(params);
                } else if (btResgatarCupom.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btResgatarCupom.getLayoutParams();
                    params.bottomMargin = 70;
                    btResgatarCupom.setLayoutParams(params);
                }
            }
        }
        return view;
    }

    /**
     * Passes the screen density so the adapter can size items in pixels.
     */
    public FeaturedCouponAdapter getDestaquesAdapter(ArrayList<Cupom> cupons) {
        FeaturedCouponAdapter c;
        float densidade = getResources().getDisplayMetrics().density;
        c = new FeaturedCouponAdapter(context, cupons, densidade);

        return c;
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        // The result is a Map whose "cupons" entry holds the list. Example: three coupons show the
        // section and title and set a fresh adapter; an empty list hides the section.
        if (task instanceof RelatedCouponsRequest) {
            progressRecomendado.setVisibility(View.GONE);
            this.cuponsRelacionados = (ArrayList<Cupom>) ((Map) task.getResult()).get ("cupons");
            if(cuponsRelacionados.size() != 0) {
                layoutCupomRelacionado.setVisibility(View.VISIBLE);
                tituloCupomRelacionado.setVisibility(View.VISIBLE);
                FeaturedCouponAdapter adapter = getDestaquesAdapter(cuponsRelacionados);
                relacionadosRecyclerView.setAdapter(adapter);
            }else layoutCupomRelacionado.setVisibility(View.GONE);
        }
    }

    @Override
    public void conexaoRetornouComErro(HttpTask task) {
        // On failure the related section and its progress bar are hidden, and any list kept from
        // an earlier success is emptied.
        if (task instanceof RelatedCouponsRequest) {
            layoutCupomRelacionado.setVisibility(View.GONE);
            progressRecomendado.setVisibility(View.GONE);

            if(cuponsRelacionados != null)
                cuponsRelacionados.clear();
        }
    }

    public void irParaTodosOsCupons(){

        // The target is the runtime class of what RalratroApp.sdkManager.resolve returns for
        // ListarCuponsActivity. CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task
        // and removes the activities above it, rather than stacking a new one.
        Intent intent = new Intent(this.getContext(), RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
