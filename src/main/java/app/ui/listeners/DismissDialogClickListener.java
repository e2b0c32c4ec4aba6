/*
 * Closes the dialog it is attached to: action 0 dismisses it, and every other action cancels it,
 * which also runs any cancel listener set on the dialog before it is dismissed.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissDialogClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.cancel();
        }
    }
}
