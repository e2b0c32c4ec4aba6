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
    public final void a(int event, Object bar) {
        Snackbar snackbar = (Snackbar) bar;
        if (finishOnDismiss) {
            activity.finish();
        }
    }
}
