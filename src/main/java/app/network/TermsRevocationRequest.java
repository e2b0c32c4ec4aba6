/*
 * POSTs a UTF-8 form to the path given by the caller and turns the reply's cliente object into a
 * Cliente. The form carries termo_revogado_em, formatted by DateFormatter, only when revokedAt is
 * positive. Statuses 400 and 422 both become code -400 with the errors array joined by newlines;
 * others go to the inherited check.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;
import app.util.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TermsRevocationRequest extends BaseRequest {

    public final long revokedAt;
    public final String termsText;
    public final String path;

    public TermsRevocationRequest(ParceirosActivity l, String authCookie, String path, long revokedAt, String termsText) {
        super(l, authCookie);
        this.path = path;
        this.revokedAt = revokedAt;
        this.termsText = termsText;
    }

    @Override
    public final HttpEntity getEntity() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Zero or a negative value sends an empty form.
        if (revokedAt > 0) {
            nvps.add(new BasicNameValuePair("termo_revogado_em", DateFormatter.format(revokedAt)));
        }

        try {
            return new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final Object parseResponse(String responseBody) throws Exception {
        // A missing cliente key throws JSONException straight out, as this method declares throws
        // Exception instead of using rethrow.
        JSONObject joroot = new JSONObject(responseBody).getJSONObject("cliente");
        return new Cliente(joroot);
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            // 422 gets the same -400 code as 400, so callers cannot tell them apart by code.
            if (statusCode == 400 || statusCode == 422) {
                JSONObject merror = new JSONObject(responseBody);
                StringBuilder sb = new StringBuilder();
                JSONArray msg = merror.getJSONArray("errors");
                // Every entry but the last gets a trailing newline and the last is added bare, so
                // ["a","b","c"] becomes "a\nb\nc".
                for (int i = 0; i < msg.length() - 1; i++) {
                    sb.append(msg.getString(i));
                    sb.append('\n');
                }
                sb.append(msg.getString(msg.length() - 1));
                throw new ErroConexaoException(-400, sb.toString());
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
