package app.parking.ui;

import android.content.DialogInterface;

/** Listener para click em botos de dialogs simples */
public final class SimpleDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 and unknown ids do nothing, 1 dismisses, and 2 cancels.
     */
    public final int actionId;

    public SimpleDialogListener(final int actionId) {
        this.actionId = actionId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0: { /** Não faz nada */
                break;
            }
            case 1: { /** Fecha a dialog */
                dialogInterface.dismiss();
                break;
            }
            case 2: { /** Cancela a dialog */
                // Unlike dismiss, cancel also notifies the dialog's OnCancelListener.
                dialogInterface.cancel();
                break;
            }
            default: {
                // Empty
            }
        }

    }
}
