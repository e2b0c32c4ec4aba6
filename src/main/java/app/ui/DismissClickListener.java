/*
 * Dialog button handler that only dismisses the dialog; unlike cancel, dismiss does not run a
 * cancel listener.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
