/*
 * Positive-button handler for the card deletion prompt: any click calls the activity's deleteCard,
 * without checking which button fired.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class DeleteCardConfirmListener implements DialogInterface.OnClickListener
{
    public final CardPaymentActivity activity;

    public DeleteCardConfirmListener(CardPaymentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.deleteCard();
    }
}
