/*
 * Registers a customer by POSTing form-encoded fields to "/conta/clientes.json" and builds a
 * Cliente from the reply's "cliente" object. Callers fill the public fields before the request
 * runs. getEntity always sends six core fields and adds each optional one only when it is
 * non-null. checkStatus maps statuses 401, 409, 422 and 423 to ErroConexaoException with the
 * negated status. For 422 it first builds a readable message from the per-field error lists, using
 * the Context to find localized labels. Every other status goes to the base check, and useCache
 * returns false.
 */
package app.network;

import android.content.Context;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.util.StringUtils;
import app.model.Cliente;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerRegisterRequest
extends BaseRequest {
    public String cpf;
    public String dataNascimento;
    public String email;
    public String fbId;
    public String nome;
    public String ntkChave;
    public String ntkCodigo;
    public String ntkToken;
    public String sexo;
    public String token;
    public String telefone;
    public String ddd;
    public String cep;
    public String senha;
    public String mobilicidadeCodigo;
    public String mobilicidadeToken;
    public String mobilicidadeRefreshToken;
    public String neposCodigo;
    public String neposToken;
    public String neposChave;
    /**
     * The Context is used only to look up string resources while building the 422 message.
     */
    public Context context;

    public CustomerRegisterRequest(Context context, ConnectionListener requestListener, String authToken) {
        super(requestListener, authToken);
        this.context = context;
    }

    @Override
    public final void checkStatus(int status, String body) throws Exception {
        if (status == 401) {
            throw new ErroConexaoException(-401);
        }
        if (status == 409) {
            throw new ErroConexaoException(-409);
        }
        if (status == 422) {
            // The message starts empty, so a 422 with a null body, or a body that fails to parse
            // at the start, still throws -422 with an empty message.
            String message = "";
            if (body != null) {
                try {
                    JSONObject object = new JSONObject(body);
                    Iterator<String> keys = object.keys();
                    message = "";
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys whose value is null are skipped. Any other value must be an array,
                        // or getJSONArray throws a JSONException that the catch below absorbs.
                        if (object.isNull(key)) continue;
                        // Each entry in a key's array adds one line. For example,
                        // {"cpf":["a","b"]} gives "<label>: a\n<label>: b". Lines from different
                        // keys follow the JSONObject's key iteration order.
                        JSONArray jsonArray = object.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            // A newline goes before every entry except the first one in the whole
                            // message.
                            if (!message.equalsIgnoreCase("")) {
                                message = message + "\n";
                            }
                            // Prefer a localized field label, falling back to the formatted key
                            int identifier = this.context.getResources().getIdentifier("validacao_" + key, "string", this.context.getPackageName());
                            // getIdentifier returns 0 when the string is missing. In that case
                            // "data_nascimento" falls back to StringUtils.fieldLabel("data
                            // nascimento").
                            message = message + (identifier > 0 ? this.context.getString(identifier) : StringUtils.fieldLabel(key.replace("_", " ")))
                                    + ": " + jsonArray.getString(i);
                        }
                    }
                }
                catch (JSONException jsonException) {
                    // A parse failure is only logged. Whatever was gathered before it is still
                    // thrown with -422 below.
                    jsonException.printStackTrace();
                }
            }
            throw new ErroConexaoException(-422, message);
        }
        if (status == 423) {
            throw new ErroConexaoException(-423);
        }
        // Statuses other than 401, 409, 422 and 423, success included, are handled by the base
        // class check.
        super.checkStatus(status, body);
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
        // These six pairs are added without a null check, unlike the optional fields that follow.
        arrayList.add(new BasicNameValuePair("cpf", this.cpf));
        arrayList.add(new BasicNameValuePair("nome", this.nome));
        arrayList.add(new BasicNameValuePair("email", this.email));
        arrayList.add(new BasicNameValuePair("sexo", this.sexo));
        arrayList.add(new BasicNameValuePair("data_nascimento", this.dataNascimento));
        arrayList.add(new BasicNameValuePair("token", this.token));
        // Each optional field is sent only when set, so data for an unlinked account stays out of
        // the form instead of being sent as an empty value.
        if (this.senha != null) {
            arrayList.add(new BasicNameValuePair("senha", this.senha));
        }
        if (this.fbId != null) {
            arrayList.add(new BasicNameValuePair("fb_id", this.fbId));
        }
        if (this.ntkCodigo != null) {
            arrayList.add(new BasicNameValuePair("ntk_codigo", this.ntkCodigo));
        }
        if (this.ntkToken != null) {
            arrayList.add(new BasicNameValuePair("ntk_token", this.ntkToken));
        }
        if (this.ntkChave != null) {
            arrayList.add(new BasicNameValuePair("ntk_chave", this.ntkChave));
        }
        if (this.ddd != null) {
            arrayList.add(new BasicNameValuePair("ddd", this.ddd));
        }
        if (this.telefone != null) {
            arrayList.add(new BasicNameValuePair("telefone", this.telefone));
        }
        if (this.cep != null) {
            arrayList.add(new BasicNameValuePair("cep", this.cep));
        }
        if (this.mobilicidadeCodigo != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_codigo", this.mobilicidadeCodigo));
        }
        if (this.mobilicidadeToken != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_token", this.mobilicidadeToken));
        }
        if (this.mobilicidadeRefreshToken != null) {
            arrayList.add(new BasicNameValuePair("mobilicidade_refresh_token", this.mobilicidadeRefreshToken));
        }
        if (this.neposCodigo != null) {
            arrayList.add(new BasicNameValuePair("nepos_codigo", this.neposCodigo));
        }
        if (this.neposToken != null) {
            arrayList.add(new BasicNameValuePair("nepos_token", this.neposToken));
        }
        if (this.neposChave != null) {
            arrayList.add(new BasicNameValuePair("nepos_chave", this.neposChave));
        }
        // The form is encoded as UTF-8 so accented names and addresses reach the server intact.
        return new UrlEncodedFormEntity(arrayList, "UTF-8");
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/clientes.json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // A missing or null "cliente" becomes ErroConexaoException(-1001). The reply is parsed a
        // second time on the next line to read the object.
        if (new JSONObject(response).isNull("cliente")) throw new ErroConexaoException(-1001);
        JSONObject object = new JSONObject(response).getJSONObject("cliente");
        return new Cliente(object);
    }

    @Override
    public final boolean useCache() {
        return false;
    }
}
