package conexao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Cupom;
import app.network.BaseRequest;
import app.network.ConnectionListener;

/**
 * Coupons related to the one on screen (coupon screen carousel):
 * GET /api/v1/cupons/{couponId}/relacionados.json -> {"cupons": [{"cupom": {..., "loja"?}}]}.
 * The result is a Map whose "cupons" entry is the ArrayList of Cupom (empty when none).
 */
public class RelatedCouponsRequest extends BaseRequest {

	public String couponId;

	public RelatedCouponsRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public String getPath() {
		return "/api/v1/cupons/" + couponId + "/relacionados.json";
	}

	@Override
	public Object parseResponse(String response) throws Exception {
		ArrayList<Cupom> cupons = new ArrayList<Cupom>();
		JSONArray lista = new JSONObject(response).optJSONArray("cupons");
		if (lista != null) {
			for (int i = 0; i < lista.length(); i++) {
				JSONObject item = lista.getJSONObject(i);
				JSONObject json = item.has("cupom") ? item.getJSONObject("cupom") : item;
				cupons.add(new Cupom(json));
			}
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("cupons", cupons);
		return result;
	}

	@Override
	public boolean useCache() {
		return false;
	}
}
