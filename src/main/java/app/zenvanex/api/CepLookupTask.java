/*
 * Looks up an address by postal code with a GET to /cep/{cep} and returns the address parts as a
 * map. The session cookie is read from SessionManager each time headers are built. parseResponse
 * copies only the five address keys that are present and non-null.
 */
package app.zenvanex.api;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.zenvanex.EdicaoActivity;

import br.com.ralratro.zenvanex.model.SessionManager;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Busca endereço pelo CEP
 *
 */
public final class CepLookupTask extends ApiTask {

    public String cep;
    /**
     * This holds the same object that was passed to the base constructor, so the activity is both
     * the context and the listener.
     */
    public Context context;

    public CepLookupTask(EdicaoActivity context, EdicaoActivity listener, String cep) {
        super(context, listener);
        this.cep = cep;
        this.context = context;

    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        // The code is appended as given, without URL encoding; for example, cep "01001000" gives
        // "/cep/01001000".
        return "/cep/" + cep;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public Map.Entry<String, String>[] getHeaders() {
        // The Cookie value is taken from the session when headers are built, and
        // MP_ZENVANEX_TOTEM is always "1".
        return new Map.Entry[] {
                new AbstractMap.SimpleEntry<>("Cookie", SessionManager.getInstance(context).getCookie()),
                new AbstractMap.SimpleEntry<>("MP_ZENVANEX_TOTEM", "1")
        };
    }

    @Override
    public Object parseResponse(String response) throws Exception {
        try {
            Log.i(CepLookupTask.class.getSimpleName(), response);
            JSONObject objeto = new JSONObject(response);
            // Keys that are absent or null in the response are left out of the map, so callers
            // check each key before using it. A body that is not a JSON object throws
            // JSONException, which is reported as -1001.
            HashMap<String, String> dados = new HashMap<>();

            if (!objeto.isNull("tipo_logradouro")) {
                dados.put("tipo_logradouro", objeto.getString("tipo_logradouro"));
            }
            if (!objeto.isNull("logradouro")) {
                dados.put("logradouro", objeto.getString("logradouro"));
            }
            if (!objeto.isNull("bairro")) {
                dados.put("bairro", objeto.getString("bairro"));
            }
            if (!objeto.isNull("cidade")) {
                dados.put("cidade", objeto.getString("cidade"));
            }
            if (!objeto.isNull("estado")) {
                dados.put("estado", objeto.getString("estado"));
            }
            return dados;
        } catch (Exception e) {
            throw e;
        }
    }

}
