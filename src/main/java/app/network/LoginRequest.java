/*
 * Signs a user in by POSTing login, password and token as a UTF-8 form to /conta/sign_in.json with
 * caching off, and builds a Cliente from the reply's cliente object. Status 401 becomes code -401,
 * and 400 becomes -400 with the errors array joined by newlines; other statuses go to the
 * inherited check.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginRequest extends BaseRequest {

    public String login;
    public String password;
    public String token;

    /**
     * Set first in parseResponse, so it keeps the raw body even when parsing then fails.
     */
    public String responseBody2;

    public LoginRequest(ConnectionListener l, String authCookie) {
        super(l, authCookie);
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final HttpEntity getEntity() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("login", login));
        nvps.add(new BasicNameValuePair("senha", password));
        nvps.add(new BasicNameValuePair("token", token));
        try {
            return new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/sign_in.json";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        try {
            responseBody2 = responseBody;
            // A missing or JSON-null cliente gives code -1001; the body is parsed again below to
            // read it.
            if (new JSONObject(responseBody).isNull("cliente")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject joroot = new JSONObject(responseBody).getJSONObject("cliente");
            return new Cliente(joroot);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 401) {
                throw new ErroConexaoException(-401);
            } else if (statusCode == 400) {
                JSONObject jObj = new JSONObject(responseBody);
                // getJSONArray throws when errors is absent, so such a 400 surfaces as a
                // JSONException rather than the -400 error.
                JSONArray msg = jObj.getJSONArray("errors");
                String error = "";
                for (int i = 0; i < msg.length(); i++) {
                    if (i != 0) {
                        error += "\n";
                    }
                    // get(i).toString() accepts non-string entries, so ["a", 5] becomes "a\n5".
                    error += msg.get(i).toString();
                }
                throw new ErroConexaoException(-400, error);
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
