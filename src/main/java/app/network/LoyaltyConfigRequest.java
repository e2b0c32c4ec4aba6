package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.model.Aviso;

/**
 * Tarefa para carregar a configuração de fidelidade do servidor.
 */
public final class LoyaltyConfigRequest extends BaseRequest {

    /**
     * Inicializa a requisição.
     * @param requestListener o listener a ser notificado do andamento para retornar o resultado.
     * @param apiKey          a chave de API do App.
     */
    public LoyaltyConfigRequest(ConnectionListener requestListener, String apiKey) {
        super(requestListener, apiKey);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/api/v1/fidelidade/configuracoes.json";
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            // Each key is added only when its JSON value is present and non-null. A body with
            // neither key yields an empty map.
            Map<String, Object> retorno = new HashMap<>();
            JSONObject jResultado = new JSONObject(body);

            if (!jResultado.isNull("aviso")) {
                JSONObject jAviso = jResultado.getJSONObject("aviso");

                retorno.put("aviso", new Aviso(jAviso));
            }

            if (!jResultado.isNull("leitor_mobile")) {
                // A non-null "leitor_mobile" object must contain a "key" string, or JSONException
                // is thrown.
                String chave = jResultado.getJSONObject("leitor_mobile").getString("key");
                retorno.put("leitor_mobile", chave);
            }

            return retorno;
        } catch (Throwable t) { throw sneakyThrow(t); }
    }

    // Relança a exceção original sem encapsulá-la.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
