/*
 * Dialog button handler for VerCupomActivity with two actions chosen by mode. Mode 0 cancels the
 * dialog and calls setupHelper on the activity as a NavigationActivity; any other mode calls
 * emitirCupom.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class VerCupomClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VerCupomActivity activity;

    public VerCupomClickListener(VerCupomActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                NavigationActivity navigation = activity;
                // The dialog is cancelled first, so its cancel listener has already run when
                // setupHelper starts.
                dialog.cancel();
                navigation.setupHelper(navigation);
                return;
            }
            default: {
                VerCupomActivity cupom = activity;
                cupom.emitirCupom();
                return;
            }
        }
    }
}
