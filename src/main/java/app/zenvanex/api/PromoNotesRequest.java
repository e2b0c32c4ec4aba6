/*
 * Lists the notes sent for a promotion. It sends a GET with the session cookie to
 * /promos/{id}/notas.json and turns the JSON array into a list of Nota, one per element and in
 * order. Each element's nota_promo object supplies the id and send time. It also supplies either
 * an NF-e link or an image link, an optional rejection reason, a decision time and an approval
 * flag.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import br.com.ralratro.zenvanex.model.Nota;
import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import app.util.DateFormatter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoNotesRequest extends ApiTask {

    /**
     * Needed by getHeaders for the session cookie and by parseResponse for the base_url resource.
     */
    public Context context4;
    public Promocao promo;

    public PromoNotesRequest(Context context4, ApiTask.ApiTaskListener listener, Promocao promo){

        super(context4, listener);

        this.context4 = context4;
        this.promo = promo;
    }

    @Override
    public final Map.Entry<String, String>[] getHeaders() {
        // The cookie is taken from SessionManager each time headers are built.
        SessionManager session = SessionManager.getInstance(this.context4);
        return new Map.Entry[]{
                new AbstractMap.SimpleEntry<>("Cookie", session.getCookie())
        };

    }

    @Override
    public final String getPath() {

        StringBuilder request = new StringBuilder();


        request.append("/promos/");
        // Example: promo id 7 gives "/promos/7/notas.json".
        request.append(this.promo.id);

        request.append("/notas.json");

        return request.toString();
    }

    @Override
    public final String getBody() {

        // GET requests send no body.
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final Object parseResponse(String result) {
        try{
            List<Nota> notasList = new ArrayList<>();
            // The reply must be a top-level JSON array. An empty array gives an empty list.
            JSONArray notasJson = new JSONArray(result);


            for(int x=0; x<notasJson.length(); x++) {

                JSONObject nota = notasJson.getJSONObject(x);

                Nota newNota = new Nota();

                newNota.id = nota.getJSONObject("nota_promo").getLong("id");

                // cliente_enviou_em is required. An empty value gives an empty dataEnvio instead
                // of being formatted.
                String dataEnvioString = nota.getJSONObject("nota_promo").getString("cliente_enviou_em");

                if(dataEnvioString != null && !dataEnvioString.equalsIgnoreCase(""))
                newNota.dataEnvio = DateFormatter.formatDateTime(nota.getJSONObject("nota_promo").getString("cliente_enviou_em"));
                else
                    newNota.dataEnvio = "";

                // A non-null url_nfe marks the note as tipo 1 and uses that link. Otherwise the
                // note is tipo 0, imagem becomes required, and a relative image path gets the
                // base_url resource in front.
                if(!nota.getJSONObject("nota_promo").isNull("url_nfe")) {
                    newNota.tipo = 1;
                    newNota.url = nota.getJSONObject("nota_promo").getString("url_nfe");
                } else {

                    newNota.tipo = 0;

                    if(!isHttpUrl(nota.getJSONObject("nota_promo").getString("imagem")))

                        newNota.url = this.context4.getString(R.string.base_url) + nota.getJSONObject("nota_promo").getString("imagem");
                    else
                        newNota.url = nota.getJSONObject("nota_promo").getString("imagem");
                }

                // reprovacao is set only when motivo_reprovacao is present and non-null.
                if(!nota.getJSONObject("nota_promo").isNull("motivo_reprovacao"))
                    newNota.reprovacao = nota.getJSONObject("nota_promo").getString("motivo_reprovacao");

                // dataDecisao is left untouched when the key is missing or null, and set to null
                // when the value is empty.
                if(!nota.getJSONObject("nota_promo").isNull("avaliada_em")) {

                    String dataAvaliacao = nota.getJSONObject("nota_promo").getString("avaliada_em");

                    if (dataAvaliacao != null && !dataAvaliacao.equalsIgnoreCase(""))
                        newNota.dataDecisao = DateFormatter.formatDateTime(nota.getJSONObject("nota_promo").getString("avaliada_em"));
                    else
                        newNota.dataDecisao = null;
                }

                // aprovada defaults to false when missing or null.
                if(!nota.getJSONObject("nota_promo").isNull("aprovada"))
                    newNota.aprovada = nota.getJSONObject("nota_promo").getBoolean("aprovada");
                else
                    newNota.aprovada = false;



                notasList.add(newNota);
            }
            return notasList;
        }catch (Throwable throwable){
            // A malformed element or a missing required key aborts the whole list.
            throw sneakyThrow(throwable);
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
