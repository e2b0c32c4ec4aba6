/*
 * Opens the home activity for navigation tests after clearing the first-access flag, so onboarding
 * is skipped. It uses the clear-top and single-top flags and returns the activity the driver
 * starts.
 */
package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import stubs.host.AppDriver;

/** Opens home as IntentLauncher.openHighlights does, past the first-access onboarding. */
final class Home {

    private Home() {
    }

    static DestaquesActivity open(AppDriver driver) throws Exception {
        // The application context is used so the flag lands in the same preferences file the app
        // reads.
        Context app = RuntimeEnvironment.getApplication();
        // the onboarding (InstrucoesContaActivity) runs only while "primeiroAcesso" is set
        app.getSharedPreferences(app.getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                .edit().putBoolean("primeiroAcesso", false).commit();
        Intent intent = new Intent(app, DestaquesActivity.class);
        // Clear-top with single-top reuses a home already on the stack instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity home = driver.start(intent);
        // The cast fails loudly if the driver started some other activity.
        return (DestaquesActivity) home;
    }
}
