/*
 * Retry button handler for the splash screen. After dismissing its dialog, it runs the startup
 * checks again only when showTermsIfNeeded returns false.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashRetryListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashRetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SplashActivity splash = activity;
        if (!splash.showTermsIfNeeded()) {
            activity.checkStartupRequirements();
        }
    }
}
