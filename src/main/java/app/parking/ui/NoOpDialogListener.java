package app.parking.ui;

import android.content.DialogInterface;

/** Listener para click em ok de uma dialog que faz nada */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    /**
     * The click is ignored; any closing is left to the dialog itself.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        //Não faz nada
    }
}
