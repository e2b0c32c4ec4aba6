/*
 * Redeems a coupon code. getEntity sends the code as the UTF-8 form field "cupom" in a POST, and
 * checkStatus turns a 400 reply into an ErroConexaoException built from the server's error lines.
 * parseResponse builds a Coupon from a success reply, attaching its nested "cupom" and "loja"
 * objects and a QR-code URL. Failures in parsing and status checks leave through rethrow, so
 * checked exceptions pass through methods that do not declare them.
 */
package app.network;

import android.content.Context;

import app.model.Coupon;
import app.model.Cupom;
import app.model.Loja;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponRedeemRequest extends BaseRequest
{
    /**
     * Must be non-null when a reply contains "url_resgate", since parseResponse reads
     * R.string.base_url through it.
     */
    public Context context;
    public String couponCode;

    public CouponRedeemRequest(Context context, ConnectionListener connectionListener, String token, String couponCode) {
    super(connectionListener, token);
    this.context = context;
    this.couponCode = couponCode;
    }

    /*
    Método que monta o corpo do formulário com o código do cupom.
     */
    @Override
    public final HttpEntity getEntity() throws Exception {
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(new BasicNameValuePair("cupom", this.couponCode));
        return new UrlEncodedFormEntity(localArrayList, "UTF-8");
    }

    /*
    Método que retorna o caminho para uma URL oriunda da API REST.
     */
    @Override
    public final String getPath()
    {
        return "/api/v2/cupons_emitidos.json";
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final boolean useCache()
    {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        JSONObject localJSONObject = null;
        Coupon coupon = null;
        Cupom cupom = null;
        Loja loja = null;

        try
        {
            // isNull is true both for a missing key and for a JSON null, so each optional nested
            // object below is skipped in either case.
            localJSONObject = new JSONObject(response);
            coupon = new Coupon(localJSONObject);

            if (!localJSONObject.isNull("cupom")) {
                JSONObject cupomJSONObject = localJSONObject.getJSONObject("cupom");
                cupom = new Cupom(cupomJSONObject);

                if (!cupomJSONObject.isNull("loja")) {
                    JSONObject lojaJSONObject = cupomJSONObject.getJSONObject("loja");
                    loja = new Loja(lojaJSONObject);
                    cupom.loja = loja;
                }
                coupon.cupom = cupom;
            }

            if (!localJSONObject.isNull("url_resgate")) {
                try {
                    // The whole "url_resgate" value is encoded as one query parameter, e.g. "a
                    // b/c" becomes "a+b%2Fc". Every Java platform must support UTF-8, so the catch
                    // only satisfies the checked exception.
                    coupon.qrCodeUrl = context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(localJSONObject.getString("url_resgate"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return coupon;
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }


    @Override
    public final void checkStatus(int statusCode, String response) throws Exception {
        // Every path in this branch throws, so a 400 never reaches super.checkStatus. The "errors"
        // strings are joined with newlines, e.g. ["a","b"] gives "a\nb". A missing "errors" key
        // gives an empty message, and a body that is not a JSON object throws the JSONException
        // instead.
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
                // Thrown inside the try, so the catch below receives it and rethrow passes the
                // same exception on, with code -400.
                throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, error);

            } catch (Throwable localThrowable) {
                throw rethrow(localThrowable);
            }
        }
        super.checkStatus(statusCode, response);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        // T is inferred as RuntimeException at each call and the cast is erased at runtime, so the
        // original throwable is thrown unchanged. The return type only lets callers end a path
        // with "throw rethrow(...)".
        throw (T) throwable;
    }
}
