/*
 * Fetches one promotion by id with a GET carrying the stored session cookie, and builds a new
 * Promocao from the reply's promo object. The promo passed in supplies only the id for the path,
 * and parseResponse never writes to it. Optional keys are read only when present and non-null, so
 * the fields they feed otherwise keep Promocao's defaults. The nested parametros_easy_promo and
 * status_easy_promo objects fill the delivery mode, quiz, seller question, guess and QR code
 * fields. Any parse failure is rethrown unchecked.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import br.com.ralratro.zenvanex.model.Alternative;
import br.com.ralratro.zenvanex.model.AtributoParticipacao;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import app.util.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is reponsible for request details of
 * a given promotion.
 */
public final class PromoDetailRequest extends ApiTask {

    /**
     * Kept because getHeaders needs it to reach SessionManager, and parseResponse needs it to read
     * the base_url string resource.
     */
    public Context context5;
    public final Promocao promo;

    public PromoDetailRequest(Context context5, ApiTask.ApiTaskListener listener, Promocao promo){
        super(context5, listener);

        this.context5 = context5;
        this.promo = promo;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {

        // Example: a promo with id 42 gives "/promos/42.json".
        return "/promos/"+promo.id+".json";
    }

    @Override
    public final Map.Entry<String, String>[] getHeaders() {
        // The cookie is read each time headers are built, not at construction, so a cookie stored
        // after this task is created is still sent.
        SessionManager customer = SessionManager.getInstance(this.context5);

        return new Map.Entry[]{
                new AbstractMap.SimpleEntry<>("Cookie", customer.getCookie())
        };
    }

    @Override
    public final String getBody() {
        // A GET carries no body.
        return null;
    }

    @Override
    public final Object parseResponse(String result) {
        try{
            JSONObject promotionJson = new JSONObject(result);

            Promocao promotion = new Promocao();

            // id, nome, chamada and descricao are required. A missing key throws and aborts the
            // whole parse.
            promotion.id = promotionJson.getJSONObject("promo").getLong("id");

            promotion.nome = promotionJson.getJSONObject("promo").getString("nome");

            promotion.chamada = promotionJson.getJSONObject("promo").getString("chamada");

            promotion.descricao = promotionJson.getJSONObject("promo").getString("descricao");

            // For url, modo_url and titulo_url, an empty string is treated like null and the field
            // stays unset.
            if(!promotionJson.getJSONObject("promo").isNull("url")) {
                if(!promotionJson.getJSONObject("promo").getString("url").isEmpty()){
                    promotion.urlSite = promotionJson.getJSONObject("promo").getString("url");
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("modo_url")) {
                if(!promotionJson.getJSONObject("promo").getString("modo_url").isEmpty()){
                    promotion.modoUrl = promotionJson.getJSONObject("promo").getString("modo_url");
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("titulo_url")) {
                if(!promotionJson.getJSONObject("promo").getString("titulo_url").isEmpty()){
                    promotion.textoBotaoSite = promotionJson.getJSONObject("promo").getString("titulo_url");
                }
            }

            // validade is passed through DateFormatter.formatDate before it is stored.
            if (!promotionJson.getJSONObject("promo").isNull("validade")){

                promotion.validade = DateFormatter.formatDate(promotionJson.getJSONObject("promo").getString("validade"));
            }

            if(!promotionJson.getJSONObject("promo").isNull("imagem")){

                // A relative image path gets the base_url resource in front, so "/img/a.png"
                // becomes base_url + "/img/a.png". Values that isHttpUrl accepts are kept
                // unchanged.
                if(!isHttpUrl(promotionJson.getJSONObject("promo").getString("imagem"))) {
                    promotion.urlImagem =this.context5.getString(R.string.base_url) + promotionJson.getJSONObject("promo").getString("imagem");
                }else
                    promotion.urlImagem =promotionJson.getJSONObject("promo").getString("imagem");
            }

            if(!promotionJson.getJSONObject("promo").isNull("participando")){

                promotion.participando =promotionJson.getJSONObject("promo").getBoolean("participando");
            }

            // tipo is set to 2 only when easy_promo is true. False or absent leaves it at its
            // default.
            if(!promotionJson.getJSONObject("promo").isNull("easy_promo"))
                if(promotionJson.getJSONObject("promo").getBoolean("easy_promo"))
                    promotion.tipo = 2;

            if(!promotionJson.getJSONObject("promo").isNull("parametros_easy_promo")){

                JSONObject metadataJson =
                        promotionJson.getJSONObject("promo").getJSONObject("parametros_easy_promo");

                if(!metadataJson.isNull("envio_via")) {
                    String barcodeType = metadataJson.getString("envio_via");

                    // The mapping is qrcode → 2, foto → 3, todas → 1. Any other text leaves
                    // tipoEnvio unchanged.
                    switch(barcodeType){
                        case "qrcode":
                            promotion.tipoEnvio = 2;
                            break;
                        case "foto":
                            promotion.tipoEnvio = 3;
                            break;
                        case "todas":
                            promotion.tipoEnvio = 1;
                            break;
                    }
                }

                if(!metadataJson.isNull("requerer_comprovante_pagamento")) {
                    promotion.comprovante = metadataJson.getBoolean("requerer_comprovante_pagamento");
                }

                // The regulation and questionnaire links are stored only when they are non-empty.
                if(!metadataJson.isNull("url_regulamento")){
                    if(!metadataJson.getString("url_regulamento").equals(""))
                        promotion.regulamento = metadataJson.getString("url_regulamento");

                }

                if(!metadataJson.isNull("url_questionario")){
                    if(!metadataJson.getString("url_questionario").equals(""))
                        promotion.questionario = metadataJson.getString("url_questionario");

                }

                // A closed participation sets ocultaBotoes from the server flag.
                if(!metadataJson.isNull("participacao_encerrada")){

                    promotion.ocultaBotoes =metadataJson.getBoolean("participacao_encerrada");
                }

                // Once pergunta is present, texto and alternativas are required, and each
                // alternative needs texto and correta. Alternatives keep their array order, and an
                // empty array gives an empty list.
                if(!metadataJson.isNull("pergunta")) {

                    JSONObject quizJson = metadataJson.getJSONObject("pergunta");

                    promotion.pergunta = quizJson.getString("texto");

                    JSONArray alternativesJson = quizJson.getJSONArray("alternativas");

                    List<Alternative> alternativeList = new ArrayList<>();

                    for(int y=0; y<alternativesJson.length(); y++) {

                        Alternative alternative = new Alternative();

                        alternative.texto = alternativesJson.getJSONObject(y).getString("texto");

                        alternative.correta = alternativesJson.getJSONObject(y).getBoolean("correta");

                        alternativeList.add(alternative);
                    }

                    promotion.alternativas = alternativeList;
                }

                if(!metadataJson.isNull("extras")){
                    JSONObject extrasJson = metadataJson.getJSONObject("extras");

                    if (!extrasJson.isNull("bloqueio_qrcode")) {
                        promotion.bloqueioQrcode = extrasJson.getString("bloqueio_qrcode");
                    }
                }

                // When pergunta_vendedor is present, ativa, titulo and mensagem are all required.
                if(!metadataJson.isNull("pergunta_vendedor")){

                    JSONObject vendorQuestion =metadataJson.getJSONObject("pergunta_vendedor");

                    promotion.perguntaVendedor =vendorQuestion.getBoolean("ativa");

                    promotion.tituloVendedor =vendorQuestion.getString("titulo");

                    promotion.mensagemVendedor = vendorQuestion.getString("mensagem");
                }

                // Only the key inside leitor_mobile is kept, as codigoQrCode.
                if(!metadataJson.isNull("leitor_mobile")){

                    JSONObject leitor_mobile_json =metadataJson.getJSONObject("leitor_mobile");

                    if(!leitor_mobile_json.isNull("key")){
                        promotion.codigoQrCode =leitor_mobile_json.getString("key");
                    }
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("status_easy_promo")){

                JSONObject status_easy_promo = promotionJson.getJSONObject("promo").getJSONObject("status_easy_promo");


                // The list is built even when no items follow. It is assigned only inside this
                // block, so without status_easy_promo, atributosParticipacao keeps its default.
                List<AtributoParticipacao> atributoParticipacaoList = new ArrayList<>();

                if(!status_easy_promo.isNull("itens")){

                    JSONArray itens_status = status_easy_promo.getJSONArray("itens");

                    for(int x=0; x<itens_status.length(); x++){
                        AtributoParticipacao atributo = new AtributoParticipacao();

                        atributo.nome =itens_status.getJSONObject(x).getString("nome");

                        atributo.valor =itens_status.getJSONObject(x).getString("valor");

                        atributoParticipacaoList.add(atributo);
                    }
                }

                // The observation is appended after the server's items as one extra entry labelled
                // "Observações".
                if(!status_easy_promo.isNull("observacao")){

                    AtributoParticipacao atributo = new AtributoParticipacao();

                    atributo.nome ="Observações";

                    atributo.valor =status_easy_promo.getString("observacao");

                    atributoParticipacaoList.add(atributo);
                }

                if(!status_easy_promo.isNull("pergunta")){
                    JSONObject pergunta = status_easy_promo.getJSONObject("pergunta");

                    // A guess is recorded only when both titulo and mensagem are non-null. A
                    // missing detalhes becomes "" rather than staying unset.
                    if(!pergunta.isNull("titulo") && !pergunta.isNull("mensagem")){

                        promotion.temPalpite =true;

                        promotion.nomePalpite =pergunta.getString("titulo");

                        promotion.tituloPalpite =pergunta.getString("mensagem");

                        if(!pergunta.isNull("detalhes")){
                            promotion.descricaoPalpite =pergunta.getString("detalhes");
                        }else{
                            promotion.descricaoPalpite ="";
                        }
                    }
                }

                if(!status_easy_promo.isNull("impressao_via_app")) {

                    JSONObject jsonCupomVirtual = status_easy_promo.getJSONObject("impressao_via_app");

                    if (!jsonCupomVirtual.isNull("disponivel")) {

                        // The object is fetched again here instead of reusing jsonCupomVirtual.
                        // The value is the same.
                        promotion.permiteImpressao =status_easy_promo.getJSONObject("impressao_via_app").getBoolean("disponivel");
                    }
                }

                if(!status_easy_promo.isNull("qrcode")) {

                    // Inside status_easy_promo, a qrcode object sets possuiQrcode to true and
                    // requires titulo and dados.
                    JSONObject qrcodeJson = status_easy_promo.getJSONObject("qrcode");

                    promotion.possuiQrcode =true;

                    promotion.textoQrcode =qrcodeJson.getString("titulo");

                    try {
                        // Example: dados "a b" gives base_url + "/qrcode?dados=a+b".
                        promotion.urlQrcode = this.context5.getString(R.string.base_url)+"/qrcode?dados="+
                                URLEncoder.encode(qrcodeJson.getString("dados"), "UTF-8");
                    } catch (UnsupportedEncodingException e3) {
                        // On an encoding failure, only the stack trace is printed: urlQrcode stays
                        // unset and parsing continues.
                        e3.printStackTrace();
                    }

                    if (!qrcodeJson.isNull("mensagem")) {
                        promotion.subtitulo =qrcodeJson.getString("mensagem");
                    }
                }else{
                    // possuiQrcode is set to false explicitly only when status_easy_promo exists
                    // but lacks qrcode.
                    promotion.possuiQrcode =false;
                }

                promotion.atributosParticipacao = atributoParticipacaoList;
            }

            return promotion;
        }catch (Throwable throwable){
            // JSON errors from any required key surface unchecked to the caller.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
