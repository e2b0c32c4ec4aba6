package app.network;

import org.apache.http.HttpEntity;

/**
 * Tarefa de consulta de cupom. Esta tarefa não retorna resultado.
 */
public final class CouponRequest extends BaseRequest {

    public int couponId;

    /**
     * Inicializa a tarefa
     * @param requestListener o listener para ser notificado da conclusão e retornar o resultado.
     * @param apiKey          a chave de API do App.
     * @param couponId        o ID do cupom.
     */
    public CouponRequest(ConnectionListener requestListener, String apiKey, int couponId) {
        super(requestListener, apiKey);
        this.couponId = couponId;
    }

    @Override
    public final String getPath() {
        StringBuilder builder = new StringBuilder();
        // For example, couponId 42 gives "/api/v1/pixel/cupons/42.json".
        builder.append("/api/v1/pixel/cupons/").append(couponId).append(".json");
        return builder.toString();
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
    public final Object parseResponse(String body) {
        // The response body is ignored, so success always delivers a null result.
        return null;
    }

}
