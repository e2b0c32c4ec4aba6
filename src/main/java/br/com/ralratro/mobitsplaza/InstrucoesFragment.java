/*
 * One instruction page. onCreate reads the InstrucaoConta from the arguments under INSTRUCAO, and
 * onCreateView inflates the cell layout, finds its views and fills them from it. The image and the
 * background colour are always applied. The title and the description each hide when their
 * resource id is 0 or the string it names is empty.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.InstrucaoConta;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

public class InstrucoesFragment extends RalratroPlazaFragment {

    /**
     * Argument key shared with InstrucoesActivity's adapter, which stores each page's instruction
     * under it.
     */
    public static String INSTRUCAO = "instrucao";
    public InstrucaoConta instrucao;

    private LinearLayout tela;

    public ImageView imagem;
    private TextView titulo;
    private TextView descricao;

    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instrucao is left null when no arguments are set, and preencherTela needs it.
        if(getArguments() != null) {
            instrucao = (InstrucaoConta) getArguments().getParcelable(INSTRUCAO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.instrucoes_celula, container, false);
        tela = view.findViewById(R.id.instrucao_wrapper);
        imagem = view.findViewById(R.id.instrucao_imagem);
        titulo = view.findViewById(R.id.instrucao_titulo);
        descricao = view.findViewById(R.id.instrucao_descricao);

        preencherTela();

        return view;
    }

    public void preencherTela() {
        imagem.setImageResource(instrucao.imagem);

        // 0 is treated as no resource. Checking it first keeps getString from being called with an
        // id that can't be resolved.
        if(instrucao.titulo != 0 && !getString(instrucao.titulo).isEmpty()) {
            titulo.setText(instrucao.titulo);
        } else {
            titulo.setVisibility(TextView.GONE);
        }

        if(instrucao.descricao != 0 && !getString(instrucao.descricao).isEmpty()) {
            descricao.setText(instrucao.descricao);
        } else {
            descricao.setVisibility(TextView.GONE);
        }

        // corFundo is a colour resource, resolved against the context's theme.
        tela.setBackgroundColor(getResources().getColor(instrucao.corFundo, getContext().getTheme()));
    }
}
