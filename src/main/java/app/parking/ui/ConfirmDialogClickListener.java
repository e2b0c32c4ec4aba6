/*
 * Positive-button handler for the delete-card confirmation. It ignores which dialog and button
 * fired and simply calls the fragment's apagarCartao.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseParkingFragment fragment;

    public ConfirmDialogClickListener(BaseParkingFragment baseParkingFragment) {
        this.fragment = baseParkingFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.apagarCartao();
    }
}
