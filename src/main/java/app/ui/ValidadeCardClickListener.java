/*
 * Opens the card-expiry dialog from CardRechargeActivity. It passes the current text of the
 * activity's expiryInput as the fragment's VALIDADE argument, so the dialog receives what is
 * typed.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.CardRechargeActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;

/**
 * Listener do click que abre a dialog de validade do cartão no CardRechargeActivity.
 */
public final class ValidadeCardClickListener implements View.OnClickListener {

    public final CardRechargeActivity cardActivity;

    /**
     * Construtor da classe
     *
     * @param cardActivity activity
     */
    public ValidadeCardClickListener(CardRechargeActivity cardActivity) {
        this.cardActivity = cardActivity;
    }

    @Override
    public final void onClick(View v) {

        ValidadeCartaoDialogFragment validadeCartao = new ValidadeCartaoDialogFragment();
        Bundle arguments = new Bundle();
        // The text is read at click time, so each opening gets the field's latest content, which
        // may be empty.
        arguments.putString(ValidadeCartaoDialogFragment.VALIDADE, cardActivity.expiryInput.getText().toString());
        validadeCartao.setArguments(arguments);
        validadeCartao.show(cardActivity.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
}
