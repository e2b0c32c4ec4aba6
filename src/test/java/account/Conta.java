package account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.App.seguir;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import testing.App.Aberta;

/**
 * What the account tests share: the way a user reaches the account screens (home, the bottom bar's
 * menu, its account button), small view helpers, and activity results handed back as Android does.
 */
final class Conta {

    static final long ESPERA = 15_000;

    private Conta() {
    }

    /**
     * The Facebook SDK's content provider, which the device starts with the app (Robolectric creates
     * no manifest providers by itself; AppDriver.prepareDevice starts Picasso's). Facebook's
     * servers are not reached.
     */
    static void dispositivo() {
        Context app = RuntimeEnvironment.getApplication();
        if (!com.facebook.FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        }
    }

    /** Home as IntentLauncher.openHighlights opens it, past the first-access onboarding. */
    static DestaquesActivity home(AppDriver driver) throws Exception {
        dispositivo();
        return testing.App.home(driver);
    }

    /** Home, the bottom bar's menu, then the menu header's account button: the screen it opens for a result. */
    static Aberta pelaConta(AppDriver driver) throws Exception {
        DestaquesActivity home = home(driver);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).findViewById(R.id.menu_menu).performClick();
        Activity menu = driver.follow(home, 5_000);
        assertTrue("opened " + menu, menu instanceof MenuActivity);
        click(menu, R.id.entrar_minha_conta_button);
        return seguir(driver, menu);
    }

    /** The screen the options-menu item of {@code from} opens for a result. */
    static Aberta menu(AppDriver driver, Activity from, int item) throws Exception {
        limpar(from);
        assertTrue(shadowOf(from).clickMenuItem(item));
        idle();
        return seguir(driver, from);
    }

    /**
     * Forgets the screens started so far (Robolectric keeps one queue for the whole app), so that
     * {@link testing.App#seguir} finds the one the next action starts.
     */
    static void limpar(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // drained
        }
    }

    static void click(Activity activity, int id) {
        limpar(activity);
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceName(id) + " on " + activity);
        assertTrue(activity.getResources().getResourceName(id) + " is not shown", view.isShown());
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the spinner entry with this text. */
    static void choose(Activity activity, int id, String entry) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    static String selected(Activity activity, int id) {
        return String.valueOf(((Spinner) activity.findViewById(id)).getSelectedItem());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert shown last once the request behind it answered (progress dialogs are skipped). */
    static Dialog alerta() {
        return testing.App.alerta();
    }

    static String mensagem(Dialog d) {
        if (d == null) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static void botao(Dialog d, int which) {
        Button button = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        button.performClick();
        idle();
    }

    static void ok(Dialog d) {
        botao(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** The session cookie the app keeps ("" when signed out). */
    static String cookie() {
        return AccountStorage.getAccountCookie(RuntimeEnvironment.getApplication());
    }

    static boolean termina(Activity activity) {
        return AppDriver.waitFor(activity::isFinishing, ESPERA);
    }
}
