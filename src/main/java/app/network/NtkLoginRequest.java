/*
 * Logs a user in against a separate service whose base URL comes from a string resource, sending
 * the credentials as a JSON POST body. The reply is judged twice. First, checkStatus maps 401 and
 * 409 to errors. Then parseResponse accepts only a body whose mobile2all.response is true and
 * returns that object as a JSON string. The failures detected here surface as ErroConexaoException
 * with negative codes.
 */
package app.network;

import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import lombok.Lombok;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NtkLoginRequest extends HttpTask {
    public String email;
    public String password;

    public NtkLoginRequest(ConnectionListener connectionListener, String email, String password) {
        super(connectionListener);
        this.email = email;
        this.password = password;
    }

    @Override
    public String getPath() {
        return "/login";
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);

            // For example, {"mobile2all":{"response":false,"message":"x"}} throws -422 with "x".
            // An empty or null message gives -422 without text, and a body lacking mobile2all
            // throws -1001.
            if(!json.isNull("mobile2all")) {
                JSONObject jsonMobile2All = json.getJSONObject("mobile2all");

                if(jsonMobile2All.getBoolean("response")) {
                    return jsonMobile2All.toString();
                }
                else if(!jsonMobile2All.isNull("message") && !jsonMobile2All.getString("message").equalsIgnoreCase("")) {
                    throw new ErroConexaoException(-422, jsonMobile2All.getString("message"));
                }
                else {
                    throw new ErroConexaoException(-422);
                }
            }
            else {
                throw new ErroConexaoException(-1001);
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public String buildUrl()
    {
        // The full URL is built from the resource plus "/login" rather than from a URL passed in.
        // It reads the application-wide context, so RalratroApp.appContext must already be set
        // when this runs.
        return RalratroApp.appContext.getResources().getString(R.string.base_url_ntk) + "/login";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Declares the body as JSON.
        headers.put("Content-Type", "application/json");
        return headers;
    }


    @Override
    public HttpEntity getEntity() {
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject jsonMobile2All = new JSONObject();
            JSONObject jsonUser = new JSONObject();

            // The body nests the user under "mob2all", while the reply is read under "mobile2all",
            // so the two keys differ. The resulting body has the shape
            // {"mob2all":{"user":{"email":…,"senha":…}}}.
            jsonUser.put("email", email);
            jsonUser.put("senha", password);

            jsonMobile2All.put("user", jsonUser);

            rootJson.put("mob2all", jsonMobile2All);

            return new StringEntity(rootJson.toString(), "UTF-8");

        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public void checkStatus(int statusCode, String responseBody) {
        try {
            if(statusCode == 401) {
                throw new ErroConexaoException(-401);
            }
            else if(statusCode == 409)
            {
                JSONObject errors = new JSONObject(responseBody);
                JSONArray jsonArray = errors.getJSONArray("errors");
                String ret = "";

                // A 409 body must hold an "errors" array. Each entry is turned into text with
                // toString, so entries that are not strings also work, and the texts are joined by
                // newlines. For example, ["a",1] gives "a\n1".
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    if(i != 0)
                        ret += "\n";

                    ret += jsonArray.get(i).toString();
                }
                throw new ErroConexaoException(-409, ret);
            }
            else
            {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }
}
