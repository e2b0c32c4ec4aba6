/*
 * Sends a session and access code, plus an optional token, as a form-encoded POST, and turns a
 * successful reply into the customer data held by SessionManager. getMethod, getPath and getBody
 * describe the request. parseResponse copies the reply's cliente object into the SessionManager
 * fetched in the constructor and returns that same object, which getResult later hands back.
 * handleError turns a 400 body into an ErroConexaoException and passes every other status to the
 * base class. Checked exceptions are rethrown unchecked through sneakyThrow.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.model.SessionManager;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import app.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AccessCodeRequest extends ApiTask {
    public final String session;
    public final String code;
    public final String token;
    /**
     * Not final, unlike the request values: parseResponse writes into this object, so the caller
     * receives the instance obtained at construction rather than a copy.
     */
    public SessionManager customer;

    public AccessCodeRequest(Context context, ApiTask.ApiTaskListener listener, String session, String code, String token) {
        super(context, listener);

        this.session = session;
        this.code = code;
        // A null token becomes "" so getBody only has to test isEmpty. Both null and "" leave the
        // token parameter out of the body.
        this.token = token == null ? "" : token;
        this.customer = SessionManager.getInstance(context);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/easy_promo/v2/clientes/codigo_de_acesso.json";
    }

    @Override
    public final String getBody() {
        // Example: session "a b" and code "12" with no token give "sessao=a+b&codigo=12". A token
        // "x" adds "&token=x".
        return token.isEmpty() ? String.format("sessao=%s&codigo=%s", encode(session), encode(code)) : String.format("sessao=%s&codigo=%s&token=%s", encode(session), encode(code), encode(token));
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            JSONObject json = new JSONObject(body).getJSONObject("cliente");

            // cpf and email are read with no null check, so a missing key throws and the parse
            // fails. Every later field is copied only when the key is present and non-null,
            // because org.json's isNull is also true for an absent key. Otherwise the value
            // already on the customer is kept.
            customer.cpf = json.getString("cpf");
            customer.email = json.getString("email");
            if (!json.isNull("nome")) customer.name = json.getString("nome");
            if (!json.isNull("data_nascimento"))
                customer.birthDate = DateFormatter.formatDate(json.getString("data_nascimento"));
            if (!json.isNull("sexo")) customer.gender = json.getString("sexo");
            if (!json.isNull("rg")) customer.rg = json.getString("rg");
            if (!json.isNull("ddd")) customer.ddd = json.getString("ddd");
            if (!json.isNull("telefone")) customer.phone = json.getString("telefone");
            if (!json.isNull("tipo_logradouro"))
                customer.addressType = json.getString("tipo_logradouro");
            if (!json.isNull("logradouro")) customer.street = json.getString("logradouro");
            if (!json.isNull("numero")) customer.number = json.getString("numero");
            if (!json.isNull("complemento")) customer.complement = json.getString("complemento");
            if (!json.isNull("bairro")) customer.neighborhood = json.getString("bairro");
            if (!json.isNull("cidade")) customer.city = json.getString("cidade");
            if (!json.isNull("estado")) customer.state = json.getString("estado");
            if (!json.isNull("cep")) customer.zipCode = json.getString("cep");
            // The cookie is the first entry of the inherited cookies list, and it is set only when
            // that list exists.
            if (this.cookies != null)
                customer.cookie = this.cookies.get(0);

            return customer;
        }catch (Throwable throwable){
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void handleError(int httpStatus, String body) {
        try {
            // Only status 400 is parsed here. Each non-null entry of errors is appended, with a
            // newline unless it sits at the last index, so ["a","b"] gives "a\nb". A missing or
            // null errors key gives an empty message.
            if (httpStatus == 400) {
                JSONObject json = new JSONObject(body);

                StringBuilder errorMsg = new StringBuilder();

                if (json.has("errors") && !json.isNull("errors")) {
                    JSONArray errorArray = json.getJSONArray("errors");
                    for (int i = 0; i < errorArray.length(); i++) {
                        if (!errorArray.isNull(i)) {
                            errorMsg.append(errorArray.getString(i));
                            if (i < errorArray.length() - 1) errorMsg.append('\n');
                        }
                    }
                }

                // The negative status passes the 400 case on to listeners, with the joined server
                // messages as its text.
                throw new ErroConexaoException(-400, errorMsg.toString());
            } else {
                super.handleError(httpStatus, body);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final Object getResult() {
        return (SessionManager) result;
    }

    // Form-encodes a body parameter value as UTF-8.
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable leaves as-is. The
        // RuntimeException return type exists only so callers can write "throw sneakyThrow(...)"
        // and satisfy the compiler.
        throw (T) thrown;
    }
}
