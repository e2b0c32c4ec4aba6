package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.session.AppUtils;
import app.ui.NavigationActivity;
import app.facebook.login.GateKeeperManager;
import app.account.SessionHandler;
import app.account.SessionDialogListener;
import app.util.DateFormatter;

import org.json.JSONObject;

/**
 * One Runnable for several unrelated deferred actions chosen by kind. The casts throw
 * ClassCastException if owner, argument and extra do not match the types that kind expects.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;
    public final Object extra;

    public DeferredTask(int kind, Object owner, Object argument, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // kind selects the action; owner, argument and extra are cast to what that action needs
        switch (kind) {
            case 0:
                {
                    CameraController controller = (CameraController) this.owner;
                    CaptureRequest argument = (CaptureRequest) this.argument;
                    Runnable extra = (Runnable) this.extra;
                    // The request leaves deferredRequests before its listener is attached, and
                    // extra runs on the executor from DateFormatter.getExecutor() once that task
                    // completes.
                    controller.deferredRequests.remove(argument);
                    controller.getDeferredTask(argument).addListener(extra, DateFormatter.getExecutor());
                    return;
                }
            case 1:
                {
                    SessionHandler handler = (SessionHandler) this.owner;
                    Context context = (Context) this.argument;
                    Activity activity = (Activity) this.extra;
                    // getClass() throws NullPointerException here if handler is null, before any
                    // dialog is built.
                    handler.getClass();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.j(R.string.erro);
                    builder.c(R.string.erro_sessao_expirada);
                    builder.h(R.string.ok, new SessionDialogListener(handler, activity));
                    builder.b();
                    builder.l();
                    return;
                }
            case 2:
                {
                    Activity activity = (Activity) this.owner;
                    SharedPreferences prefs = (SharedPreferences) this.argument;
                    Dialog dialog = (androidx.appcompat.app.AlertDialog) this.extra;
                    int modePrivate = AppUtils.modePrivate;
                    // On a finishing or destroyed activity, nothing is stored, no event is sent
                    // and the dialog is not shown.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        String version = AppUtils.getAppVersion(activity);
                        // The version is written before the dialog appears, and apply() commits it
                        // asynchronously.
                        prefs.edit().putString("ultimaVersaoRequisitada", version).apply();
                        // Only a NavigationActivity has the analytics tracker, so other activities
                        // show the dialog without sending the event.
                        if (activity instanceof NavigationActivity) {
                            NavigationActivity navigation = (NavigationActivity) activity;
                            Bundle bundle = new Bundle();
                            androidx.fragment.app.n_2.p(navigation, R.string.ga_estacionamento, bundle, "categoria");
                            navigation.analytics.trackEvent("exibir_pedido_avaliacao", bundle);
                        }
                        dialog.show();
                    }
                    return;
                }
            default:
                {
                    String applicationId = (String) this.owner;
                    Context context = (Context) this.argument;
                    String gateKeepersKey = (String) this.extra;
                    GateKeeperManager instance = GateKeeperManager.instance;
                    GateKeeperManager.instance.getClass();
                    JSONObject object = GateKeeperManager.fetchGateKeepers();
                    // An empty result leaves the stored gatekeepers and lastFetchTime unchanged.
                    if (object.length() != 0) {
                        GateKeeperManager.storeGateKeepers(object, applicationId);
                        // Mode 0 is Context.MODE_PRIVATE.
                        context.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit()
                                .putString(gateKeepersKey, object.toString()).apply();
                        GateKeeperManager.lastFetchTime = System.currentTimeMillis();
                    }
                    // Cleanup and the flag reset happen whether or not anything was fetched. An
                    // exception from fetchGateKeepers skips both.
                    GateKeeperManager.cleanup();
                    GateKeeperManager.fetching.set(false);
                    return;
                }
        }
    }
}
