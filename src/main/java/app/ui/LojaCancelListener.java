package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.LojaActivity;

/**
 * Listener de cancelamento da dialog de Loja
 */
public final class LojaCancelListener implements DialogInterface.OnCancelListener {

    public final LojaActivity activity;

    /**
     * Construtor da classe
     *
     * @param activity activity
     */
    public LojaCancelListener(LojaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog also cancels a pending store request and clears the field. Null
        // means there is nothing to cancel.
        if(activity.lojaTask != null){
            activity.lojaTask.cancelRequest();
            activity.lojaTask = null;
        }
    }
}
