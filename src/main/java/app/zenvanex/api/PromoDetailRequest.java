package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import model.Alternative;
import model.AtributoParticipacao;
import model.Promocao;
import model.SessionManager;

import util.DateUtils2;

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

        // Promo id 12 gives the path "/promos/12.json".
        return "/promos/"+promo.id+".json";
    }

    @Override
    public final Map.Entry<String, String>[] getHeaders() {
        SessionManager customer = SessionManager.getInstance(this.context5);

        // Details are requested with the session cookie.
        return new Map.Entry[]{
                new AbstractMap.SimpleEntry<>("Cookie", customer.getCookie())
        };
    }

    @Override
    public final String getBody() {
        return null;
    }

    @Override
    public final Object parseResponse(String result) {
        try{
            JSONObject promotionJson = new JSONObject(result);

            Promocao promotion = new Promocao();

            // id, nome, chamada and descricao are required. A missing one throws and fails the
            // whole parse.
            promotion.id = promotionJson.getJSONObject("promo").getLong("id");

            promotion.name = promotionJson.getJSONObject("promo").getString("nome");

            promotion.headline = promotionJson.getJSONObject("promo").getString("chamada");

            promotion.description = promotionJson.getJSONObject("promo").getString("descricao");

            // url, modo_url and titulo_url are set only when present, non-null and non-empty;
            // otherwise the fields keep their defaults.
            if(!promotionJson.getJSONObject("promo").isNull("url")) {
                if(!promotionJson.getJSONObject("promo").getString("url").isEmpty()){
                    promotion.url = promotionJson.getJSONObject("promo").getString("url");
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("modo_url")) {
                if(!promotionJson.getJSONObject("promo").getString("modo_url").isEmpty()){
                    promotion.urlMode = promotionJson.getJSONObject("promo").getString("modo_url");
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("titulo_url")) {
                if(!promotionJson.getJSONObject("promo").getString("titulo_url").isEmpty()){
                    promotion.urlTitle = promotionJson.getJSONObject("promo").getString("titulo_url");
                }
            }

            if (!promotionJson.getJSONObject("promo").isNull("validade")){

                promotion.validity = DateUtils2.formatDate(promotionJson.getJSONObject("promo").getString("validade"));
            }

            if(!promotionJson.getJSONObject("promo").isNull("imagem")){

                // Values that isHttpUrl rejects are prefixed with the base_url string resource.
                if(!isHttpUrl(promotionJson.getJSONObject("promo").getString("imagem"))) {
                    promotion.imageUrl =this.context5.getString(R.string.base_url) + promotionJson.getJSONObject("promo").getString("imagem");
                }else
                    promotion.imageUrl =promotionJson.getJSONObject("promo").getString("imagem");
            }

            if(!promotionJson.getJSONObject("promo").isNull("participando")){

                promotion.participating =promotionJson.getJSONObject("promo").getBoolean("participando");
            }

            // origin becomes 2 only when easy_promo is true. A false or missing value leaves it
            // unchanged.
            if(!promotionJson.getJSONObject("promo").isNull("easy_promo"))
                if(promotionJson.getJSONObject("promo").getBoolean("easy_promo"))
                    promotion.origin = 2;

            if(!promotionJson.getJSONObject("promo").isNull("parametros_easy_promo")){

                JSONObject metadataJson =
                        promotionJson.getJSONObject("promo").getJSONObject("parametros_easy_promo");

                if(!metadataJson.isNull("envio_via")) {
                    String barcodeType = metadataJson.getString("envio_via");

                    // The matching is case-sensitive: "todas" gives 1, "qrcode" 2 and "foto" 3.
                    // Any other value leaves sendMode unchanged.
                    switch(barcodeType){
                        case "qrcode":
                            promotion.sendMode = 2;
                            break;
                        case "foto":
                            promotion.sendMode = 3;
                            break;
                        case "todas":
                            promotion.sendMode = 1;
                            break;
                    }
                }

                if(!metadataJson.isNull("requerer_comprovante_pagamento")) {
                    promotion.requiresPaymentProof = metadataJson.getBoolean("requerer_comprovante_pagamento");
                }

                if(!metadataJson.isNull("url_regulamento")){
                    // An empty rules URL is ignored, like a null one.
                    if(!metadataJson.getString("url_regulamento").equals(""))
                        promotion.rulesUrl = metadataJson.getString("url_regulamento");

                }

                if(!metadataJson.isNull("url_questionario")){
                    if(!metadataJson.getString("url_questionario").equals(""))
                        promotion.questionnaireUrl = metadataJson.getString("url_questionario");

                }

                if(!metadataJson.isNull("participacao_encerrada")){

                    promotion.participationClosed =metadataJson.getBoolean("participacao_encerrada");
                }

                // Once "pergunta" is present, texto and alternativas are required, and each
                // alternative needs texto and correta. Alternatives keep the response order.
                if(!metadataJson.isNull("pergunta")) {

                    JSONObject quizJson = metadataJson.getJSONObject("pergunta");

                    promotion.questionText = quizJson.getString("texto");

                    JSONArray alternativesJson = quizJson.getJSONArray("alternativas");

                    List<Alternative> alternativeList = new ArrayList<>();

                    for(int y=0; y<alternativesJson.length(); y++) {

                        Alternative alternative = new Alternative();

                        alternative.text = alternativesJson.getJSONObject(y).getString("texto");

                        alternative.correct = alternativesJson.getJSONObject(y).getBoolean("correta");

                        alternativeList.add(alternative);
                    }

                    promotion.alternatives = alternativeList;
                }

                if(!metadataJson.isNull("extras")){
                    JSONObject extrasJson = metadataJson.getJSONObject("extras");

                    if (!extrasJson.isNull("bloqueio_qrcode")) {
                        promotion.qrCodeBlock = extrasJson.getString("bloqueio_qrcode");
                    }
                }

                // Once "pergunta_vendedor" is present, ativa, titulo and mensagem are all
                // required.
                if(!metadataJson.isNull("pergunta_vendedor")){

                    JSONObject vendorQuestion =metadataJson.getJSONObject("pergunta_vendedor");

                    promotion.sellerQuestionActive =vendorQuestion.getBoolean("ativa");

                    promotion.sellerQuestionTitle =vendorQuestion.getString("titulo");

                    promotion.sellerQuestionMessage = vendorQuestion.getString("mensagem");
                }

                if(!metadataJson.isNull("leitor_mobile")){

                    JSONObject leitor_mobile_json =metadataJson.getJSONObject("leitor_mobile");

                    if(!leitor_mobile_json.isNull("key")){
                        promotion.readerKey =leitor_mobile_json.getString("key");
                    }
                }
            }

            if(!promotionJson.getJSONObject("promo").isNull("status_easy_promo")){

                JSONObject status_easy_promo = promotionJson.getJSONObject("promo").getJSONObject("status_easy_promo");


                // Attributes are built in order: the "itens" entries first, then the observation
                // appended last under a fixed label.
                List<AtributoParticipacao> atributoParticipacaoList = new ArrayList<>();

                if(!status_easy_promo.isNull("itens")){

                    JSONArray itens_status = status_easy_promo.getJSONArray("itens");

                    for(int x=0; x<itens_status.length(); x++){
                        AtributoParticipacao atributo = new AtributoParticipacao();

                        atributo.name =itens_status.getJSONObject(x).getString("nome");

                        atributo.value =itens_status.getJSONObject(x).getString("valor");

                        atributoParticipacaoList.add(atributo);
                    }
                }

                if(!status_easy_promo.isNull("observacao")){

                    AtributoParticipacao atributo = new AtributoParticipacao();

                    atributo.name ="Observações";

                    atributo.value =status_easy_promo.getString("observacao");

                    atributoParticipacaoList.add(atributo);
                }

                if(!status_easy_promo.isNull("pergunta")){
                    JSONObject pergunta = status_easy_promo.getJSONObject("pergunta");

                    // The status question counts only when both titulo and mensagem are non-null.
                    // A missing detalhes becomes "".
                    if(!pergunta.isNull("titulo") && !pergunta.isNull("mensagem")){

                        promotion.hasStatusQuestion =true;

                        promotion.statusQuestionTitle =pergunta.getString("titulo");

                        promotion.statusQuestionMessage =pergunta.getString("mensagem");

                        if(!pergunta.isNull("detalhes")){
                            promotion.statusQuestionDetails =pergunta.getString("detalhes");
                        }else{
                            promotion.statusQuestionDetails ="";
                        }
                    }
                }

                if(!status_easy_promo.isNull("impressao_via_app")) {

                    JSONObject jsonCupomVirtual = status_easy_promo.getJSONObject("impressao_via_app");

                    if (!jsonCupomVirtual.isNull("disponivel")) {

                        // This reads the same object as jsonCupomVirtual.
                        promotion.printAvailable =status_easy_promo.getJSONObject("impressao_via_app").getBoolean("disponivel");
                    }
                }

                // hasQrCode is set to false explicitly only when status_easy_promo exists; without
                // it the field keeps its default.
                if(!status_easy_promo.isNull("qrcode")) {

                    JSONObject qrcodeJson = status_easy_promo.getJSONObject("qrcode");

                    promotion.hasQrCode =true;

                    promotion.qrCodeTitle =qrcodeJson.getString("titulo");

                    try {
                        // dados is URL-encoded as UTF-8, so "a b" becomes "a+b". UTF-8 is always
                        // supported, so the catch does not run in practice.
                        promotion.qrCodeUrl = this.context5.getString(R.string.base_url)+"/qrcode?dados="+
                                URLEncoder.encode(qrcodeJson.getString("dados"), "UTF-8");
                    } catch (UnsupportedEncodingException e3) {
                        e3.printStackTrace();
                    }

                    if (!qrcodeJson.isNull("mensagem")) {
                        promotion.qrCodeMessage =qrcodeJson.getString("mensagem");
                    }
                }else{
                    promotion.hasQrCode =false;
                }

                // Attributes are assigned whenever status_easy_promo exists, even as an empty
                // list.
                promotion.participationAttributes = atributoParticipacaoList;
            }

            return promotion;
        }catch (Throwable throwable){
            // Checked exceptions propagate unchanged, without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
