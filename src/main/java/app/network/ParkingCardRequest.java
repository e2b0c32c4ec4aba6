/*
 * Looks up a parking card at a separate service whose root comes from resources instead of the
 * default base URL. The constructor reads the parking API key and garage key from resources.
 * CartaoUtil then computes a signature from the card, the garage key, the udid and that API key.
 * getPath puts the card, garage key, udid and signature into path segments. parseResponse returns
 * a CartaoConsulta only when "consulta" marks the card valid. Otherwise it throws -422, carrying
 * the server's message when one is given.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.CartaoConsulta;
import app.session.CartaoUtil;
import app.ui.RalratroApp;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Tarefa de consultar cartão de estacionamento no servidor.
 */
public final class ParkingCardRequest extends HttpTask {

    public String udid;

    public String apiKey;

    public String chaveGaragem;

    public String assinatura;

    public String cartao;

    /**
     * Inicializa.
     *
     * @param requestListener o listener.
     * @param cartao          o cartão a ser consultado.
     */
    public ParkingCardRequest(ConnectionListener requestListener, String cartao, String udid) {
        super(requestListener);
        this.cartao = cartao;
        this.udid = udid;

        // RalratroApp.appContext must be set before construction, because the keys and the
        // signature are computed here once.
        apiKey = RalratroApp.appContext.getResources().getString(R.string.estacionamento_api_key);
        chaveGaragem = String.valueOf(RalratroApp.appContext.getResources().getString(R.string.chave_garagem));
        assinatura = CartaoUtil.gerarAssinatura(cartao, chaveGaragem, udid, apiKey);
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
        StringBuilder builder = new StringBuilder();
        builder.append("/consultarCartao");
        builder.append("/cartao/");
        builder.append(cartao);
        builder.append("/chaveGaragem/");
        builder.append(chaveGaragem);
        builder.append("/udid/");
        builder.append(udid);
        builder.append("/apiKey/");
        // The signature, not the raw API key, fills the apiKey segment.
        builder.append(assinatura);

        return builder.toString();
    }

    @Override
    public final String buildUrl() {
        // Uses the parking service root from resources in place of the shared base URL.
        return RalratroApp.appContext.getResources().getString(R.string.base_url_estacionamento) + this.getPath();
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            // A missing or null "consulta" is reported as error -1001.
            if (new JSONObject(body).isNull("consulta")) {
                throw new ErroConexaoException(-1001);
            }

            JSONObject jConsulta = new JSONObject(body).getJSONObject("consulta");

            if (jConsulta.getBoolean("cartaoValido")) {
                return new CartaoConsulta(jConsulta);
            } else {
                if (!jConsulta.isNull("mensagem")) {
                    throw new ErroConexaoException(-422, jConsulta.getString("mensagem"));
                } else {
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
