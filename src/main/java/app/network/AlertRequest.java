package app.network;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import app.model.Alert;
import app.model.Cupom;
import app.model.Evento;
import app.model.Loja;
import app.model.Promocao;
import app.util.StringUtils;

/**
 * Loads one alert by id. Its target can be a store, a promotion, a coupon or an event, chosen by
 * "tipo".
 */
public final class AlertRequest
extends BaseRequest {
    public String alertId;

    public AlertRequest(RequestListener requestListener, String alertId, String authToken) {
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
        return StringUtils.concat(android.support.v4.media.b_2.m("/alertas/"), this.alertId, ".json");
    }

    @Override
    public final Object parseResponse(String response) {
        JSONObject jsonObject = new JSONObject(response);
        // If there is no "alerta" key, there is no alert, and the caller gets null instead of an
        // empty Alert.
        if (!jsonObject.has("alerta")) {
            return null;
        }
        JSONObject alertJson = jsonObject.getJSONObject("alerta");
        Alert alert = new Alert();
        // The required-version block, "tipo" and all target fields sit at the top level of the
        // reply, beside "alerta", not inside it.
        if (jsonObject.has("versao_obrigatoria")) {
            JSONObject versionJson = jsonObject.getJSONObject("versao_obrigatoria");
            alert.requiredVersion = versionJson.getString("versao");
            alert.requiredText = versionJson.getString("texto");
            alert.requiredUrl = versionJson.getString("url");
        }
        // Only loja, promo, cupom and evento produce a target. Any other "tipo" leaves the type,
        // target and text unset.
        if (jsonObject.has("tipo")) {
            Object target = null;
            String type = jsonObject.getString("tipo");
            if (type.equals("loja")) {
                Loja loja = new Loja();
                target = loja;
                loja.id = jsonObject.getInt("loja_id");
                loja.name = jsonObject.getString("loja_nome");
                loja.food = jsonObject.getBoolean("loja_alimentacao");
                loja.area = jsonObject.getString("loja_area");
            } else if (type.equals("promo")) {
                Promocao promocao = new Promocao();
                target = promocao;
                promocao.id = jsonObject.getInt("promo_id");
                promocao.name = jsonObject.getString("promo_nome");
                if (!jsonObject.isNull("promo_imagem")) {
                    promocao.image = jsonObject.getString("promo_imagem");
                }
                // easy_promo is read as text. Only "true", in any letter case, sets easy. A null,
                // absent or other value gives false.
                if (!jsonObject.isNull("easy_promo") && Boolean.parseBoolean(jsonObject.getString("easy_promo"))) {
                    promocao.easy = true;
                } else {
                    promocao.easy = false;
                }
            } else if (type.equals("cupom")) {
                Cupom cupom = new Cupom();
                target = cupom;
                cupom.id = jsonObject.getInt("cupom_id");
                // Hours, name and image of a coupon are optional. A null value leaves the field as
                // the constructor set it.
                if (!jsonObject.isNull("cupom_funcionamento")) {
                    cupom.operation = jsonObject.getString("cupom_funcionamento");
                }
                if (!jsonObject.isNull("cupom_nome")) {
                    cupom.name = jsonObject.getString("cupom_nome");
                }
                if (!jsonObject.isNull("cupom_imagem")) {
                    cupom.image = jsonObject.getString("cupom_imagem");
                }
            } else if (type.equals("evento")) {
                Evento evento = new Evento();
                target = evento;
                evento.id = jsonObject.getInt("evento_id");
                evento.name = jsonObject.getString("evento_nome");
                if (!jsonObject.isNull("evento_imagem")) {
                    evento.image = jsonObject.getString("evento_imagem");
                }
            }
            if (target != null) {
                alert.type = type;
                // The id is read only so that a missing or non-numeric id throws. Its value is not
                // stored.
                alertJson.getInt("id");
                alert.text = alertJson.getString("texto");
                alert.target = target;
            }
        } else {
            alertJson.getInt("id");
            alert.text = alertJson.getString("texto");
        }
        return alert;
    }
}
