package app.ui;

import android.content.DialogInterface;

/**
 * Listener de click de botão em uma dialog que nada faz.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Não faz nada
    }
}
