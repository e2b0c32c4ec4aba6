package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/** What the screen tests of several areas share: home, a signed-in device, screens started for a result, the alert shown last. */
public final class App {

    private App() {
    }

    /** Home as IntentLauncher.openHighlights opens it, past the first-access onboarding. */
    public static DestaquesActivity home(AppDriver driver) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                .edit().putBoolean("primeiroAcesso", false).commit();
        Intent intent = new Intent(app, DestaquesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return (DestaquesActivity) driver.start(intent);
    }

    /** The bottom bar's item on home: the screen it opens. */
    public static Activity barra(AppDriver driver, DestaquesActivity home, int item) throws Exception {
        home.findViewById(R.id.bottom_navigation).findViewById(item).performClick();
        return driver.follow(home, 5_000);
    }

    /** The bottom bar's menu on home, then its account button: the screen it opens for a result (My account when signed in). */
    public static Aberta conta(AppDriver driver, DestaquesActivity home) throws Exception {
        Activity menu = barra(driver, home, R.id.menu_menu);
        menu.findViewById(R.id.entrar_minha_conta_button).performClick();
        return seguir(driver, menu);
    }

    /** The build of a mall whose parking partner is this one (manifest meta-data PAGAMENTO_DISPONIVEL; an R.integer.pagamento_*). */
    public static void pagamento(int integer) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", app.getResources().getInteger(integer));
    }

    /** The device signed in as the account, as the sign-in leaves it: the session cookie and the client the server sent. */
    public static void entrar(MallServer server, String id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String cookie = server.openSession(id).split(";")[0];
        JSONObject cliente = new JSONObject(server.accounts().getJSONObject(id).toString());
        cliente.remove("senha");
        app.getSharedPreferences("cliente", Context.MODE_PRIVATE).edit().putString("cliente_objeto", cliente.toString()).commit();
        app.getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit().putString("cookie_conta_shopping", cookie).commit();
    }

    /** The alert shown last once the request behind it answered (progress dialogs are skipped). */
    public static Dialog alerta() {
        AppDriver.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }, 15_000);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    /** A screen started for a result, with the activity and request that started it. */
    public static final class Aberta {
        public final Activity tela;
        public final Activity origem;
        public final Intent pedido;
        public final int codigo;

        public Aberta(Activity tela, Activity origem, Intent pedido, int codigo) {
            this.tela = tela;
            this.origem = origem;
            this.pedido = pedido;
            this.codigo = codigo;
        }

        /** Hands the result this screen set back to the screen that started it, as Android does. */
        public void devolver() {
            shadowOf(origem).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity {@code from} started for a result. */
    public static Aberta seguir(AppDriver driver, Activity from) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppDriver.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 5_000);
        if (next[0] == null) throw new AssertionError(from + " started nothing for a result");
        if (shadowOf(from).peekNextStartedActivity() == next[0].intent) shadowOf(from).getNextStartedActivity();
        return new Aberta(driver.start(next[0].intent), from, next[0].intent, next[0].requestCode);
    }
}
