/*
 * Dialog button handler that finishes SplashActivity whatever button index or dialog is passed in,
 * ending the splash screen.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashFinishNegativeListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashFinishNegativeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
