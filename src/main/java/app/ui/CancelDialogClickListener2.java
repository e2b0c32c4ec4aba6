package app.ui;

import android.content.DialogInterface;

/**
 * Listener do click do botão negativo da dialog.
 */
public final class CancelDialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses cancel rather than dismiss, so the dialog's cancel listener, if one is set, also
        // runs.
        dialog.cancel();
    }
}
