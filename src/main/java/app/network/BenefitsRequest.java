/*
 * Loads benefits grouped by category with a GET to a fixed path. parseResponse expects a top-level
 * JSON array in which each element names a category and lists its benefits. Each element becomes a
 * BenefitCategory holding the Benefit objects built from its "beneficios" array, and categories
 * and benefits keep the order the server sent.
 */
package app.network;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Benefit;
import app.session.BenefitCategory;

public final class BenefitsRequest
extends BaseRequest {
    public BenefitsRequest(ConnectionListener requestListener, String authToken) {
        super(requestListener, authToken);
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
        return "/fidelidade/beneficios.json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        // The reply must be a JSON array. An object reply makes this constructor throw, and so
        // does any element missing "categoria" or "beneficios".
        JSONArray array = new JSONArray(response);
        ArrayList<BenefitCategory> arrayList = new ArrayList<BenefitCategory>();
        for (int i = 0; i < array.length(); ++i) {
            JSONObject object = array.getJSONObject(i);
            String category = object.getString("categoria");
            BenefitCategory benefitCategory = new BenefitCategory();
            benefitCategory.category = category;
            JSONArray benefits = object.getJSONArray("beneficios");
            for (int j = 0; j < benefits.length(); ++j) {
                // Field parsing is left to the Benefit constructor. The add call relies on
                // BenefitCategory having created its benefits list.
                Benefit benefit = new Benefit(benefits.getJSONObject(j));
                benefitCategory.benefits.add(benefit);
            }
            arrayList.add(benefitCategory);
        }
        return arrayList;
    }
}
