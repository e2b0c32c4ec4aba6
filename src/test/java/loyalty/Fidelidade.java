package loyalty;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import stubs.host.AppDriver;
import testing.App.Aberta;
import stubs.server.MallServer;

/** What the loyalty tests share: a signed-in device, the way in from home, small view helpers. */
final class Fidelidade {

    static final long ESPERA = 15_000;

    private Fidelidade() {
    }

    /** The device signed in as the account, as the sign-in leaves it: the session cookie and the client the server sent. */
    static void entrar(MallServer server, String id) throws Exception {
        testing.App.entrar(server, id);
    }

    /** Home (past the onboarding), then its loyalty card: the screen the card opens. */
    static Activity pelaHome(AppDriver driver) throws Exception {
        DestaquesActivity home = testing.App.home(driver);
        assertTrue(AppDriver.waitFor(() -> home.fidelidadeLayout.getVisibility() == View.VISIBLE, ESPERA));
        limpar(home);
        ((ViewGroup) home.fidelidadeLayout).getChildAt(0).performClick();
        return seguir(driver, home).tela;
    }

    /** Home's loyalty card opens the intro for a device whose stored client has no modality. */
    static LoginFidelidadeActivity intro(AppDriver driver) throws Exception {
        Activity tela = pelaHome(driver);
        assertTrue("opened " + tela, tela instanceof LoginFidelidadeActivity);
        return (LoginFidelidadeActivity) tela;
    }

    /** Starts the activity {@code from} started for a result. */
    static Aberta seguir(AppDriver driver, Activity from) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null, ESPERA);
        assertNotNull(from + " started nothing for a result", next[0]);
        shadowOf(from).getNextStartedActivity();
        return new Aberta(driver.start(next[0].intent), from, next[0].intent, next[0].requestCode);
    }

    /** Forgets the screens started so far (Robolectric keeps one queue for the whole app). */
    static void limpar(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // drained
        }
        while (shadowOf(any).getNextStartedActivity() != null) {
            // drained
        }
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Whether some text under the view shows the message. */
    static boolean mostra(View v, String mensagem) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(mensagem)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (mostra(((ViewGroup) v).getChildAt(i), mensagem)) return true;
            }
        }
        return false;
    }

    /** The alert shown last once the request behind it answered (progress dialogs are skipped). */
    static Dialog alerta() {
        return testing.App.alerta();
    }

    static String mensagem(Dialog d) {
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The client the app keeps on the device. */
    static JSONObject guardado() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new JSONObject(app.getSharedPreferences("cliente", Context.MODE_PRIVATE).getString("cliente_objeto", "{}"));
    }
}
