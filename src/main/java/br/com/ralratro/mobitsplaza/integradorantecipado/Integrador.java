package br.com.ralratro.mobitsplaza.integradorantecipado;

import android.content.Context;

import com.prizor.sdk.PrizorSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Glue between the app and the Prizor partner SDK, loaded by name from
 * antecipado.IntegradorAntecipado. The parameter map built by IntegradorCadastroAntecipado carries
 * the campaign configuration (appId, secret, campaignId, appName, appLogo, appBrand, colours,
 * "sac") and the user under "user"; the user map goes to the SDK as it is.
 */
public final class Integrador {

    private Integrador() {
    }

    public static void iniciarPrizor(Context context, Map<String, Object> params) {
        iniciar(context, PrizorSdk.Flow.PRIZOR, params);
    }

    public static void iniciarIris(Context context, Map<String, Object> params) {
        iniciar(context, PrizorSdk.Flow.IRIS, params);
    }

    @SuppressWarnings("unchecked")
    private static void iniciar(Context context, PrizorSdk.Flow flow, Map<String, Object> params) {
        Map<String, Object> config = new HashMap<>(params);
        Object user = config.remove("user");
        PrizorSdk.start(context, flow, config, (Map<String, Object>) user);
    }
}
