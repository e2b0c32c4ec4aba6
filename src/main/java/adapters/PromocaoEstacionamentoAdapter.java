/*
 * Shows WPS parking discounts in DuasLinhasAdapter rows: the title on the first line, and the
 * description on the second, with a null description shown as empty text.
 */
package adapters;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.util.ArrayList;

/**
 * WPS parking discounts: title, then description.
 */
public class PromocaoEstacionamentoAdapter extends DuasLinhasAdapter<PromocaoEstacionamentoWPS> {

    public PromocaoEstacionamentoAdapter(Activity activity, ArrayList<PromocaoEstacionamentoWPS> items) {
        super(activity, items, PromocaoEstacionamentoWPS::getTitulo,
                item -> item.getDescricao() != null ? item.getDescricao() : "");
    }
}
