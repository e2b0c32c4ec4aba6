/*
 * Click handler that opens the card expiry dialog on the parking payment screen. It seeds the
 * dialog with the current text of validadeCartao under the VALIDADE key and shows it with the tag
 * ValidadeCartaoDialogFragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;
import br.com.ralratro.mobitsplaza.ValidadeCartaoDialogFragment;

public final class ValidadeCartaoClickListener implements View.OnClickListener {
    public final ParkingTicketPaymentActivity activity;

    public ValidadeCartaoClickListener(ParkingTicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ParkingTicketPaymentActivity parkingActivity = activity;
        ValidadeCartaoDialogFragment validadeCartaoDialogFragment = new ValidadeCartaoDialogFragment();
        Bundle dateData = new Bundle();
        // The text is passed as is, so an empty field sends an empty string.
        dateData.putString(ValidadeCartaoDialogFragment.VALIDADE, parkingActivity.validadeCartao.getText().toString());
        validadeCartaoDialogFragment.setArguments(dateData);
        validadeCartaoDialogFragment.show(parkingActivity.getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
    }
}
