/*
 * Loads the loyalty coupon modalities and the client's current modality with a GET and returns
 * them in a map. Both parts are optional. Each key is put only when its JSON section is present
 * and not null, so the returned map can be empty.
 */
package app.network;

import app.model.ClientModality;
import app.model.CouponModality;
import app.model.Cupom;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Lombok;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponModalityRequest extends BaseRequest {
    public CouponModalityRequest(ConnectionListener connectionListener, String url) {
        super(connectionListener, url);
    }

    @Override
    public String getPath() {
        return "/api/v2/fidelidade/cupons_modalidades.json";
    }
    
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            HashMap<String, Object> result = new HashMap<>();
            JSONObject json = new JSONObject(responseBody);

            // The modality list goes into the map under cupons_modalidade, which differs from the
            // JSON key cupons_modalidades. Callers read it by the map key.
            if(!json.isNull("cupons_modalidades"))
            {
                JSONArray jsonArray = json.getJSONArray("cupons_modalidades");
                ArrayList<CouponModality> couponModalities = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each entry needs codigo_modalidade, nome_ralratro and cupons, while subtitulo
                    // may be null. Coupons here get no store attached.
                    String codigoModalidade = jsonObject.getString("codigo_modalidade");
                    String nomeModalidade = jsonObject.getString("nome_ralratro");
                    String subtitulo = null;
                    if(!jsonObject.isNull("subtitulo")) {
                        subtitulo = jsonObject.getString("subtitulo");
                    }

                    JSONArray jsonArrayCoupons = jsonObject.getJSONArray("cupons");
                    ArrayList<Cupom> coupons = new ArrayList<>();
                    for(int j = 0; j < jsonArrayCoupons.length(); j++)
                    {
                        JSONObject jsonObjectCoupon = jsonArrayCoupons.getJSONObject(j);
                        // Each coupons entry wraps the coupon in a "cupom" object. A missing one
                        // throws and fails the whole parse through the catch below.
                        coupons.add(new Cupom(jsonObjectCoupon.getJSONObject("cupom")));
                    }
                    couponModalities.add(new CouponModality(codigoModalidade, nomeModalidade, subtitulo, coupons));
                }

                result.put("cupons_modalidade", couponModalities);
            }

            // The client's modality requires codigo_modalidade, and aviso stays null when it is
            // absent or null. For example, {"codigo_modalidade":"A"} yields a ClientModality with
            // code A and a null aviso.
            if(!json.isNull("modalidade_cliente"))
            {
                JSONObject jsonObject = json.getJSONObject("modalidade_cliente");
                String codigoModalidade = jsonObject.getString("codigo_modalidade");
                String aviso = null;
                if(!jsonObject.isNull("aviso")) {
                    aviso = jsonObject.getString("aviso");
                }

                result.put("modalidade_cliente", new ClientModality(codigoModalidade, aviso));
            }

            return result;

        } catch (Throwable t) {
            // Any JSON error, including a missing required key, is rethrown unchanged through
            // sneakyThrow, so parseResponse need not declare it.
            throw Lombok.sneakyThrow(t);
        }
    }
}
