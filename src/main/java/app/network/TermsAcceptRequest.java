/*
 * Posts a term-acceptance form to a path chosen by the caller and returns a TermsResult with the
 * reply's url and modo, plus an optional Cliente. The body holds the formatted acceptance time
 * when that time is positive, followed by every entry of params. checkStatus maps 400 and 422 to
 * error -400, with the server's messages on separate lines. It maps 428 to an ErroConexaoException
 * built from the reply's "cliente", and sends every other status to BaseRequest.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;

import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TermsAcceptRequest extends BaseRequest {

    public final String path;

    public final long termoAceitoEm;

    /**
     * May be null, in which case only the timestamp pair is sent; pair order follows the map's
     * iteration order.
     */
    public final Map<String, String> params;

    public TermsAcceptRequest(ConnectionListener requestListener, String apiKey, String path, long termoAceitoEm, Map<String, String> params) {
        super(requestListener, apiKey);
        this.path = path;
        this.termoAceitoEm = termoAceitoEm;
        this.params = params;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            // Zero or below omits the timestamp, so with null params the form body is empty.
            if (this.termoAceitoEm > 0) {
                String termoAceitoEm = DateFormatter.format(this.termoAceitoEm);
                nameValuePairs.add(new BasicNameValuePair("termo_aceito_em", termoAceitoEm));
            }

            if (this.params != null) {
                for (Map.Entry<String, String> entry : this.params.entrySet()) {
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }

            return new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            JSONObject jResultado = new JSONObject(body);
            Cliente cliente = null;

            if (!jResultado.isNull("cliente")) {
                cliente = new Cliente(jResultado.getJSONObject("cliente"));
            }

            TermsResult result = new TermsResult();
            // url and modo are required, since getString throws when either key is missing,
            // whereas a missing or null cliente just leaves that field null.
            result.url = jResultado.getString("url");
            result.modo = jResultado.getString("modo");
            result.cliente = cliente;
            return result;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 400 || statusCode == 422) {
                JSONObject jResultado = new JSONObject(responseBody);
                StringBuilder mensagem = new StringBuilder();
                JSONArray errors = jResultado.getJSONArray("errors");

                // Messages are joined with newlines between them, e.g. ["a","b"] gives "a\nb".
                for (int i = 0; i < errors.length() - 1; i++) {
                    mensagem.append(errors.getString(i)).append('\n');
                }

                mensagem.append(errors.getString(errors.length() - 1));

                throw new ErroConexaoException(-400, mensagem.toString());
            } else if (statusCode == 428) {
                JSONObject cliente = new JSONObject(responseBody).getJSONObject("cliente");
                throw new ErroConexaoException(new Cliente(cliente));
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Plain holder returned by parseResponse; cliente is null when the reply has none.
     */
    public static final class TermsResult {
        public String url;
        public String modo;
        public Cliente cliente;
    }

}
