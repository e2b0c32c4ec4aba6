/*
 * Fetches one promotion by id with the session cookie and fills its participation status into the
 * same Promocao object it was given. parseResponse reads the optional status block under "promo".
 * The status items and the observation become a list of name/value attributes. The question, print
 * and QR code sections set flags and texts on the promotion. The promotion object is both changed
 * in place and returned as the result.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import br.com.ralratro.zenvanex.model.AtributoParticipacao;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detalhes de uma promoção por ID
 *
 */
public final class PromoDetailTask extends ApiTask {

    public final Promocao promo;
    /**
     * The cookie is captured once, in the constructor, so a session change after the task is
     * created does not affect this request.
     */
    public final String cookie;
    public Context context;

    public PromoDetailTask(Context context, ApiTaskListener listener, Promocao promo) {
        super(context, listener);
        cookie = SessionManager.getInstance(context).getCookie();
        this.promo = promo;
        this.context = context;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        // Example: id 42 gives "/promos/42.json".
        return "/promos/" + promo.id + ".json";
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public Map.Entry<String, String>[] getHeaders() {
        return new Map.Entry[] {new AbstractMap.SimpleEntry<>("Cookie", cookie)};
    }

    @Override
    public Object parseResponse(String response) throws Exception {
        // This stays null when the response has no status block, and that null is then stored on
        // the promotion, clearing any earlier attribute list.
        List<AtributoParticipacao> atributos = null;

        try {
            // Lê o objeto JSON
            JSONObject json = new JSONObject(response);

            // Preenche atributos
            if (json.getJSONObject("promo").isNull("status_easy_promo") == false) {
                JSONObject statusZenvaNex = json.getJSONObject("promo").getJSONObject("status_easy_promo");

                // Attributes keep the server's item order, followed by the observation if there is
                // one.
                atributos = new ArrayList<>();

                // Itens de status
                if (statusZenvaNex.isNull("itens") == false) {
                    JSONArray itens = statusZenvaNex.getJSONArray("itens");
                    for (int i = 0; i < itens.length(); i++) {
                        AtributoParticipacao atributo = new AtributoParticipacao();
                        atributo.nome = itens.getJSONObject(i).getString("nome");
                        atributo.valor = itens.getJSONObject(i).getString("valor");
                        atributos.add(atributo);
                    }
                }

                // Observação
                if (statusZenvaNex.isNull("observacao") == false) {
                    AtributoParticipacao atributo = new AtributoParticipacao();
                    atributo.nome = "Observações";
                    atributo.valor = statusZenvaNex.getString("observacao");
                    atributos.add(atributo);
                }

                // Pergunta vendedor
                if (statusZenvaNex.isNull("pergunta") == false) {
                    JSONObject jsonPergunta = statusZenvaNex.getJSONObject("pergunta");
                    // A question missing either its title or its message leaves temPalpite as it
                    // was. Only an absent question block sets it to false.
                    if (jsonPergunta.isNull("titulo") == false
                            && jsonPergunta.isNull("mensagem") == false) {
                        promo.temPalpite = true;
                        promo.nomePalpite = jsonPergunta.getString("titulo");
                        promo.tituloPalpite = jsonPergunta.getString("mensagem");
                        if ( ! jsonPergunta.isNull("detalhes") ) {
                            promo.descricaoPalpite = jsonPergunta.getString("detalhes");
                        }
                        else {
                            // When the details text is missing, the description is set to empty,
                            // so no text from an earlier response remains.
                            promo.descricaoPalpite = "";
                        }
                    }
                }
                else {
                    promo.temPalpite = false;
                }

                // Impressão via app
                if (statusZenvaNex.isNull("impressao_via_app") == false
                        && statusZenvaNex.getJSONObject("impressao_via_app").isNull("disponivel") == false) {
                    // Without this section or its flag, permiteImpressao keeps its current value.
                    promo.permiteImpressao = statusZenvaNex.getJSONObject("impressao_via_app").getBoolean("disponivel");
                }

                // QR Code
                if (statusZenvaNex.isNull("qrcode") == false) {
                    JSONObject jsonQrcode = statusZenvaNex.getJSONObject("qrcode");
                    promo.possuiQrcode = true;
                    promo.textoQrcode = jsonQrcode.getString("titulo");
                    try {
                        // The QR data is URL-encoded and appended as the dados query parameter to
                        // the /qrcode path on the base URL. Once a qrcode block exists, its titulo
                        // and dados keys are required.
                        promo.urlQrcode = context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(jsonQrcode.getString("dados"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (jsonQrcode.isNull("mensagem") == false) {
                        promo.subtitulo = jsonQrcode.getString("mensagem");
                    }
                }
                else {
                    promo.possuiQrcode = false;
                }
            }

            // Marca atributos
            promo.atributosParticipacao = atributos;

        } catch (Exception e) {
            throw e;
        }

        return promo;
    }

}
