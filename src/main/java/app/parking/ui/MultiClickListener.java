/*
 * Gives dialog buttons a fixed behaviour chosen by the action code at construction.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class MultiClickListener implements DialogInterface.OnClickListener {
    // 0 and 2 cancel the dialog, 1 does nothing, any other dismisses it
    public final int action;

    public MultiClickListener(int action) {
        super();
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so action 5 dismisses on any button. cancel also fires
        // the dialog's OnCancelListener, which dismiss does not.
        switch (action) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                break;
            case 2:
                dialog.cancel();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
