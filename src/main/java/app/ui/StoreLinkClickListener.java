/*
 * Click handler that opens the store link from the splash screen's version response through
 * IntentLauncher.openUrl, passing the URL as given plus a web form of it.
 */
package app.ui;

import android.view.View;

import app.model.VersionResponse;
import app.session.IntentLauncher;

import br.com.ralratro.mobitsplaza.SplashActivity;

public final class StoreLinkClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final IntentLauncher action;

    public StoreLinkClickListener(SplashActivity activity, IntentLauncher action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        IntentLauncher launcher = action;
        VersionResponse versionResponse = activity.versionResponse;
        String playStoreUrl = versionResponse.getUrl();
        if (versionResponse.getUrl().contains("market://")) {
            playStoreUrl = versionResponse.getUrl().replace("market://", "https://play.google.com/store/apps/");
        }
        launcher.openUrl(versionResponse.getUrl(), playStoreUrl);
    }
}
