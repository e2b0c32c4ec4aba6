/*
 * Asks a separate service, whose root comes from resources, for a client's parking transactions
 * with a JSON POST. getEntity wraps an establishment id from resources as nepos.parametros, and
 * the client's token and user id as nepos.user. parseResponse turns nepos.transacoes into a list
 * of ComprovanteEstacionamento when nepos.response is true. A false response becomes -401 when
 * sessaoInvalida is true, and -422 otherwise, with the server's message when present.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;
import app.model.ComprovanteEstacionamento;
import app.ui.RalratroApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionsRequest extends HttpTask {
    public Cliente cliente;

    public TransactionsRequest(ConnectionListener requestListener, Cliente cliente) {
        super(requestListener);
        this.cliente = cliente;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Declares the body as JSON, since the entity is a plain string entity built from the JSON
        // text.
        Map<String, String> resultado = new HashMap<>();
        resultado.put("Content-Type", "application/json");
        return resultado;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // Resulting shape:
            // {"nepos":{"parametros":{"idEc":id},"user":{"token":...,"idUsuario":...}}}.
            JSONObject request = new JSONObject();
            JSONObject nepos   = new JSONObject();
            JSONObject params  = new JSONObject();
            JSONObject user    = new JSONObject();

            params.put("idEc", RalratroApp.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));
            user.put("token"  , cliente.getToken());
            user.put("idUsuario", cliente.getUserId());

            nepos.put("parametros", params);
            nepos.put("user"      , user);

            request.put("nepos", nepos);

            return new StringEntity(request.toString(), "UTF-8");
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final String buildUrl() {
        return RalratroApp.appContext.getResources().getString(R.string.base_url_nepos) + this.getPath();
    }

    @Override
    public final String getPath() {
        return "/lista/transacoes";
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            JSONObject nepos = new JSONObject(body).getJSONObject("nepos");
            if (nepos.getBoolean("response")) {
                JSONArray jsonTransacoes = nepos.getJSONArray("transacoes");
                List<ComprovanteEstacionamento> transacoes = new ArrayList<>();

                // An empty transacoes array yields an empty list rather than an error.
                for (int i = 0; i < jsonTransacoes.length(); i++) {
                    JSONObject item = jsonTransacoes.getJSONObject(i);
                    ComprovanteEstacionamento transacao = new ComprovanteEstacionamento(item);
                    transacoes.add(transacao);
                }

                return transacoes;
            } else {
                // isNull is checked first, so a missing sessaoInvalida is read as false instead of
                // making getBoolean throw.
                if (!nepos.isNull("sessaoInvalida") && nepos.getBoolean("sessaoInvalida")) {
                    throw new ErroConexaoException(-401);
                } else {
                    // A non-null message becomes the error text; otherwise -422 is thrown without
                    // text.
                    if (!nepos.isNull("message")) {
                        throw new ErroConexaoException(-422, nepos.getString("message"));
                    }
                    throw new ErroConexaoException(-422);
                }
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
