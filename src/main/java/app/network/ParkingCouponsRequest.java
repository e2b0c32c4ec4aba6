/*
 * Fetches the parking coupons issued to the user with a GET and parses them into a list of Coupon
 * objects, each carrying its nested Cupom. The parking type in the path is fixed at construction.
 * The two task overrides only call the base behaviour.
 */
package app.network;

import app.model.Coupon;
import app.model.Cupom;
import app.views.ApiHost;

import java.util.ArrayList;
import java.util.List;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParkingCouponsRequest extends BaseRequest {

    public final String parkingType;

    public ParkingCouponsRequest(ApiHost apiHost, String url) {
        super(apiHost, url);
        parkingType = "wps";
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        return "/api/v2/cupons_emitidos/estacionamento/" + parkingType + ".json";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Integer doInBackground(final Void... arg0) {
        return super.doInBackground(arg0);
    }

    @Override
    public void onPostExecute(final Integer result) {
        super.onPostExecute(result);
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            // The body is a top-level JSON array, not an object. Each element feeds Coupon's
            // constructor, and its "cupom" object becomes coupon.cupom. An empty array gives an
            // empty list.
            JSONArray jsonArray = new JSONArray(responseBody);
            ArrayList<Coupon> coupons = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectCouponParking = jsonArray.getJSONObject(i);
                Coupon coupon = new Coupon(jsonObjectCouponParking);
                coupon.cupom = new Cupom(jsonObjectCouponParking.getJSONObject("cupom"));
                coupons.add(coupon);
            }
            return coupons;
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public Object getResult() {
        // The cast is unchecked because of type erasure, so it does not inspect the elements.
        return (List<Coupon>) result;
    }
}
