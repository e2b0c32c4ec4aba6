package parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.GaragemLinkc;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** What the parking tests share: the signed-in client, the garages, and small view helpers. */
public final class Parking {

    static final String LINKC_URL = "http://127.0.0.1:18080/linkc/";
    static final String NEPOS_URL = "http://127.0.0.1:18080/nepos/";
    static final String CLIENTE = "c0ffee00-0000-4000-8000-000000000001";
    static final String NEPOS_CHAVE = "chave-nepos-maria";

    /** Errors the framework reported through its Callback. */
    static final List<String> erros = new ArrayList<>();

    private Parking() {
    }

    /**
     * Signs account 1 in on the device, with the ids the parking partners know it by (its uuid and
     * its Nepos identity, kept by the account once it accepted the Nepos terms).
     */
    static void signIn(MallServer server) throws Exception {
        JSONObject conta = server.accounts().getJSONObject("1");
        conta.put("uuid", CLIENTE);
        conta.put("identidade_nepos", new JSONObject().put("codigo", "NEP-1").put("token", "tok-nepos-maria")
                .put("chave", NEPOS_CHAVE).put("termo_aceito_em", "2026-01-10T10:00:00-03:00"));
        String cookie = server.openSession("1");
        Context app = RuntimeEnvironment.getApplication();
        JSONObject publico = new JSONObject(conta.toString());
        publico.remove("senha");
        app.getSharedPreferences("cliente", Context.MODE_PRIVATE).edit().putString("cliente_objeto", publico.toString()).commit();
        app.getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit().putString("cookie_conta_shopping", cookie).commit();
    }

    /** A fresh server with account 1 signed in on the device, and the framework started anew. */
    public static MallServer fresh() throws Exception {
        MallServer server = Servers.fresh();
        signIn(server);
        resetFramework();
        return server;
    }

    /** The framework and the app's WPS bridge are process-wide singletons: each test starts them again in its own application. */
    static void resetFramework() throws Exception {
        Field instance = MBFrameworkEstacionamento.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field remoto = cupons.CupomActivatorRemote.class.getDeclaredField("instance");
        remoto.setAccessible(true);
        remoto.set(null, null);
        erros.clear();
        // Material's snackbar queue is process-wide: one left showing by an earlier test holds the next back
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    static GaragemLinkc garagemLinkc(String id) {
        return new GaragemLinkc(id, LINKC_URL, "garagem-linkc", "senha-linkc", "trk-linkc-" + id);
    }

    static MBGaragemNepos garagemNepos(String id) {
        return new MBGaragemNepos(id, NEPOS_URL, "trk-nepos-" + id, 30);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceName(id) + " on " + activity);
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers "yes" on the alert on screen. */
    static void confirm(long millis) {
        dialogMessage(millis);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** The message of the alert on screen (progress dialogs aside), waiting for it. */
    static String dialogMessage(long millis) {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), millis);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) return null;
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            TextView message = d.findViewById(android.R.id.message);
            return message == null ? "" : message.getText().toString();
        }
        if (d instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        }
        return "";
    }

    /** Starts the activity that {@code from} started for a result; returns it with the intent it was started by. */
    static Object[] followForResult(AppDriver driver, Activity from, long millis) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null, millis);
        if (next[0] == null) return null;
        return new Object[]{driver.start(next[0].intent), next[0].intent};
    }

    /** Hands the result the finished {@code child} set back to {@code from}, as Android does. */
    static void returnResult(Activity from, Intent request, Activity child) {
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The text of the snackbar the activity shows, or null. */
    static String snackbar(Activity activity, long millis) {
        String[] texto = new String[1];
        AppDriver.waitFor(() -> (texto[0] = procurarTexto(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text)) != null, millis);
        return texto[0];
    }

    private static String procurarTexto(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup grupo = (android.view.ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                String t = procurarTexto(grupo.getChildAt(i), id);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The intent the activity started last, without starting it. */
    static Intent started(Activity from, long millis) {
        Intent[] next = new Intent[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null, millis);
        return next[0];
    }
}
