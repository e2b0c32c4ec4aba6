/*
 * Starts the splash screen's network work once its animation ends: a profile request only when an
 * account cookie is stored, then an app-config request in every case, both given the activity and
 * the stored cookie.
 */
package app.ui;

import android.view.animation.Animation;

import app.network.AppConfigRequest;
import app.network.ProfileRequest;
import app.session.AccountStorage;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class SplashAnimationListener implements Animation.AnimationListener {
    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (AccountStorage.hasAccountCookie(this.activity.getBaseContext())) {
            this.activity.profileRequest = new ProfileRequest(this.activity, AccountStorage.getAccountCookie(this.activity));
            this.activity.profileRequest.start();
        }
        // The config request is sent even without a stored cookie, using whatever getAccountCookie
        // returns.
        this.activity.appConfigRequest = new AppConfigRequest(this.activity, AccountStorage.getAccountCookie(this.activity));
        this.activity.appConfigRequest.start();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
