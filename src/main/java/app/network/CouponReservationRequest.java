/*
 * Reserves an issued coupon, or cancels its reservation, by POSTing the reservation code as a
 * UTF-8 form field. The mode fixed at construction picks the path: 0 selects cancelar_reserva and
 * any other value selects reservar. A 400 reply in either mode becomes ErroConexaoException code
 * -400, whose message joins the server's "errors" array with newlines. Other statuses go on to the
 * BaseRequest check.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponReservationRequest extends BaseRequest {

    /**
     * Only 0 is tested; every other value of mode is treated as a reservation.
     */
    private final int CANCEL_MODE = 0;
    public final String couponId;
    public final String reservationCode;
    public final int mode;

    public CouponReservationRequest(ConnectionListener listener, String urlBase, String couponId, String reservationCode, int mode) {
        super(listener, urlBase);
        this.mode = mode;
        this.couponId = couponId;
        this.reservationCode = reservationCode;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        // couponId goes into the path as given: id "15" with mode 1 gives
        // /api/v1/cupons_emitidos/15/reservar.json.
        if(mode == CANCEL_MODE)
            return "/api/v1/cupons_emitidos/" + couponId + "/cancelar_reserva.json";
        else
            return "/api/v1/cupons_emitidos/" + couponId + "/reservar.json";

    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("codigo_reserva", reservationCode));
        UrlEncodedFormEntity entity = null;

        // The single field is sent form-encoded, so code AB12 becomes the body
        // codigo_reserva=AB12.
        entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);

        return entity;
    }

    @Override
    public final void onPostExecute(Integer integer) {
        // Both branches make the same call, so completion handling does not depend on mode.
        if(mode == CANCEL_MODE)
            super.onPostExecute(integer);
        else
            super.onPostExecute(integer);
    }

    @Override
    public final void checkStatus(int statusCode, String body) throws Exception {
        // Both cases hold the same 400 handling, so a 400 body is read the same way whether
        // reserving or cancelling.
        switch (mode) {
            case CANCEL_MODE:
                if (statusCode == 400) {
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONArray errors = json.getJSONArray("errors");
                        StringBuilder categoryBuilder = new StringBuilder();

                        // Every entry but the last is followed by a newline, and the last is
                        // appended alone, so ["a","b"] gives "a\nb". An empty array makes
                        // getString(-1) throw a JSONException, which is handled below.
                        for (int i = 0; i < errors.length() - 1; i++) {
                            categoryBuilder.append(errors.getString(i));
                            categoryBuilder.append("\n");
                        }

                        categoryBuilder.append(errors.getString(errors.length() - 1));
                        throw new ErroConexaoException(-400, categoryBuilder.toString());
                    } catch (JSONException e) {
                        // A body that is not JSON, has no "errors" array, or has an empty one
                        // gives -400 through the one-argument constructor.
                        throw new ErroConexaoException(-400);
                    }
                }
                // Any status other than 400 leaves the switch and goes to the base check below.
                break;
            default:
                if (statusCode == 400) {
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONArray errors = json.getJSONArray("errors");
                        StringBuilder categoryBuilder = new StringBuilder();

                        for (int i = 0; i < errors.length() - 1; i++) {
                            categoryBuilder.append(errors.getString(i));
                            categoryBuilder.append("\n");
                        }

                        categoryBuilder.append(errors.getString(errors.length() - 1));
                        throw new ErroConexaoException(-400, categoryBuilder.toString());
                    } catch (JSONException e) {
                        throw new ErroConexaoException(-400);
                    }
                }
                break;
        }

        super.checkStatus(statusCode, body);
    }
}
