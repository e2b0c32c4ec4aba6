/*
 * Runs a text search against /busca.json and turns the grouped results into a list of
 * ModalitySection, one per group with kept items. The constructor fills sectionTitles with
 * localized titles per group key. parseResponse builds an ItemBusca for each result and turns its
 * optional "objeto" into a model chosen by the group key. currentObject is shared state: it is set
 * for each result before parseStore, which reads it, is called.
 */
package app.network;

import app.model.Cupom;
import app.model.Espetaculo;
import app.model.Evento;
import app.model.Filme;
import app.model.Floor;
import app.model.ItemBusca;
import app.model.Loja;
import app.model.ModalitySection;
import app.model.Oferta;
import app.model.Promocao;
import app.ui.RalratroApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchRequest extends BaseRequest
{
    /**
     * Raw search text; URL-encoded in getPath.
     */
    public String                    query;

    /**
     * The "objeto" of the result being parsed, or null; only meaningful during parseResponse.
     */
    public JSONObject                currentObject;
    public HashMap<String, String>  sectionTitles;

    public SearchRequest(ConnectionListener listener, String query, String cookie)
    {
        super(listener, cookie);

        this.query = query;

        this.sectionTitles = new HashMap<String, String>();
        // Reads RalratroApp.appContext, so that must be set before any SearchRequest is built.
        this.sectionTitles.put("eventos", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_eventos));
        this.sectionTitles.put("servicos", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_servicos_do_shopping));
        this.sectionTitles.put("filmes", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_cinema));
        this.sectionTitles.put("lojas", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_lojas));
        this.sectionTitles.put("alimentacao", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_alimentacao));
        this.sectionTitles.put("ofertas", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_vitrine));
        this.sectionTitles.put("promos", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_promocoes));
        this.sectionTitles.put("espetaculos", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_teatro));
        this.sectionTitles.put("cupom", RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_cupons));

        // The two expansion areas use a localized string as their group key, so server group names
        // are matched against those strings.
        this.sectionTitles.put(	RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.area_alimentacao_expansao),
                					RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_area_alimentacao_expansao));
        this.sectionTitles.put(	RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.area_loja_expansao),
                					RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.secao_area_lojas_expansao));
    }

    @Override
    public final String getMethod() {return "GET";}

    @Override
    public final String getPath()
    {
        String encondedQuery = "";
        // Form encoding turns "cinema 3D" into "cinema+3D"; if encoding failed, the term would be
        // empty.
        try {encondedQuery = URLEncoder.encode(this.query, "UTF-8");} catch (UnsupportedEncodingException e) {e.printStackTrace();}

        return String.format("/busca.json?termo=%s", encondedQuery);
    }

    @Override
    public final HttpEntity getEntity() {return null;}

    @Override
    public final boolean useCache() {return false;}

    @Override
    public final Object parseResponse(String rawResponse) throws Exception
    {
        JSONArray result            = null;
        ArrayList<ModalitySection> resultList = new ArrayList<ModalitySection>();

        // The body must be a JSON array of group objects with "grupo" and "resultados"; anything
        // else fails as -1001.
        result = new JSONArray(rawResponse);

        ModalitySection    section;
        ItemBusca          item;

        for (int i = 0; i < result.length(); ++i)
        {
            JSONObject object = result.getJSONObject(i);

            section = new ModalitySection();

            JSONArray resultados = object.getJSONArray("resultados");

            for (int j = 0; j < resultados.length(); ++j)
            {
                item = new ItemBusca();

                JSONObject resultado = resultados.getJSONObject(j);

                // Reset for each result so an earlier object never attaches to a result without
                // "objeto".
                this.currentObject = null;

                if (!resultado.isNull("objeto")) this.currentObject = resultado.getJSONObject("objeto");

                // All three keys are required; a missing one aborts the whole parse.
                item.titulo    = resultado.getString("titulo");
                item.subtitulo = resultado.getString("subtitulo");
                item.id       = resultado.getString("id");

                String group = object.getString("grupo");

                // "lojas" becomes the secao_lojas text; an unmapped key such as "xyz" stays as is.
                group = this.sectionTitles.get(group) == null ? group : this.sectionTitles.get(object.getString("grupo"));

                item.grupo = group;

                Object objeto = null;

                if (this.currentObject != null)
                {
                    String grupo = object.getString("grupo");

                    // Fixed keys match case-insensitively, expansion-area keys exactly. Unknown
                    // groups, and coupons while coupons are disabled, leave objeto null.
                    if      (grupo.equalsIgnoreCase("eventos"))		objeto = new Evento(this.currentObject);
                    else if (grupo.equalsIgnoreCase("filmes"))		objeto = new Filme(this.currentObject);
                    else if (grupo.equalsIgnoreCase("lojas"))       objeto = this.parseStore();
                    else if (grupo.equalsIgnoreCase("alimentacao")) objeto = this.parseStore();
                    else if (grupo.equalsIgnoreCase("ofertas"))		objeto = new Oferta(this.currentObject);
                    else if (grupo.equalsIgnoreCase("promos"))		objeto = new Promocao(this.currentObject);
                    else if (grupo.equalsIgnoreCase("espetaculos"))	objeto = new Espetaculo(this.currentObject);
                    else if (grupo.equalsIgnoreCase("cupom") && RalratroApp.isCouponEnabled()) objeto = new Cupom(this.currentObject);
                    else if (grupo.equals(RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.area_loja_expansao)) || grupo.equals(RalratroApp.appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.area_alimentacao_expansao))) objeto = this.parseStore();

                    // Each cast matches the type built above for the same group; the coupon cast
                    // runs under the same isCouponEnabled check that built the Cupom.
                    if (grupo.equalsIgnoreCase("promos") && !this.currentObject.isNull("loja")) ((Promocao) objeto).loja = new Loja(this.currentObject.getJSONObject("loja"));
                    if (grupo.equalsIgnoreCase("ofertas") && !this.currentObject.isNull("loja")) ((Oferta) objeto).loja = new Loja(this.currentObject.getJSONObject("loja"));
                    if (RalratroApp.isCouponEnabled()) if (grupo.equalsIgnoreCase("cupom") && !this.currentObject.isNull("loja")) ((Cupom) objeto).loja = new Loja(this.currentObject.getJSONObject("loja"));

                    item.objeto = objeto;
                }

                // An item is kept if it has an object or belongs to "servicos". Results from other
                // groups without a parsed object are dropped.
                if (!(item.objeto == null && (!object.getString("grupo").equalsIgnoreCase("servicos")))) section.items.add(item);
            }

            // Groups left with no items produce no section.
            if (section.items == null || section.items.size() <= 0) continue;

            // The title is null for a group key missing from sectionTitles. item.grupo falls back
            // to the raw key instead (see 176).
            section.title = this.sectionTitles.get(object.getString("grupo"));

            resultList.add(section);
        }

        return resultList;
    }

    /**
     * Requires a "pisos" array whose entries each hold a "piso" object; otherwise JSONException
     * aborts the search parse.
     */
    public final Loja parseStore() throws JSONException
    {
        Loja loja = null;

        loja = new Loja(this.currentObject);

        JSONArray     pisos     = this.currentObject.getJSONArray("pisos");
        ArrayList<Floor> floors = new ArrayList<Floor>();
        JSONObject     piso     = null;
        JSONObject     geo      = null;

        // Coordinates come from the first floor that has a geolocation
        boolean _loop = false;
        for (int i = 0; i < pisos.length(); ++i)
        {
            piso = pisos.getJSONObject(i).getJSONObject("piso");
            // Every floor is listed, even after coordinates were found.
            floors.add(new Floor(piso));

            if (!_loop)
            {
                if (!piso.isNull("geolocalizacao"))
                {
                    geo = piso.getJSONObject("geolocalizacao");
                    if (!geo.isNull("latitude"))  loja.latitude  = (float) geo.getDouble("latitude");
                    if (!geo.isNull("longitude")) loja.longitude = (float) geo.getDouble("longitude");

                    // For floors [no geo, geo A, geo B], the coordinates and idPiso come from A
                    // and three floors are listed. With no geolocated floor, these keep the Loja
                    // constructor's values.
                    loja.idPiso = piso.getInt("id");

                    _loop = true;
                }
            }
        }

        loja.pisos = floors;

        return loja;
    }

}
