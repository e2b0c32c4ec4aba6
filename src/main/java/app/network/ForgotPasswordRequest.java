/*
 * Requests a password reset for an email by POSTing JSON to "/esquecisenha" under the base_url_ntk
 * resource. The body wraps the email as {"mob2all":{"user":{"email":...}}}, and getHeaders marks
 * it as JSON. The reply is read from "mobile2all". A false "response" becomes
 * ErroConexaoException(-422), carrying the server message when it is non-empty. A successful reply
 * returns null, so callers learn of failure only through the exception.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.ui.LoginActivity;
import app.ui.RalratroApp;

public final class ForgotPasswordRequest
extends HttpTask {
    public String email;

    public ForgotPasswordRequest(LoginActivity loginActivity, String email) {
        super(loginActivity);
        this.email = email;
    }

    @Override
    public final void checkStatus(int status, String body) throws Exception {
        // Only delegates to HttpTask, with no statuses mapped specially here.
        super.checkStatus(status, body);
    }

    @Override
    public final String buildUrl() {
        // The URL is read through the static RalratroApp.appContext, which must already be set
        // when the request runs.
        return RalratroApp.appContext.getResources().getString(R.string.base_url_ntk) + "/esquecisenha";
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        JSONObject object = new JSONObject();
        JSONObject container = new JSONObject();
        JSONObject user = new JSONObject();
        user.put("email", (Object)this.email);
        container.put("user", (Object)user);
        object.put("mob2all", (Object)container);
        // The JSON text is sent as a UTF-8 string entity. Its content type comes from getHeaders,
        // not from the entity.
        return new StringEntity(object.toString(), "UTF-8");
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The returned map is an immutable single entry.
        return java.util.Collections.singletonMap("Content-Type", "application/json");
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/esquecisenha";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        JSONObject object = new JSONObject(response);
        // A reply that lacks "mobile2all", or has it as null, becomes ErroConexaoException(-1001).
        if (object.isNull("mobile2all")) {
            throw new ErroConexaoException(-1001);
        }
        // "response" and "message" sit inside "mobile2all", as in the NTK login reply (NtkLoginRequest).
        object = object.getJSONObject("mobile2all");
        // getBoolean throws if "response" is missing, so that key is required in every reply.
        if (!object.getBoolean("response")) {
            // A null or empty "message" gives -422 with no text. A non-empty message is passed on
            // to the exception.
            if (object.isNull("message")) throw new ErroConexaoException(-422);
            if (!object.getString("message").equalsIgnoreCase("")) throw new ErroConexaoException(-422, object.getString("message"));
            throw new ErroConexaoException(-422);
        }
        return null;
    }
}
