/*
 * When the view is clicked, shows the rules text of the fragment's promotion. Its prefix decides
 * how: a link opens ExibirSiteActivity with the text as the "url" extra and the promotion title as
 * "titulo"; anything else goes into an alert with that title and only an OK button.
 */
package app.parking.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.frameworkestacionamento.VerPromocaoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * "Regulamento" of a parking discount: a link opens in the in-app browser, a text shows in a
 * dialog.
 */
public final class VerRegulamentoClickListener implements View.OnClickListener {
    public final VerPromocaoEstacionamentoFragment fragment;

    public VerRegulamentoClickListener(VerPromocaoEstacionamentoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String regulamento = fragment.promocao.getRegulamento();
        if (regulamento.startsWith("http://") || regulamento.startsWith("https://")) {
            Intent intent = new Intent(fragment.requireContext(), ExibirSiteActivity.class);
            intent.putExtra("url", regulamento);
            intent.putExtra("titulo", fragment.promocao.getTitulo());
            fragment.startActivity(intent);
        } else {
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.promocao.getTitulo())
                    .setMessage(regulamento)
                    .setPositiveButton(R.string.mb_ok, null)
                    .show();
        }
    }
}
