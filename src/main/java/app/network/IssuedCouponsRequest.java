/*
 * Fetches the issued coupons with a GET and sorts them into CouponGroup objects by status.
 * parseResponse expects a JSON object whose keys hold status arrays, turns each present array into
 * one group through parseCoupons, and returns the groups as an ArrayList. checkStatus converts a
 * 400 reply into an ErroConexaoException built from the server's "errors" array. The context must
 * be set before parsing, because parseCoupons reads the base_url string resource through it to
 * build each coupon's QR-code URL.
 */
package app.network;

import android.content.Context;

import app.model.Coupon;
import app.model.Cupom;
import app.model.Loja;
import app.session.CouponGroup;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public final class IssuedCouponsRequest extends BaseRequest {
    public Context context;
    public IssuedCouponsRequest(Context context, ConnectionListener connectionListener, String token) {
        super(connectionListener, token);
        this.context = context;
    }

    @Override
    public final String getPath() {
        // CouponRedeemRequest POSTs a code to this same path; this request reads it with GET.
        return "/api/v2/cupons_emitidos.json";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        JSONObject jsonResponse;
        // Groups are added in the fixed order a_expirar, emitido, expirado, consumido, cancelado,
        // whatever order the keys have in the reply. A missing or null key adds no group, while an
        // empty array adds a group with an empty coupon list. A reply with none of the five keys
        // yields an empty list, and other keys are ignored.
        ArrayList<CouponGroup> ret = new ArrayList<>();
        try {
            jsonResponse = new JSONObject(response);
            if (!jsonResponse.isNull("a_expirar")) {
                JSONArray jsonCoupons = jsonResponse.getJSONArray("a_expirar");
                CouponGroup group = new CouponGroup();
                // The status is looked up in CouponGroup.statusCodes under the same key that named
                // the array.
                group.status = CouponGroup.statusCodes.get("a_expirar");
                group.coupons = parseCoupons(jsonCoupons);
                ret.add(group);
            }
            if (!jsonResponse.isNull("emitido")) {
                JSONArray jsonCoupons = jsonResponse.getJSONArray("emitido");
                CouponGroup group = new CouponGroup();
                group.status = CouponGroup.statusCodes.get("emitido");
                group.coupons = parseCoupons(jsonCoupons);
                ret.add(group);
            }
            if (!jsonResponse.isNull("expirado")) {
                JSONArray jsonCoupons = jsonResponse.getJSONArray("expirado");
                CouponGroup group = new CouponGroup();
                group.status = CouponGroup.statusCodes.get("expirado");
                group.coupons = parseCoupons(jsonCoupons);
                ret.add(group);
            }
            if (!jsonResponse.isNull("consumido")) {
                JSONArray jsonCoupons = jsonResponse.getJSONArray("consumido");
                CouponGroup group = new CouponGroup();
                group.status = CouponGroup.statusCodes.get("consumido");
                group.coupons = parseCoupons(jsonCoupons);
                ret.add(group);
            }
            if (!jsonResponse.isNull("cancelado")) {
                JSONArray jsonCoupons = jsonResponse.getJSONArray("cancelado");
                CouponGroup group = new CouponGroup();
                group.status = CouponGroup.statusCodes.get("cancelado");
                group.coupons = parseCoupons(jsonCoupons);
                ret.add(group);
            }
            return ret;

        } catch (Throwable localThrowable) {
            // Any failure, including one thrown from parseCoupons, aborts the whole parse, so no
            // partial list is returned.
            throw rethrow(localThrowable);
        }
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws Exception {
        // Every path in this branch throws, so a 400 never reaches super.checkStatus. For example,
        // "errors": ["x","y"] becomes the message "x\ny" with code -400, and a missing "errors"
        // key leaves the message empty.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {

            String error = "";
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {
                jsonObject = new JSONObject(response);

                if (!jsonObject.isNull("errors")) {
                    jsonArray = jsonObject.getJSONArray("errors");
                    for (int i=0; i<jsonArray.length(); i++) {
                        if (!error.isEmpty())
                            error += "\n";
                        error += jsonArray.getString(i);
                    }
                }
                // Caught by the catch below and passed on unchanged by rethrow.
                throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, error);



            } catch (Throwable localThrowable) {
                throw rethrow(localThrowable);
            }

        }
        super.checkStatus(statusCode, response);
    }

    /**
     * Each element must be a JSON object; the first one that is not throws, and no list is
     * returned. The element itself builds the Coupon, an optional "cupom" object builds a Cupom
     * with an optional nested "loja", and an optional "url_resgate" becomes qrCodeUrl. Coupons
     * keep the array's order.
     */
    public final ArrayList<Coupon> parseCoupons(JSONArray jsonCoupons) {
        JSONObject jsonCoupon;
        JSONObject jsonCupom;
        JSONObject jsonLoja;
        Coupon coupon;
        Cupom cupom;
        Loja loja;

        try {
            ArrayList<Coupon> ret = new ArrayList<Coupon>();
            for (int j = 0; j < jsonCoupons.length(); j++) {
                jsonCoupon = jsonCoupons.getJSONObject(j);
                coupon = new Coupon(jsonCoupon);

                if (!jsonCoupon.isNull("cupom")) {
                    jsonCupom = jsonCoupon.getJSONObject("cupom");
                    cupom = new Cupom(jsonCupom);

                    if (!jsonCupom.isNull("loja")) {
                        jsonLoja = jsonCupom.getJSONObject("loja");
                        loja = new Loja(jsonLoja);
                        cupom.loja = loja;
                    }
                    coupon.cupom = cupom;
                }
                if (!jsonCoupon.isNull("url_resgate")) {
                    try {
                        // The value is URL-encoded as one query parameter, e.g. "a b" becomes
                        // "a+b", and appended after "/qrcode?dados=". UTF-8 is always supported,
                        // so the catch only satisfies the compiler.
                        coupon.qrCodeUrl = context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(jsonCoupon.getString("url_resgate"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                ret.add(coupon);
            }
            return ret;
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Erasure makes the cast a no-op, so the caught throwable propagates as is while callers
        // need not declare it.
        throw (T) throwable;
    }
}
