package partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model.Cliente;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/**
 * What the partner tests share: a phone signed in to an account, the ways a user takes (home, the
 * bottom bar, the menu's account button), screens started for a result, and view helpers.
 */
final class Telas {

    static final long ESPERA = 15_000;

    private Telas() {
    }

    /**
     * The phone as an earlier sign-in to the account left it: the client the server answered and the
     * session cookie it set. Returns the session id.
     */
    static String conectado(MallServer server, String contaId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject conta = new JSONObject(server.accounts().getJSONObject(contaId).toString());
        conta.remove("senha");
        new Cliente(conta).save(app);
        String cookie = server.openSession(contaId);
        app.getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit().putString("cookie_conta_shopping", cookie).commit();
        return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    /**
     * Home as the app opens it (IntentLauncher.openHighlights), past the first-access onboarding; with
     * the Facebook SDK's provider the device starts with the app (the sign-in screen uses the SDK).
     */
    static DestaquesActivity home(AppDriver driver) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (!com.facebook.FacebookSdk.isInitialized()) {
            org.robolectric.Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        }
        return testing.App.home(driver);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceName(id) + " on " + activity);
        assertTrue(activity.getResources().getResourceName(id) + " is not shown", view.isShown());
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert shown last, once the request behind it answered (progress dialogs are skipped). */
    static Dialog alerta() {
        return testing.App.alerta();
    }

    static String mensagem(Dialog d) {
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void ok(Dialog d) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
