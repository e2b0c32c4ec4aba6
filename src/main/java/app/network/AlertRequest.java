/*
 * Fetches one alert by its id with a GET and turns the JSON reply into an Alert. The path is built
 * from alertId. parseResponse takes the message from the "alerta" object. It reads two optional
 * parts from the top level of the reply: a "versao_obrigatoria" block, and a "tipo" that chooses
 * which linked model (Loja, Promocao, Cupom or Evento) is built and attached. A reply without
 * "alerta" gives null instead of an error.
 */
package app.network;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.model.Alert;
import app.model.Cupom;
import app.model.Evento;
import app.model.Loja;
import app.model.Promocao;

public final class AlertRequest
extends BaseRequest {
    public String alertId;

    public AlertRequest(ConnectionListener requestListener, String alertId, String authToken) {
        super(requestListener, authToken);
        this.alertId = alertId;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        // alertId is appended as is, with no encoding, so an id of "15" gives "/alertas/15.json".
        return "/alertas/" + this.alertId + ".json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        // Callers must expect a null result when "alerta" is absent, because no exception is
        // raised here.
        if (!jsonObject.has("alerta")) {
            return null;
        }
        JSONObject alertJson = jsonObject.getJSONObject("alerta");
        Alert alert = new Alert();
        // The version fields come from the top-level object, not from "alerta". Once the block
        // exists, all three keys must be present strings or getString throws and the whole parse
        // fails.
        if (jsonObject.has("versao_obrigatoria")) {
            JSONObject versionJson = jsonObject.getJSONObject("versao_obrigatoria");
            alert.versao = versionJson.getString("versao");
            alert.mensagemAtualizacao = versionJson.getString("texto");
            alert.urlAtualizacao = versionJson.getString("url");
        }
        if (jsonObject.has("tipo")) {
            Object target = null;
            // The linked object's fields are also top-level keys, prefixed to match the tipo value
            // ("loja_", "promo_", "cupom_", "evento_").
            String type = jsonObject.getString("tipo");
            if (type.equals("loja")) {
                Loja loja = new Loja();
                target = loja;
                loja.id = jsonObject.getInt("loja_id");
                loja.nome = jsonObject.getString("loja_nome");
                loja.alimentacao = jsonObject.getBoolean("loja_alimentacao");
                loja.area = jsonObject.getString("loja_area");
            } else if (type.equals("promo")) {
                Promocao promocao = new Promocao();
                target = promocao;
                promocao.id = jsonObject.getInt("promo_id");
                promocao.titulo = jsonObject.getString("promo_nome");
                // isNull is true both for a missing key and for a JSON null, so an absent image
                // just leaves the field unset.
                if (!jsonObject.isNull("promo_imagem")) {
                    promocao.imagem = jsonObject.getString("promo_imagem");
                }
                // zenvaNex becomes true only when "easy_promo" is present, not null, and its
                // string value parses as "true", ignoring case. Any other value, such as "1",
                // gives false.
                if (!jsonObject.isNull("easy_promo") && Boolean.parseBoolean(jsonObject.getString("easy_promo"))) {
                    promocao.zenvaNex = true;
                } else {
                    promocao.zenvaNex = false;
                }
            } else if (type.equals("cupom")) {
                Cupom cupom = new Cupom();
                target = cupom;
                cupom.id = jsonObject.getInt("cupom_id");
                if (!jsonObject.isNull("cupom_funcionamento")) {
                    cupom.funcionamento = jsonObject.getString("cupom_funcionamento");
                }
                if (!jsonObject.isNull("cupom_nome")) {
                    cupom.nome = jsonObject.getString("cupom_nome");
                }
                if (!jsonObject.isNull("cupom_imagem")) {
                    cupom.imagem = jsonObject.getString("cupom_imagem");
                }
            } else if (type.equals("evento")) {
                Evento evento = new Evento();
                target = evento;
                evento.id = jsonObject.getInt("evento_id");
                evento.titulo = jsonObject.getString("evento_nome");
                if (!jsonObject.isNull("evento_imagem")) {
                    evento.imagem = jsonObject.getString("evento_imagem");
                }
            }
            // An unrecognised tipo leaves target null. The Alert then keeps no tipo, message or
            // object, only the version fields if they were read.
            if (target != null) {
                alert.tipo = type;
                alertJson.getInt("id");
                alert.mensagem = alertJson.getString("texto");
                alert.objeto = target;
            }
        } else {
            // Without a "tipo", only the alert text is copied and tipo and objeto stay unset.
            alertJson.getInt("id");
            alert.mensagem = alertJson.getString("texto");
        }
        return alert;
    }
}
