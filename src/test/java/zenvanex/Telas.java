package zenvanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import br.com.ralratro.zenvanex.model.SessionManager;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/**
 * Moves through the promotions module's screens the way Android does: a screen started for a
 * result is opened over its caller (which is paused and stopped), and when it finishes its result
 * goes back to the caller, which restarts and resumes. Requests reach the replacement server.
 */
final class Telas {

    static final long ESPERA = 20_000;

    private final Map<Activity, ActivityController<? extends Activity>> controles = new HashMap<>();
    private final Map<Activity, Activity> chamadores = new HashMap<>();
    private final Map<Activity, Intent> pedidos = new HashMap<>();

    /** The module keeps its session in a process-wide singleton: each test starts signed out. */
    static void semSessao() throws Exception {
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        ActivityController<T> controle = Robolectric.buildActivity(tela, intent).setup();
        controles.put(controle.get(), controle);
        return controle.get();
    }

    /** The screen the given one started, opened over it; fails when none was started in time. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T seguir(Activity de, Class<T> esperada) throws Exception {
        Intent[] proximo = new Intent[1];
        // the system's own screens (the permission request) are not the app's
        if (!AppDriver.waitFor(() -> (proximo[0] = shadowOf(de).getNextStartedActivity()) != null && proximo[0].getComponent() != null, ESPERA)) {
            throw new AssertionError(de.getClass().getSimpleName() + " started no screen (" + proximo[0] + "); dialog: " + textoDialogo());
        }
        Intent intent = proximo[0];
        if (!esperada.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(de.getClass().getSimpleName() + " started " + intent.getComponent().getClassName());
        }
        ActivityController<? extends Activity> chamador = controles.get(de);
        if (chamador != null && !de.isFinishing()) chamador.pause().stop();
        T tela = abrir(esperada, intent);
        chamadores.put(tela, de);
        pedidos.put(tela, intent);
        return tela;
    }

    /** Waits for the screen to finish and hands its result to its caller, which comes back to the front. */
    Activity voltar(Activity tela) {
        if (!AppDriver.waitFor(tela::isFinishing, ESPERA)) {
            throw new AssertionError(tela.getClass().getSimpleName() + " did not finish; dialog: " + textoDialogo());
        }
        Activity chamador = chamadores.get(tela);
        ActivityController<? extends Activity> controle = controles.remove(tela);
        if (controle != null) controle.pause().stop().destroy();
        if (chamador == null) return null;
        ActivityController<? extends Activity> controleChamador = controles.get(chamador);
        if (!chamador.isFinishing()) {
            controleChamador.restart();
            shadowOf(chamador).receiveResult(pedidos.get(tela), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
            controleChamador.resume();
        }
        AppDriver.waitFor(() -> true, 0);
        return chamador;
    }

    /**
     * The next screen started by the app (the queue is the whole app's), skipping the system's own
     * (the permission request); its intent, or an AssertionError when none came in time.
     */
    static Intent proximaTela() {
        Intent[] proximo = new Intent[1];
        if (!AppDriver.waitFor(() -> (proximo[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && (proximo[0].getComponent() != null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(proximo[0].getAction())), ESPERA)) {
            throw new AssertionError("no screen was started; dialog: " + textoDialogo());
        }
        return proximo[0];
    }

    /** Gives a result to a screen the given one started and that the test plays itself (camera, reader). */
    static void responder(Activity de, Intent pedido, int resultado, Intent dados) {
        shadowOf(de).receiveResult(pedido, resultado, dados);
        AppDriver.waitFor(() -> true, 0);
    }

    static void clicar(Activity tela, int id) {
        View view = tela.findViewById(id);
        if (view == null) throw new AssertionError("no view " + tela.getResources().getResourceEntryName(id) + " on " + tela.getClass().getSimpleName());
        if (!view.performClick()) throw new AssertionError(tela.getResources().getResourceEntryName(id) + " did nothing");
        AppDriver.waitFor(() -> true, 0);
    }

    static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
        AppDriver.waitFor(() -> true, 0);
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Waits until no progress dialog is showing (the request came back). */
    static boolean esperarResposta() {
        return AppDriver.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
            return true;
        }, ESPERA);
    }

    /** The newest dialog on screen that is not a progress dialog, or null. */
    static Dialog dialogo() {
        Dialog ultimo = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) ultimo = d;
        }
        return ultimo;
    }

    static String textoDialogo() {
        Dialog d = dialogo();
        if (d == null) return null;
        TextView mensagem = d.findViewById(android.R.id.message);
        return mensagem == null ? "" : mensagem.getText().toString();
    }

    /** The access code the server last "sent" by e-mail for this CPF (its outbox, data "ep_emails"). */
    static String codigoEnviado(MallServer server, String cpf) throws Exception {
        JSONArray emails = server.data.getJSONArray("ep_emails");
        for (int i = emails.length() - 1; i >= 0; i--) {
            JSONObject email = emails.getJSONObject(i);
            if (cpf.equals(email.getString("cpf"))) return email.getString("codigo");
        }
        throw new AssertionError("no code was sent for " + cpf);
    }
}
