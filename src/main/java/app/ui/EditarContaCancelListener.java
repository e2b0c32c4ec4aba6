/*
 * Closes the account editing screen whenever its dialog is cancelled, so the user never stays on
 * it once that dialog goes away.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EditarContaActivity;

public final class EditarContaCancelListener implements DialogInterface.OnCancelListener {
    public final EditarContaActivity activity;

    public EditarContaCancelListener(EditarContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Finishing here also drops the screen itself, not just the dialog.
        activity.finish();
    }
}
