/*
 * Fetches a single coupon by its numeric id with an uncached GET and parses it into a Cupom,
 * attaching its store when one is present. A 400 reply becomes an error carrying the server's
 * messages, and other statuses go to the base class. The key-based subclass reuses all of this and
 * changes only the path.
 */
package app.network;

import app.model.Cupom;
import app.model.Loja;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponDetailRequest extends BaseRequest {
    public int couponId;

    public CouponDetailRequest(ConnectionListener connectionListener, String url, int couponId) {
        super(connectionListener, url);
        this.couponId = couponId;
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        return "/api/v1/cupons/" + couponId + ".json";
    }
    
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            // The body must wrap the coupon in a "cupom" object; otherwise getJSONObject throws
            // and the catch rethrows the error.
            JSONObject json = new JSONObject(responseBody).getJSONObject("cupom");
            Cupom cupom = new Cupom(json);
            if(!json.isNull("loja")) {
                JSONObject jsonCupomLoja = json.getJSONObject("loja");
                cupom.loja = new Loja(jsonCupomLoja);
            }

            return cupom;

        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public void checkStatus(int statusCode, String responseBody) {
        try {
            // The 400 body is parsed with no fallback, so a body that is not JSON surfaces as a
            // JSONException rather than the -400 error. When "errors" is absent the message is
            // empty, and ["a","b"] gives "a\nb".
            if (statusCode == 400) {
                String erros = "";
                JSONObject jsonErrors = new JSONObject(responseBody);

                if (!jsonErrors.isNull("errors")) {
                    JSONArray jErrosArray = jsonErrors.getJSONArray("errors");

                    for (int i = 0; i < jErrosArray.length(); i++) {
                        if(!erros.isEmpty())
                            erros += "\n";
                        erros += jErrosArray.getString(i);
                    }
                }

                throw new ErroConexaoException(-400, erros);
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public boolean useCache() {
        return false;
    }
}
