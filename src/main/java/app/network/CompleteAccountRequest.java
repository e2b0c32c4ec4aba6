/*
 * Sends the account-completion form as a JSON POST and maps the reply to a Cliente. The caller
 * supplies the form as a JSON string, and the public token field must be set before getEntity
 * runs, because getEntity adds it to that object. A null or missing "cliente" in the response
 * throws code -1001. Status 401, 409 and 423 become fixed negative codes. Status 422 becomes -422
 * with a message built from the server's per-field errors, each labelled through string resources.
 */
package app.network;

import android.content.Context;

import app.util.StringUtils;
import app.model.Cliente;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompleteAccountRequest extends BaseRequest {
    /**
     * Raw JSON text of the form. It is parsed anew each time getEntity runs, so it must hold a
     * valid JSON object.
     */
    public String requestBody2;
    /**
     * Used only by checkStatus to look up field labels among the app's string resources.
     */
    public Context context;

    public String token;

    public CompleteAccountRequest(Context context, ConnectionListener listener, String path, String requestBody) {
        super(listener, path);
        this.requestBody2 = requestBody;
        this.context = context;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/completar.json";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Starts from the base headers and adds the JSON content type, so the base headers are
        // sent as well.
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        JSONObject requestJson = new JSONObject(requestBody2);
        // A null token makes put remove the "token" key, so the body then carries no token at all.
        requestJson.put("token", token);

        return new StringEntity(requestJson.toString(), "UTF-8");
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException, ErroConexaoException {
        // The body is parsed twice: once for the null check and again to read the object.
        if (new JSONObject(response).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
        }

        JSONObject root = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(root);
    }

    @Override
    public final void checkStatus(int statusCode, String body) throws Exception {
        if (statusCode == 401) {
            throw new ErroConexaoException(-401);
        }

        if (statusCode == 409) {
            throw new ErroConexaoException(-409);
        }

        if (statusCode == 422) {
            String errorMsg = "";

            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body);

                    // Each key of the 422 body names a field and maps to an array of messages. For
                    // example {"email":["is invalid","is taken"]} yields two lines, "label: is
                    // invalid" and "label: is taken", joined by a newline.
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();

                        if (!json.isNull(key)) {
                            JSONArray errors = json.getJSONArray(key);
                            for (int i = 0; i < errors.length(); i++) {
                                if (!errorMsg.equalsIgnoreCase("")) {
                                    errorMsg += "\n";
                                }

                                // A string resource named "validacao_" plus the key supplies the
                                // label. When none exists, getIdentifier returns 0, and the key
                                // with underscores turned into spaces goes to
                                // StringUtils.fieldLabel; "data_nascimento" becomes "data
                                // nascimento".
                                int id = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());

                                String campo = "";

                                if (id > 0) {
                                    campo = context.getString(id);
                                } else {
                                    campo = StringUtils.fieldLabel(key.replace("_", " "));
                                }

                                errorMsg += (campo + ": " + errors.getString(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body, or a value that is not an array, still ends in -422,
                    // carrying whatever message was built before the failure.
                    e.printStackTrace();
                }
            }

            throw new ErroConexaoException(-422, errorMsg);
        }

        if(statusCode == 423) {
            throw new ErroConexaoException(-423);
        }

        super.checkStatus(statusCode, body);
    }
}
