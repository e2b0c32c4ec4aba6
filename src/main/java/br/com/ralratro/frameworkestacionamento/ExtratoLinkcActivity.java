/*
 * Hooks the Linkc list fragment into the shared payments screen and opens the receipt of the item
 * the user picks.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.modelo.ExtratoLinkcItem;

/**
 * The client's Linkc payments (see ExtratoParceiroActivity), listed in ExtratoLinkcFragment; a
 * chosen one opens ReciboLinkcActivity.
 */
public class ExtratoLinkcActivity extends ExtratoParceiroActivity<ExtratoLinkcItem> implements ExtratoLinkcFragment.OnExtratoLinkcSelecionadoListener {

    public ExtratoLinkcActivity() {
        // "extrato_linkc" is the key the list fragment reads its items from, and the same key
        // carries the picked item to the receipt.
        super("extrato_linkc", ExtratoLinkcFragment::new);
    }

    @Override
    public final void onExtratoLinkcSelecionado(ExtratoLinkcItem item) {
        Intent intent = new Intent(this, ReciboLinkcActivity.class);
        // The item travels as a Parcelable under the same key the list was built with.
        intent.putExtra("extrato_linkc", item);
        startActivity(intent);
    }
}
