package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cookie and the client JSON live in separate private preference files.
 */
public final class AccountStorage {
    /** Indica se o aplicativo tem um cookie de sessão do shopping. */
    public static boolean hasAccountCookie(Context context) {
        String cookieConta;
        // Only an absent key counts as logged out. An empty stored string still counts as a
        // cookie.
        cookieConta = context.getSharedPreferences("conta_shopping", Activity.MODE_PRIVATE).getString("cookie_conta_shopping", null);
        return (cookieConta != null);
    }

    /** Obtém o cookie de sessão do shopping. */
    public static String getAccountCookie(Context context) {
        // Returns "" when there is no cookie, not null.
        return context.getSharedPreferences("conta_shopping", Activity.MODE_PRIVATE).getString("cookie_conta_shopping", "");
    }

    /** Obtém o json com dados do usuário, caso ele esteja conetado no shopping. */
    public static JSONObject getClientJson(Context context) {
        JSONObject json;
        SharedPreferences preferences = context.getSharedPreferences("cliente", Activity.MODE_PRIVATE);
        try {
            // A missing client stores nothing, the empty-string parse fails, and the result is an
            // empty object.
            json = new JSONObject(preferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            json = new JSONObject();
            e.printStackTrace();
        }
        return json;
    }

    /** Desconecta o usuário atual do shopping. */
    public static void logout(Context context) {
        // limpar o cookie de cliente
        SharedPreferences preferences = context.getSharedPreferences("conta_shopping", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("cookie_conta_shopping");
        // commit() writes synchronously, so the cookie is gone before the analytics update.
        editor.commit();

        // limpar o id do usuário no analytics
        ((NavigationActivity) context).analytics.setUserId(null);
    }

    /** Define o cookie de sessão do shopping. */
    public static void saveAccountCookie(Context context, String cookieContaShopping) {
        SharedPreferences preferences = context.getSharedPreferences("conta_shopping", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cookie_conta_shopping", cookieContaShopping);
        // Written synchronously before the analytics id is set.
        editor.commit();

        // obter uuid do usuário atual
        SharedPreferences clientePreferences = context.getSharedPreferences("cliente", Activity.MODE_PRIVATE);
        JSONObject clienteUnico;
        try {
            clienteUnico = new JSONObject(clientePreferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            clienteUnico = new JSONObject();
        }
        // The same NavigationActivity requirement applies as in logout.
        FirebaseAnalytics analytics = ((NavigationActivity) context).analytics;
        String userId = "";
        try {
            // A missing client or "uuid" key leaves the analytics user id set to "".
            userId = clienteUnico.getString("uuid");
        } catch (JSONException ignored) { }

        // definir o id do usuário no analytics
        analytics.setUserId(userId);
    }
}
