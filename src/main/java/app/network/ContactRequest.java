/*
 * Posts a contact form with subject, message, name, email, phone and area code to
 * /api/v2/contato.json with caching disabled. When includeDeviceInfo is true it also sends the
 * platform, device model, system version and app version. A status of 400 becomes an
 * ErroConexaoException with code -400 whose text joins the reply's errors array, and other
 * statuses go to the inherited check. A reply counts as success only when its body is empty.
 */
package app.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.ui.RalratroApp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactRequest extends BaseRequest {

    public String platform = "Android";
    /**
     * getEntity overwrites these three when includeDeviceInfo is true, so values set beforehand
     * are replaced, except appVersion when the package lookup fails.
     */
    public String appVersion;
    public String deviceModel;
    public String systemVersion;

    /**
     * Boxed, and getEntity unboxes it, so it must not be set to null.
     */
    public Boolean includeDeviceInfo = false;

    public String assunto;
    public String ddd;
    public String celular;
    public String nome;
    public String email;
    public String mensagem;

    public ContactRequest(ConnectionListener l, String authCookie) {
        super(l, authCookie);
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final HttpEntity getEntity() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("assunto", assunto));
        nvps.add(new BasicNameValuePair("mensagem", mensagem));
        nvps.add(new BasicNameValuePair("nome", nome));
        nvps.add(new BasicNameValuePair("email", email));
        nvps.add(new BasicNameValuePair("celular", celular));
        nvps.add(new BasicNameValuePair("ddd", ddd));
        if (includeDeviceInfo) {

            nvps.add(new BasicNameValuePair("plataforma", platform));

            try {
                PackageInfo pInfo = RalratroApp.getAppContext().getPackageManager().getPackageInfo(RalratroApp.getAppContext().getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // sem a versão, versao_aplicativo segue com o valor atual
            }
            // A manufacturer M, brand B and model X give "M/B/X".
            deviceModel = Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
            systemVersion = Build.VERSION.RELEASE;

            nvps.add(new BasicNameValuePair("modelo", deviceModel));
            nvps.add(new BasicNameValuePair("versao_sistema", systemVersion));
            nvps.add(new BasicNameValuePair("versao_aplicativo", appVersion));
        }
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
        return "/api/v2/contato.json";
    }

    @Override
    public final Object parseResponse(String responseBody) {
        // Any non-empty body gives false rather than an error, so a rejected message shows only in
        // the returned value.
        if (responseBody.equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public final void checkStatus(int statusCode, String responseBody) {
        try {
            if (statusCode == 400) {
                JSONObject jObj = new JSONObject(responseBody);
                String error = "";
                // isNull is true for a missing key and for JSON null; either way the 400 still
                // throws, with an empty message.
                if (!jObj.isNull("errors")) {
                    JSONArray msg = jObj.getJSONArray("errors");
                    for (int i = 0; i < msg.length(); i++) {
                        // The newline goes in only once error already holds text, so ["a","b"]
                        // becomes "a\nb".
                        if (!error.isEmpty()) {
                            error += "\n";
                        }
                        error += msg.getString(i);
                    }
                }
                throw new ErroConexaoException(-400, error);
            } else {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable e) {
            // The ErroConexaoException thrown above lands here too and leaves unchanged.
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
