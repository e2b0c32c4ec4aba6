/*
 * Dialog button handler that closes the parking ticket payment screen by finishing its activity,
 * whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParkingTicketPaymentActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final ParkingTicketPaymentActivity activity;

    public FinishOnClickListener(ParkingTicketPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
