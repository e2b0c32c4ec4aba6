package app.ui.listeners;

import android.content.DialogInterface;

import br.com.ralratro.zenvanex.PromocoesActivity;

/**
 * Ends the PromocoesActivity whenever its dialog goes away, whether by dismiss() or by cancel(),
 * since a cancelled dialog is dismissed too.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final PromocoesActivity activity;

    public FinishOnDismissListener(PromocoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
