package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoFidelidadeActivity;

/**
 * Listener do cancel da dialog no ExtratoFidelidadeActivity, que fecha a tela
 */
public final class ExtratoCancelListener implements DialogInterface.OnCancelListener {

    public final ExtratoFidelidadeActivity activity;

    /**
     * Construtor da classe
     *
     * @param activity activity
     */
    public ExtratoCancelListener(ExtratoFidelidadeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with the back button, closes the whole statement
        // screen.
        activity.finish();
    }
}
