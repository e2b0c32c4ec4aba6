/*
 * Loads one page of the coupon listing, optionally filtered by campaign, category, store or search
 * text, and returns the parsed parts in a map keyed by name. getPath and parseResponse both read
 * the same public fields, so those fields must not change between sending the request and parsing
 * its reply. Which keys the map holds depends on the branch parseResponse takes. The unfiltered
 * first page also brings highlights, campaigns, stores and categories.
 */
package app.network;

import android.net.Uri;

import app.model.Campaign;
import app.model.Category;
import app.model.Cupom;
import app.model.Loja;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Lombok;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponListRequest extends BaseRequest {
    public String campaign;
    public String category;
    public String page;
    public String store;
    public String search;

    public CouponListRequest(ConnectionListener connectionListener, String url) {
        super(connectionListener, url);

        // Empty strings, not null, mark an unused filter. getPath and parseResponse call isEmpty
        // on each field, so a null would throw.
        this.store = "";
        this.category = "";
        this.campaign = "";
        // Pages count from "1". The page is kept as a string and placed in the query as it is.
        this.page = "1";
        this.search = "";
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        // pagina is always sent, and each filter is appended only when set. Filter values are URL
        // encoded. Example: page "2" and store "15" give /api/v3/cupons.json?pagina=2&loja=15.
        String url = "/api/v3/cupons.json?pagina=" + page;

        if (!campaign.isEmpty()) {
            url += "&campanha=" + Uri.encode(campaign);
        }

        if (!category.isEmpty()) {
            url += "&categoria=" + Uri.encode(category);
        }

        if (!store.isEmpty()) {
            url += "&loja=" + Uri.encode(store);
        }

        if (!search.isEmpty()) {
            url += "&busca=" + Uri.encode(search);
        }

        return url;
    }
    
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpEntity getEntity() {
        // This is a GET request, so it has no body.
        return null;
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            // Each array entry wraps its item under a singular key such as "cupom" or "loja".
            // getJSONArray throws when a required array is missing, and the catch rethrows that
            // error.
            JSONObject json = new JSONObject(responseBody);

            HashMap<String, Object> result = new HashMap<>();

            // Only the first page with every filter empty reads all five arrays, so the response
            // must then contain cupons, categorias, cupons_destaque, campanhas and lojas. For
            // example, page "1" with all filters "" yields the keys categorias, cupons,
            // cuponsDestaque, campanhas and lojas.
            if ("1".equals(page) && store.isEmpty() && campaign.isEmpty() && category.isEmpty() && this.search.isEmpty()) {
                JSONArray jsonArrayCupons = json.getJSONArray("cupons");
                JSONArray jsonArrayCategories = json.getJSONArray("categorias");
                JSONArray jsonArrayHighlights = json.getJSONArray("cupons_destaque");
                JSONArray jsonArrayCampaign = json.getJSONArray("campanhas");
                JSONArray jsonArrayStores = json.getJSONArray("lojas");

                ArrayList<Cupom> cupons = new ArrayList<>();
                ArrayList<Campaign> campaigns = new ArrayList<>();
                ArrayList<Cupom> highlights = new ArrayList<>();
                ArrayList<Loja> stores = new ArrayList<>();
                ArrayList<Category> categories = new ArrayList<>();

                for (int i = 0; i < jsonArrayCupons.length(); i++) {
                    JSONObject jsonObjectCupom = jsonArrayCupons.getJSONObject(i).getJSONObject("cupom");
                    Cupom cupom = new Cupom(jsonObjectCupom);

                    // A coupon's store is attached only when its "loja" is present and not null;
                    // otherwise cupom.loja keeps whatever Cupom's constructor left there.
                    if (!jsonObjectCupom.isNull("loja")) {
                        JSONObject jsonObjectLoja = jsonObjectCupom.getJSONObject("loja");
                        cupom.loja = new Loja(jsonObjectLoja);
                    }
                    cupons.add(cupom);
                }

                for (int i = 0; i < jsonArrayHighlights.length(); i++) {
                    JSONObject jsonObjectCupom = jsonArrayHighlights.getJSONObject(i).getJSONObject("cupom");
                    Cupom cupom = new Cupom(jsonObjectCupom);

                    if (!jsonObjectCupom.isNull("loja")) {
                        JSONObject jsonObjectLoja = jsonObjectCupom.getJSONObject("loja");
                        cupom.loja = new Loja(jsonObjectLoja);
                    }

                    highlights.add(cupom);
                }

                for (int i = 0; i < jsonArrayCampaign.length(); i++) {
                    JSONObject jsonArrayCampanha = jsonArrayCampaign.getJSONObject(i).getJSONObject("campanha");
                    Campaign campanha = new Campaign(jsonArrayCampanha);

                    campaigns.add(campanha);
                }

                for (int i = 0; i < jsonArrayStores.length(); i++) {
                    JSONObject jsonObjectLoja = jsonArrayStores.getJSONObject(i).getJSONObject("loja");
                    Loja loja = new Loja(jsonObjectLoja);

                    stores.add(loja);
                }

                for (int i = 0; i < jsonArrayCategories.length(); i++) {
                    JSONObject jsonObjectCategoria = jsonArrayCategories.getJSONObject(i).getJSONObject("categoria");
                    Category category = new Category(jsonObjectCategoria);

                    categories.add(category);
                }

                result.put("categorias", categories);
                result.put("cupons", cupons);
                // Highlights are stored under cuponsDestaque, which differs from the JSON key
                // cupons_destaque. Callers read them by this map key.
                result.put("cuponsDestaque", highlights);
                result.put("campanhas", campaigns);
                result.put("lojas", stores);
            } else if (page != "1") {
                // This branch reads only the cupons array and returns a map whose single key is
                // cupons.
                JSONArray jsonArrayCupons = json.getJSONArray("cupons");
                ArrayList<Cupom> cupons = new ArrayList<>();

                for (int i = 0; i < jsonArrayCupons.length(); i++) {
                    JSONObject jsonObjectCupom = jsonArrayCupons.getJSONObject(i).getJSONObject("cupom");
                    Cupom cupom = new Cupom(jsonObjectCupom);

                    if (!jsonObjectCupom.isNull("loja")) {
                        JSONObject jsonObjectLoja = jsonObjectCupom.getJSONObject("loja");
                        cupom.loja = new Loja(jsonObjectLoja);
                    }

                    cupons.add(cupom);
                }

                result.put("cupons", cupons);
            } else {
                // This branch reads cupons and categorias only, without highlights, campaigns or
                // stores, so the map holds just those two keys.
                JSONArray jsonArrayCupons = json.getJSONArray("cupons");
                JSONArray jsonArrayCategories = json.getJSONArray("categorias");

                ArrayList<Cupom> cupons = new ArrayList<>();
                ArrayList<Category> categories = new ArrayList<>();

                for (int i = 0; i < jsonArrayCupons.length(); i++) {
                    JSONObject jsonObjectCupom = jsonArrayCupons.getJSONObject(i).getJSONObject("cupom");
                    Cupom cupom = new Cupom(jsonObjectCupom);

                    if (!jsonObjectCupom.isNull("loja")) {
                        JSONObject jsonObjectLoja = jsonObjectCupom.getJSONObject("loja");
                        cupom.loja = new Loja(jsonObjectLoja);
                    }

                    cupons.add(cupom);
                }

                for (int i = 0; i < jsonArrayCategories.length(); i++) {
                    JSONObject jsonObjectCategoria = jsonArrayCategories.getJSONObject(i).getJSONObject("categoria");
                    Category category = new Category(jsonObjectCategoria);

                    categories.add(category);
                }

                result.put("categorias", categories);
                result.put("cupons", cupons);
            }

            return result;

        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public boolean useCache() {
        return false;
    }
}
