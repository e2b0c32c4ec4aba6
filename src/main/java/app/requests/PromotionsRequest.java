/*
 * Fetches the parking promotions for a user's ticket with a GET that carries all of its data in
 * the query string. The query holds a key derived from the gateway password, the garage id, the
 * optional ticket and the promotion types from a string-array resource. A successful reply is a
 * JSON array, which parseResponse turns into a list of PromocaoEstacionamentoWPS. handleError maps
 * some HTTP failures to ErroConexaoException with the status negated.
 */
package app.requests;

import android.content.Context;
import android.content.res.Resources;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionsRequest extends TaskResult {
    /** tipos de promoção consultados */
    public String[] promotionTypes;

    /** ticket do usuário */
    public String ticket;

    /** chave de acesso à API, derivada da senha do gateway */
    public String apiKey;

    public PromotionsRequest(Context context, ConexaoListener listener, String ticket) {
        super(context, listener);

        Resources resources = context.getResources();
        promotionTypes = resources.getStringArray(R.array.tipos_promocao_estacionamento_wps);

        this.ticket = ticket;
        // When no WPS garage is configured, an empty password goes to StringUtils.hash instead of
        // the code failing on a null garage.
        final String senhaGateway = MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway() : "";
        // A fixed pt-BR locale makes the lower-casing independent of the device locale.
        this.apiKey = StringUtils.hash(senhaGateway)
                .toLowerCase(new Locale("pt", "BR"));
    }

    @Override
    public final String getBaseUrl() {
        return getWpsBaseUrl();
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        // The garage id is read on each call, not in the constructor, so the query uses the
        // framework's current garage.
        int idGaragem = MBFrameworkEstacionamento.getInstance(context).getGaragem();

        StringBuffer url = new StringBuffer();
        url.append("/2/promocoes");
        url.append("?apiKey=").append(apiKey);
        url.append("&idGaragem=").append(idGaragem);
        if (ticket != null) {
            url.append("&numeroTicket=").append(ticket);
        }
        url.append("&tiposPromocao=");
        // Types are joined with commas and no trailing comma, so {"A","B"} gives
        // tiposPromocao=A,B. An empty array leaves the parameter empty.
        for (int i = 0; i < promotionTypes.length; i++) {
            if (i > 0) {
                url.append(",");
            }
            url.append(promotionTypes[i]);
        }
        return url.toString();
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String responseBody) throws JSONException {
        // Each element must be a JSON object; any other element makes getJSONObject throw
        // JSONException.
        JSONArray promocoesJson = new JSONArray(responseBody);
        List<PromocaoEstacionamentoWPS> promocoes = new ArrayList<>();
        for (int i = 0; i < promocoesJson.length(); i++) {
            JSONObject promocaoJson = promocoesJson.getJSONObject(i);
            promocoes.add(new PromocaoEstacionamentoWPS(promocaoJson));
        }
        return promocoes;
    }

    @Override
    public final void handleError(int statusCode, String responseBody) throws ErroConexaoException, JSONException {
        // An error body that is not a JSON object throws JSONException here, before any status
        // check. A missing or null mensagem yields an empty message.
        JSONObject json = new JSONObject(responseBody);
        String errorString = (!json.isNull("mensagem")) ? json.getString("mensagem") : "";
        // Only 401, 403, 404 and 500 throw, each with its code negated (401 becomes -401). Any
        // other status returns normally.
        if (statusCode == 401) {
            throw new ErroConexaoException(-401, errorString);
        }
        if (statusCode == 500) {
            throw new ErroConexaoException(-500, errorString);
        }
        if (statusCode == 403) {
            throw new ErroConexaoException(-403, errorString);
        }
        if (statusCode == 404) {
            throw new ErroConexaoException(-404, errorString);
        }
    }
}
