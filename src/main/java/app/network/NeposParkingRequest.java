/*
 * POSTs a JSON query to /consulta/estacionamento under a base URL from resources and maps the
 * reply's nepos object. When its response flag is true, the object becomes a NeposResult stamped
 * with this request's captureType. Otherwise an explicit sessaoInvalida true gives code -401, a
 * non-empty message gives -422 with that text, and anything else gives a bare -422.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.NeposResult;
import app.ui.RalratroApp;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class NeposParkingRequest extends HttpTask {

    public String token;
    public String cardNumber;
    public String userId;
    /**
     * Defaults to 0 if never set; copied onto the result so the caller gets back the value it
     * sent.
     */
    public int captureType;

    public NeposParkingRequest(ConnectionListener l) {
        super(l);
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> h = new HashMap<String, String>();
        h.put("Content-Type", "application/json");
        return h;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // Builds
            // {"nepos":{"user":{"token":…,"idUsuario":…},"numeroCartao":…,"tipoCaptura":…,"idEc":…}};
            // put with a null value removes the key, so unset string fields are left out.
            JSONObject jo = new JSONObject();
            JSONObject nepos = new JSONObject();
            JSONObject jUser = new JSONObject();

            jUser.put("token", token);
            jUser.put("idUsuario", userId);

            nepos.put("user", jUser);
            nepos.put("numeroCartao", cardNumber);
            nepos.put("tipoCaptura", captureType);

            nepos.put("idEc", RalratroApp.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
            jo.put("nepos", nepos);
            return new StringEntity(jo.toString(), "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String buildUrl() {
        return RalratroApp.appContext.getResources().getString(R.string.base_url_nepos) + getPath();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/consulta/estacionamento";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        try {
            // A missing or JSON-null nepos gives -1001 before the body is parsed a second time.
            if (new JSONObject(responseBody).isNull("nepos")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject joroot = new JSONObject(responseBody).getJSONObject("nepos");
            // getBoolean throws JSONException when response is absent, so that case bypasses the
            // mapped codes.
            if (joroot.getBoolean("response")) {
                NeposResult result = new NeposResult(joroot);
                result.captureType = captureType;
                return result;
            } else if (!joroot.isNull("sessaoInvalida") && joroot.getBoolean("sessaoInvalida")) {
                throw new ErroConexaoException(-401, "sessão expirada");
            } else if (!joroot.isNull("message") && !joroot.getString("message").equalsIgnoreCase("")) {
                throw new ErroConexaoException(-422, joroot.getString("message"));
            } else {
                throw new ErroConexaoException(-422);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) throws Exception {
        super.checkStatus(statusCode, responseBody);
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
