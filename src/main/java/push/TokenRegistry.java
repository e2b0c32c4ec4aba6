package push;

import app.database.FavoritoEntidade;
import app.network.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Registers the device's push token with the mall backend (POST /aparelhos.json), with the
 * account cookie and the ids of the client's favourite stores, so that pushes about those stores
 * reach this device.
 */
public final class TokenRegistry {

    private TokenRegistry() {
    }

    /**
     * favoritos holds the favourite stores (FavoritoEntidade) or their ids (String). null means
     * favourites are off or could not be read, and the field is then left out; an empty list is
     * sent as []. Nothing is sent without a token.
     */
    public static void register(String token, String cookie, List<?> favoritos) {
        if (token == null || token.isEmpty()) return;

        JSONArray ids = null;
        if (favoritos != null) {
            ids = new JSONArray();
            for (Object favorito : favoritos) {
                ids.put(favorito instanceof FavoritoEntidade ? ((FavoritoEntidade) favorito).lojaId : String.valueOf(favorito));
            }
        }
        new DeviceRequest(token, cookie == null ? "" : cookie, ids).start();
    }

    /** The registration call; its reply is not read. */
    public static final class DeviceRequest extends BaseRequest {
        public final String token;
        public final JSONArray favoritos;

        public DeviceRequest(String token, String cookie, JSONArray favoritos) {
            super(null, cookie);
            this.token = token;
            this.favoritos = favoritos;
        }

        @Override
        public final String getMethod() {
            return "POST";
        }

        @Override
        public final String getPath() {
            return "/aparelhos.json";
        }

        @Override
        public final boolean useCache() {
            return false;
        }

        @Override
        public final HttpEntity getEntity() throws UnsupportedEncodingException {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("plataforma", "android"));
            if (favoritos != null) params.add(new BasicNameValuePair("favoritos", favoritos.toString()));
            return new UrlEncodedFormEntity(params, "UTF-8");
        }
    }
}
