/*
 * Redeems an issued coupon. It POSTs the reservation code as a UTF-8 form to that coupon's
 * resgatar path, sending the cookie given to BaseRequest, and the result goes to the
 * CouponRedeemListener. A 400 becomes ErroConexaoException -400. Other statuses go to the base
 * check.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.coupon.CouponRedeemListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IssuedCouponRedeemRequest extends BaseRequest {
    public final String couponId;
    public final String reservationCode;

    public IssuedCouponRedeemRequest(CouponRedeemListener l, String cookie, String couponId, String reservationCode) {
        super(l, cookie);
        this.couponId = couponId;
        this.reservationCode = reservationCode;
    }

    @Override
    public final HttpEntity getEntity() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The form's only field is codigo_reserva.
        nvps.add(new BasicNameValuePair("codigo_reserva", reservationCode));

        try {
            return new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/api/v1/cupons_emitidos/" + couponId + "/resgatar.json";
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 400) {
                try {
                    JSONObject merror = new JSONObject(responseBody);
                    JSONArray msg = merror.getJSONArray("errors");
                    StringBuilder sb = new StringBuilder();
                    // All entries but the last get a trailing newline, then the last is appended.
                    // For example, ["a","b"] gives "a\nb". An empty array makes getString(-1)
                    // throw JSONException, which falls through to the generic -400.
                    for (int i = 0; i < msg.length() - 1; i++) {
                        sb.append(msg.getString(i));
                        sb.append("\n");
                    }
                    sb.append(msg.getString(msg.length() - 1));
                    throw new ErroConexaoException(-400, sb.toString());
                } catch (JSONException e) {
                    // resposta sem lista de erros legível: erro genérico abaixo
                }
                // This is reached when the 400 body is not JSON, lacks "errors", or has an empty
                // array. The error then carries no server text.
                throw new ErroConexaoException(-400);
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable e) {
            // The error is rethrown as-is, so ErroConexaoException leaves checkStatus without
            // checkStatus declaring it.
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, this cast never fails, and any Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
