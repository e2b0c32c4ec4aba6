/*
 * Shows a single Note: its approval status with an icon and dates, optional store, value, purchase
 * date, access key and number, and either a button that opens the electronic invoice URL or the
 * note's photo. newInstance stores the note in the arguments under "EXTRA". onCreateView inflates
 * the layout and binds every view, including the button's click handler. onActivityCreated runs
 * after onCreateView, reads the note back and fills those views, so the views must already be
 * bound by then. The detail rows are only made visible when their field has content.
 */
package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.network.HttpTask;
import app.ui.RalratroApp;

import app.model.Note;

import java.util.Locale;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NotaFragment extends RalratroPlazaFragment {

    /**
     * Read from the arguments in onActivityCreated. The "view note" click handler also reads it.
     */
    private Note nota;
    private ImageView imagemNota;
    private ImageView imagemStatus;
    private TextView status;
    private TextView data;
    private Button verNota;
    private TextView loja;
    private TextView valor;
    private TextView dataCompra;
    private TextView chaveDeAcesso;
    private TextView numeroNota;
    private LinearLayout layoutLoja;
    private LinearLayout layoutDataCompra;
    private LinearLayout layoutValor;
    private LinearLayout layoutChaveAcesso;
    private LinearLayout layoutNumeroNota;
    private LinearLayout layoutDataValor;
    /**
     * Error panel shown in place of the photo when the image download fails.
     */
    private LinearLayout imagemErro;

    public static final NotaFragment newInstance(Note nota) {
        NotaFragment notaFragment = new NotaFragment();
        // The bundle is sized for its one entry. The "EXTRA" key must match the one read in
        // onActivityCreated.
        Bundle args = new Bundle(1);
        args.putParcelable("EXTRA", nota);
        notaFragment.setArguments(args);
        return notaFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            nota = getArguments().getParcelable("EXTRA");
            // Depends on verNota and imagemNota, which onCreateView has already bound.
            decideFotoOuNavegador(nota);
            // There are three cases. An approved note gets the approved icon, text and dates. A
            // note that is not approved but has dataAvaliacao is treated as rejected. A note
            // without dataAvaliacao is pending: only the send date is set, and the icon and status
            // text keep their layout defaults. Every case ends in preencheNota.
            if (nota.aprovada) {
                imagemStatus.setImageResource(R.drawable.ico_aprovado);

                status.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.nota_aprovada));
                status.setTextColor(getResources().getColor(R.color.nota_aprovada));

                // The send date and the approval phrase are joined with " - " and then passed as
                // one argument to the "enviada_em" format.
                data.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviada_em,
                        nota.dataEnvio + " - "
                        + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.aprovada_em,
                        nota.dataAvaliacao)));

                preencheNota(nota);
            } else {
                if (nota.dataAvaliacao != null) {
                    imagemStatus.setImageResource(R.drawable.ico_reprovado);

                    // The rejection reason is lowercased with the device locale. motivo must be
                    // non-null for a rejected note.
                    status.setText(nota.motivo.toLowerCase(Locale.getDefault()));
                    status.setTextColor(getResources().getColor(R.color.nota_reprovada));

                    data.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviada_em,
                            nota.dataEnvio + " - "
                            + getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.reprovada_em,
                            nota.dataAvaliacao)));

                    preencheNota(nota);
                } else {
                    data.setText(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviada_em,
                            nota.dataEnvio));

                    preencheNota(nota);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.nota_frag, container, false);
        imagemNota = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fragment_nota_imagem);
        imagemStatus = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fragment_nota_imagem_status);
        status = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fragment_nota_motivo);
        data = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fragment_nota_data);
        loja = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_loja_conteudo);
        dataCompra = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_data_compra_conteudo);
        valor = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_valor_conteudo);
        chaveDeAcesso = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_chave_acesso_conteudo);
        numeroNota = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_numero_nota_conteudo);
        layoutLoja = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_loja);
        layoutDataCompra = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_data_compra_layout);
        layoutValor = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_valor_layout);
        layoutChaveAcesso = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_chave_acesso_layout);
        layoutDataValor = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_data_e_valor_layout);
        layoutNumeroNota = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.nota_fidelidade_numero_nota_layout);
        imagemErro = (LinearLayout) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.imagem_erro);
        verNota = (Button) view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.botao_ver_nfce_nota);
        // The button is only visible when urlNfce is not empty. Each tap logs an "abrir_navegador"
        // event with truncated labels and then opens the URL in the browser.
        verNota.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_fidelidade)));
                bundle.putString("mini_browser", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao)));
                bundle.putString("item_nome", truncarFirebase(getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_ver_nota)));
                getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                abrirUrlNavegador(nota.urlNfce);
            }
        });
        return view;
    }

    private void decideFotoOuNavegador(Note nota) {
        // urlNfce must be non-null. If it has text, the button is shown. Otherwise the photo is
        // loaded from the app base URL followed by caminhoImagem.
        if (!nota.urlNfce.isEmpty()) {
            verNota.setVisibility(View.VISIBLE);
        } else {
            imagemNota.setVisibility(View.VISIBLE);
            Picasso.get().load(
                    Uri.parse(
                            RalratroApp.getBaseUrl()
                                    + nota.caminhoImagem))
                    .into(imagemNota, new Callback() {
                        @Override
                        public final void onSuccess() {

                        }

                        // If the download fails, the image view is hidden and the error panel
                        // shown. A successful load needs nothing more because the image view is
                        // already visible.
                        @Override
                        public final void onError(Exception e) {
                            imagemNota.setVisibility(View.GONE);
                            imagemErro.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Each section's layout becomes visible only when its field is non-empty. Sections with empty
     * fields keep whatever visibility the layout file gives them. Every field read here must be
     * non-null.
     */
    private void preencheNota(Note nota) {
        if (!nota.loja.isEmpty()) {
            layoutLoja.setVisibility(View.VISIBLE);
            loja.setText(nota.loja);
        }
        // Value and purchase date share the outer row layoutDataValor. With both present, the row
        // and both cells are shown. With only one, the row and that cell are shown. With neither,
        // nothing changes. The value is prefixed with "R$ ".
        if (!nota.valor.isEmpty() && !nota.dataCompra.isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
            layoutValor.setVisibility(View.VISIBLE);
            layoutDataCompra.setVisibility(View.VISIBLE);
            valor.setText("R$ " + nota.valor);
            // When there is a purchase time, it is added after the date, separated by a space.
            if (!nota.horaCompra.isEmpty()){
                dataCompra.setText(nota.dataCompra + " " + nota.horaCompra);
            }else {
                dataCompra.setText(nota.dataCompra);
            }
        } else {
            if (!nota.valor.isEmpty() && nota.dataCompra.isEmpty()) {
                layoutDataValor.setVisibility(View.VISIBLE);
                layoutValor.setVisibility(View.VISIBLE);
                valor.setText("R$ " + nota.valor);
            } else {
                if (nota.valor.isEmpty() && !nota.dataCompra.isEmpty()) {
                    layoutDataValor.setVisibility(View.VISIBLE);
                    layoutDataCompra.setVisibility(View.VISIBLE);
                    if (!nota.horaCompra.isEmpty()){
                        dataCompra.setText(nota.dataCompra + " " + nota.horaCompra);
                    }else {
                        dataCompra.setText(nota.dataCompra);
                    }
                }
            }
        }
        if (!nota.chaveAcesso.isEmpty()) {
            layoutChaveAcesso.setVisibility(View.VISIBLE);
            String mask = nota.chaveAcesso;
            StringBuilder processedMessage = new StringBuilder();
            // Splits the access key into blocks of 4. A space is added before every index that is
            // a multiple of 4, index 0 included, and trim removes the leading one. Example:
            // "12345678" becomes " 1234 5678", then "1234 5678".
            for (int mc = 0; mc < mask.length(); mc++) {
                if (mc % 4 == 0) {
                    processedMessage.append(" ");
                }
                processedMessage.append(mask.charAt(mc));
            }
            chaveDeAcesso.setText(processedMessage.toString().trim());
        }
        if (!nota.numeroNota.isEmpty()) {
            layoutNumeroNota.setVisibility(View.VISIBLE);
            numeroNota.setText(nota.numeroNota);
        }
    }
}
