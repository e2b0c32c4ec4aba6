package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.session.AppUtils;
import app.ui.NavigationActivity;
import app.account.SessionHandler;
import app.account.SessionDialogListener;

/**
 * One Runnable for the app's deferred dialogs chosen by kind: 1 the session-expired dialog, 2 the
 * app-rating prompt. The casts throw ClassCastException if owner, argument and extra do not match
 * the types that kind expects. (The library lambdas R8 had merged in, kinds 0 and 3, are in
 * MergedLibraryLambdas, out of the build.)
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
            case 1:
                {
                    SessionHandler handler = (SessionHandler) this.owner;
                    Context context = (Context) this.argument;
                    Activity activity = (Activity) this.extra;
                    // getClass() throws NullPointerException here if handler is null, before any
                    // dialog is built.
                    handler.getClass();
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle(R.string.erro);
                    builder.setMessage(R.string.erro_sessao_expirada);
                    builder.setPositiveButton(R.string.ok, new SessionDialogListener(handler, activity));
                    builder.create();
                    builder.show();
                    return;
                }
            case 2:
                {
                    Activity activity = (Activity) this.owner;
                    SharedPreferences prefs = (SharedPreferences) this.argument;
                    Dialog dialog = (androidx.appcompat.app.AlertDialog) this.extra;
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
                            bundle.putString("categoria", navigation.getString(R.string.ga_estacionamento));
                            navigation.analytics.logEvent("exibir_pedido_avaliacao", bundle);
                        }
                        dialog.show();
                    }
                    return;
                }
        }
    }
}
