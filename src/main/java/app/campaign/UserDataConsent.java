package app.campaign;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the signed-in client let the beacon campaigns service receive their profile (name,
 * CPF, gender, birthday). IntervencaoFullLabActivity stores the answer in the preferences file
 * named by the client's id.
 */
public final class UserDataConsent {

    private UserDataConsent() {
    }

    public static boolean isGranted(Context context) {
        int clienteId = 0;
        try {
            JSONObject cliente = new JSONObject(context.getSharedPreferences("cliente", Context.MODE_PRIVATE).getString("cliente_objeto", ""));
            clienteId = cliente.getInt("id");
        } catch (JSONException e) {
            // No saved client (or no id): the answer of client 0 is read, as the screen wrote it.
        }

        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(clienteId), Context.MODE_PRIVATE);
        return prefs.getBoolean("aceitouAutorizacaoDadosFullLab", false);
    }
}
