/*
 * Shows one instruction page. onCreate reads the Instrucao parcelable from the "instrucao"
 * argument, and onCreateView inflates instrucoes_item, binds its image and two texts, and fills
 * them from that Instrucao. The fragment therefore needs that argument before its view is built,
 * since onCreateView uses instrucao without a null check.
 */
package app.ui.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralratro.zenvanex.model.Instrucao;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

public class InstrucaoFragment extends Fragment {
    public ImageView imageView;
    public Instrucao instrucao;
    public TextView titleView;
    public TextView descriptionView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.instrucao = (Instrucao) getArguments().getParcelable("instrucao");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.instrucoes_item, container, false);
        this.imageView = (ImageView) view.findViewById(R.id.instrucao_imagem);
        this.titleView = (TextView) view.findViewById(R.id.instrucao_titulo);
        this.descriptionView = (TextView) view.findViewById(R.id.instrucao_descricao);
        this.imageView.setImageResource(this.instrucao.imagem);
        // titulo is a string resource id. 0 is checked first because no resource has id 0 and
        // getString(0) would throw. An empty string resource hides the title as well.
        if (this.instrucao.titulo == 0 || getString(this.instrucao.titulo).isEmpty()) {
            // GONE also frees the title's space in the layout, unlike INVISIBLE.
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(this.instrucao.titulo);
        }
        if (this.instrucao.descricao.isEmpty()) {
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(this.instrucao.descricao);
        }
        return view;
    }
}
