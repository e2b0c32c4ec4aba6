/*
 * Snackbar callback that finishes VerCupomActivity on dismissal only when finishOnDismiss is true.
 * The constructor sets that final field to false.
 */
package app.ui;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public final class VerCupomSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final boolean finishOnDismiss;
    public final VerCupomActivity activity;

    public VerCupomSnackbarCallback(VerCupomActivity activity) {
        this.activity = activity;
        this.finishOnDismiss = false;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        if (finishOnDismiss) {
            activity.finish();
        }
    }
}
