/*
 * Static facade the app uses for Marketing Cloud. Each operation gets the helper singleton through
 * init(Context), which builds the config Bundle from app resources and the stored push token. It
 * then calls the helper's method by reflection and catches lookup and invocation failures, so
 * errors are logged or printed rather than thrown. checaContactKeyCliente ties login state to
 * push. getMarketCloudHelper runs that check on every call, so atualizarToken, handleMessage and
 * isMarketingCloudPush each re-sync the contact key and push state before acting.
 */
package br.com.ralratro.mobitsplaza.marketcloudsdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import app.model.Cliente;

import app.session.AccountStorage;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

public final class IntegradorMarketCloud {

    public static void ativaPush(Context context, boolean ligar) {
        try {
            // If init returns null, invoking an instance method on it throws NullPointerException.
            // That exception is caught below, so the toggle and the analytics event are both
            // skipped.
            Class.forName(MarketCloudHelper.class.getName()).getMethod("ativaPush", Boolean.TYPE).invoke(init(context), ligar);

            Bundle bundle = new Bundle();
            bundle.putString("contact_key", getContactKey(context));
            // The event records the current contact key and a yes/no resource string chosen by
            // ligar.
            bundle.putString("ativado", context.getString(ligar ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
            FirebaseAnalytics.getInstance(context).logEvent("ativar_push_marketing_cloud", bundle);

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            Log.e("MARKETCLOUD", "ERROR", e);
        }
    }

    public static void atualizarContactKey(Context context, String cc) {
        try {
            Class.forName(MarketCloudHelper.class.getName()).getMethod("atualizarContactKey", String.class).invoke(init(context), cc);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void atualizarToken(Context context, String token) {
        try {
            Class.forName(MarketCloudHelper.class.getName()).getMethod("atualizarToken", String.class).invoke(getMarketCloudHelper(context), token);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void checaContactKeyCliente(Cliente cl, Context context) {
        // Push is enabled only when the user id is non-empty and an account cookie exists. For
        // example, id "abc" with no cookie still disables push.
        String ck = cl.getUserId();
        if (ck == null || ck.isEmpty() || !AccountStorage.hasAccountCookie(context)) {
            ativaPush(context, false);
        } else {
            atualizarContactKey(context, ck);
            // The contact key is set before push is enabled, so the SDK's delayed registration can
            // proceed.
            ativaPush(context, true);
        }
    }

    public static Bundle getConfig(Context context) {
        Bundle bundle = new Bundle();
        // The keys here match those MarketCloudHelper reads; the notification icon comes from
        // another module's R class.
        bundle.putInt("ic_notificacao", br.com.ralratro.mobitsplaza.integradoreasypromo.R.drawable.ico_notification);
        bundle.putString("mkt_cloud_app_id", context.getString(R.string.mkt_cloud_app_id));
        bundle.putString("mkt_cloud_access_token", context.getString(R.string.mkt_cloud_access_token));
        bundle.putString("mkt_cloud_server_url", context.getString(R.string.mkt_cloud_server_url));
        bundle.putString("mkt_cloud_mid", context.getString(R.string.mkt_cloud_mid));
        bundle.putString("fcm_sender_id", context.getString(R.string.fcm_sender_id));
        // The push token is read at config time; the helper uses it only when the singleton is
        // first created.
        bundle.putString("token", app.ui.RalratroApp.getGcmToken(context));
        return bundle;
    }

    public static String getContactKey(Context context) {
        String contactKey = "";
        try {
            // Returns "" when reflection fails; otherwise it returns whatever the helper yields,
            // which may be read before the SDK is ready.
            contactKey = (String) Class.forName(MarketCloudHelper.class.getName()).getMethod("getContactKey").invoke(init(context));

        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return contactKey;
    }

    public static Object getMarketCloudHelper(Context context) {
        // Returns the helper, or null if init failed, after re-evaluating the client's push state.
        // That check calls init again through ativaPush and returns the same singleton.
        Object o = init(context);
        Cliente cl = new Cliente(context);
        checaContactKeyCliente(cl, context);
        return o;

    }

    public static void handleMessage(Context context, RemoteMessage message) {
        try {
            Class.forName(MarketCloudHelper.class.getName()).getMethod("handleMessage", RemoteMessage.class).invoke(getMarketCloudHelper(context), message);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context, Bundle config) {
        try {
            // MarketCloudHelper.class is passed as the receiver, which Method.invoke ignores for a
            // static method. This variant discards the helper it creates.
            Class.forName(MarketCloudHelper.class.getName()).getMethod("getInstance", Context.class, Bundle.class).invoke(MarketCloudHelper.class, context, config);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            // For InvocationTargetException the cause is the exception thrown inside getInstance,
            // for example during SDK config building.
            Throwable cause = e.getCause();
            Log.e("MARKETCLOUD", "init: ", cause);

        }
    }

    public static boolean isMarketingCloudPush(Context context, RemoteMessage msg) {

        try {
            Object isPush = Class.forName(MarketCloudHelper.class.getName()).getMethod("isMarketingCloudPush", RemoteMessage.class).invoke(getMarketCloudHelper(context), msg);
            // Returns false on any reflection failure or non-Boolean result. Fetching the helper
            // first also re-syncs the client's push state.
            if (isPush instanceof Boolean) {
                return (boolean) isPush;
            }
        } catch (NullPointerException | ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException e) {
            Log.e("MARKETCLOUD", "ERROR", e);
        }

        return false;
    }

    public static Object init(Context context) {
        // A config Bundle is built on each call, but getInstance uses it only on the very first
        // one; the cast checks the result's type.
        Bundle config = getConfig(context);
        Object object = null;
        try {
            object = MarketCloudHelper.class.cast(Class.forName(MarketCloudHelper.class.getName()).getMethod("getInstance", Context.class, Bundle.class).invoke(MarketCloudHelper.class, context, config));
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            Throwable cause = e.getCause();
            Log.e("MARKETCLOUD", "getMarketCloudHelper: ", cause);
        }
        return object;
    }
}
