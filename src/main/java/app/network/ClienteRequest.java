/*
 * Posts a form-encoded body to a path chosen by the caller and turns the JSON reply into a
 * Cliente. getEntity adds the term-acceptance timestamp only when it is positive. parseResponse
 * requires a non-null "cliente" object. checkStatus turns a 400 reply into an ErroConexaoException
 * that carries the server's error lines, and passes every other status to BaseRequest. Checked
 * exceptions from JSON parsing and encoding leave each override unwrapped through sneakyThrow.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;

import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tarefa para solicitar informações de cliente ao servidor.
 */
public final class ClienteRequest extends BaseRequest {

    public final String path;

    /**
     * Passed to DateFormatter.format; a value of zero or below leaves the field out of the body.
     */
    public final long termoAceitoEm;

    /**
     * Inicializa
     * @param requestListener o listener.
     * @param apiKey          a chave de API.
     */
    public ClienteRequest(final ConnectionListener requestListener, final String apiKey, final String path, long termoAceitoEm) {
        super(requestListener, apiKey);
        this.path = path;
        this.termoAceitoEm = termoAceitoEm;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            if (this.termoAceitoEm > 0) {
                String termoAceitoEm = DateFormatter.format(this.termoAceitoEm);
                nameValuePairs.add(new BasicNameValuePair("termo_aceito_em", termoAceitoEm));
            }

            // The named-charset constructor declares UnsupportedEncodingException, which is why
            // the body is built inside try.
            return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final String getPath() {
        return this.path;
    }

    @Override
    public final Object parseResponse(final String body) {
        try {
            // A missing or null "cliente" key is reported as error -1001 rather than as a
            // JSONException from getJSONObject.
            if (new JSONObject(body).isNull("cliente")) {
                throw new ErroConexaoException(-1001);
            }

            JSONObject jCliente = new JSONObject(body).getJSONObject("cliente");

            return new Cliente(jCliente);
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 400) {
                JSONObject jResultado = new JSONObject(responseBody);
                StringBuilder mensagem = new StringBuilder();

                JSONArray errors = jResultado.getJSONArray("errors");
                // Every message but the last gets a trailing newline, so ["a","b","c"] becomes
                // "a\nb\nc".
                for (int i = 0; i < errors.length() - 1; i++) {
                    mensagem.append(errors.getString(i)).append('\n');
                }

                mensagem.append(errors.getString(errors.length() - 1));

                throw new ErroConexaoException(-400, mensagem.toString());
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the Throwable leaves unchanged; the return type only
        // lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
