/*
 * Dialog button handler that cancels the dialog, so any cancel listener set on it also runs.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
