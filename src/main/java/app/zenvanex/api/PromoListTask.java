/*
 * Downloads the promotion list and turns each JSON entry into a Promocao, keeping only entries
 * whose tipo ends up as 2. The session cookie is sent only when one exists. Each array element
 * wraps its data in a "promo" object. Required text fields are read first, then the optional URL,
 * validity, image, participation and parameter sections, each applied only when present and
 * non-null. Any malformed entry makes the whole parse throw, so the listener gets a failure rather
 * than a partial list.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import br.com.ralratro.zenvanex.model.Alternative;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;
import app.util.DateFormatter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lista promoções Easy Promo
 *
 */
public final class PromoListTask extends ApiTask {

    public Context context;

    public PromoListTask(Context context, ApiTaskListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return "/promos.json";
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public Map.Entry<String, String>[] getHeaders() {
        // Returning null when there is no session cookie makes the base request send no Cookie
        // header at all, instead of an empty one.
        if (SessionManager.getInstance(context).getCookie() != null) {
            return new Map.Entry[] {new AbstractMap.SimpleEntry<>("Cookie", SessionManager.getInstance(context).getCookie())};
        }
        return null;
    }

    @Override
    public Object parseResponse(String response) throws Exception {
        List<Promocao> promos = new ArrayList<>();

        try {
            // Lê o array de promoções
            JSONArray array = new JSONArray(response);
            // The body must be a JSON array; an object or an empty body throws JSONException,
            // which is reported as -1001.
            for ( int i = 0; i < array.length(); i++ ) {
                JSONObject json = array.getJSONObject(i);

                // id, nome, chamada and descricao are required, so one missing field fails the
                // whole list.
                Promocao promo = new Promocao();

                // Informações obrigatórias
                promo.id = json.getJSONObject("promo").getLong("id");
                promo.nome = json.getJSONObject("promo").getString("nome");

                // Chamada e descrição
                promo.chamada = json
                        .getJSONObject("promo")
                        .getString("chamada");
                promo.descricao = json
                        .getJSONObject("promo")
                        .getString("descricao");

                // Url
                if (!json.getJSONObject("promo").isNull("url")
                        && json.getJSONObject("promo").getString("url").isEmpty() == false) {
                    // An empty string is treated like null here, so the field is left as
                    // constructed.
                    promo.urlSite = json.getJSONObject("promo").getString("url");
                }

                // Modo da url
                if (!json.getJSONObject("promo").isNull("modo_url")
                        && json.getJSONObject("promo").getString("modo_url").isEmpty() == false) {
                    promo.modoUrl = json.getJSONObject("promo").getString("modo_url");
                }

                // Título url
                if (!json.getJSONObject("promo").isNull("titulo_url")
                        && json.getJSONObject("promo").getString("titulo_url").isEmpty() == false) {
                    promo.textoBotaoSite = json.getJSONObject("promo").getString("titulo_url");
                }

                // Validade
                if (!json.getJSONObject("promo").isNull("validade")) {
                    // Only null is checked here; an empty string is still passed to
                    // DateFormatter.formatDate.
                    promo.validade = DateFormatter.formatDate(json.getJSONObject("promo").getString("validade"));
                }

                // Imagem
                if ( !json.getJSONObject("promo").isNull("imagem") ) {
                    // Absolute http(s) URLs are kept as they are. Anything else is treated as a
                    // path on the API host; for example, "/img/a.png" becomes base_url plus
                    // "/img/a.png".
                    if ( isHttpUrl( json.getJSONObject("promo").getString("imagem") ) ) {
                        promo.urlImagem = json.getJSONObject("promo").getString("imagem");
                    }
                    else {
                        promo.urlImagem = context.getString(R.string.base_url) + json.getJSONObject("promo").getString("imagem");
                    }
                }

                // Participação
                if ( !json.getJSONObject("promo").isNull("participando") ) {
                    // A value that JSONObject cannot read as a boolean throws and fails the whole
                    // list.
                    promo.participando = json.getJSONObject("promo").getBoolean("participando");
                }

                // Promoção Easy Promo
                if ( ! json.getJSONObject("promo").isNull("easy_promo")
                        && json.getJSONObject("promo").getBoolean("easy_promo") == true ) {
                    // This is the only place here that sets zenvaNex, and only promos with
                    // zenvaNex equal to 2 are returned.
                    promo.tipo = 2;
                }
                if ( ! json.getJSONObject("promo").isNull("parametros_easy_promo") ) {
                    // These parameters are parsed even for promos that the zenvaNex filter later
                    // drops, so malformed parameters on any item still fail the whole list.
                    JSONObject promoParametros = json
                            .getJSONObject("promo")
                            .getJSONObject("parametros_easy_promo");

                    // Tipo envio permitido
                    if ( ! promoParametros.isNull("envio_via") ) {
                        // The allowed send mode maps to a number: todas gives 1, qrcode 2 and foto
                        // 3. Any other string leaves tipoEnvio unchanged.
                        switch ( promoParametros.getString("envio_via") ) {
                            case "todas":
                                promo.tipoEnvio = 1;
                                break;

                            case "qrcode":
                                promo.tipoEnvio = 2;
                                break;

                            case "foto":
                                promo.tipoEnvio = 3;
                                break;
                        }
                    }

                    // Exige comprovante de pagamento
                    if ( ! promoParametros.isNull("requerer_comprovante_pagamento") ) {
                        promo.comprovante = promoParametros.getBoolean("requerer_comprovante_pagamento");
                    }

                    // Url regulamento
                    if ( ! promoParametros.isNull("url_regulamento")
                            && promoParametros.getString("url_regulamento").equals("") == false ) {
                        // An empty regulation or questionnaire URL is ignored, the same as a null
                        // one.
                        promo.regulamento = promoParametros.getString("url_regulamento");
                    }

                    // Url questionário
                    if ( ! promoParametros.isNull("url_questionario")
                            && promoParametros.getString("url_questionario").equals("") == false ) {
                        promo.questionario = promoParametros.getString("url_questionario");
                    }

                    // Participação encerrada
                    if ( ! promoParametros.isNull("participacao_encerrada") ) {
                        promo.ocultaBotoes = promoParametros.getBoolean("participacao_encerrada");
                    }

                    // Pergunta objetiva
                    if ( ! promoParametros.isNull("pergunta") ) {
                        // Once a question block exists, its texto and alternativas are required.
                        // Each alternative needs texto and correta, and alternatives keep the
                        // server's order.
                        JSONObject jsonPergunta = promoParametros.getJSONObject("pergunta");
                        promo.pergunta = jsonPergunta.getString("texto");

                        JSONArray jsonAlternativas = jsonPergunta.getJSONArray("alternativas");
                        List<Alternative> alternativas = new ArrayList<>();
                        for ( int j = 0; j < jsonAlternativas.length(); j++ ) {
                            Alternative alternativa = new Alternative();
                            alternativa.texto = jsonAlternativas.getJSONObject(j).getString("texto");
                            alternativa.correta = jsonAlternativas.getJSONObject(j).getBoolean("correta");
                            alternativas.add(alternativa);
                        }

                        promo.alternativas = alternativas;
                    }

                    // Extras
                    if ( ! promoParametros.isNull("extras") ) {
                        JSONObject jsonExtras = promoParametros.getJSONObject("extras");
                        if ( ! jsonExtras.isNull("bloqueio_qrcode") ) {
                            promo.bloqueioQrcode = jsonExtras.getString("bloqueio_qrcode");
                        }
                    }

                    // Pergunta ao vendedor
                    if ( ! promoParametros.isNull("pergunta_vendedor") ) {
                        JSONObject jsonPerguntaVendedor = promoParametros.getJSONObject("pergunta_vendedor");
                        // ativa, titulo and mensagem are all required whenever this block is
                        // present.
                        promo.perguntaVendedor = jsonPerguntaVendedor.getBoolean("ativa");
                        promo.tituloVendedor = jsonPerguntaVendedor.getString("titulo");
                        promo.mensagemVendedor = jsonPerguntaVendedor.getString("mensagem");
                    }

                    // Leitor mobile
                    if ( ! promoParametros.isNull("leitor_mobile") ) {
                        JSONObject jsonLeitorMobile = promoParametros.getJSONObject("leitor_mobile");
                        if ( ! jsonLeitorMobile.isNull("key") ) {
                            promo.codigoQrCode = jsonLeitorMobile.getString("key");
                        }
                    }
                }

                // Entries whose easy_promo flag was missing, null or false never got tipo 2 and
                // are dropped here. Filtering happens after each entry is fully parsed, and the
                // promotions kept stay in the server's order.
                if (promo.tipo == 2) {
                    promos.add(promo);
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return promos;
    }

}
