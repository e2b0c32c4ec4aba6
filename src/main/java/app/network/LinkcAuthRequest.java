/*
 * Base for requests that send a bearer token. getHeaders reads the cached token and expiry from
 * shared preferences. When the token is empty or expires within five minutes, it runs a
 * LinkcLoginRequest inline on the calling thread, saves the new pair and uses it. LinkcToken holds
 * the token and its expiry as a Date, built from an ISO-style string or from epoch milliseconds.
 * buildUrl prefixes getPath with a base URL from resources.
 */
package app.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class LinkcAuthRequest extends HttpTask {
    public Application application;

    public LinkcAuthRequest(ConnectionListener listener, Application application) {
        super(listener);
        this.application = application;
    }

    public static final class LinkcToken {
        public static final String tag = LinkcAuthRequest.class.getSimpleName();
        /**
         * Only its pattern is used; parsing builds a new formatter from it each time, so this
         * shared instance is never parsed with.
         */
        public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
        public final String token;
        public final Date expiresAt;

        public LinkcToken(String token, String expiresAtString) {
            this.token = token == null ? "" : token;

            Date expiresAtDate;

            if (expiresAtString == null || expiresAtString.equals("")) {
                // An absent or unreadable expiry becomes epoch zero, which is already past and so
                // forces a renewal in getHeaders.
                expiresAtDate = new Date(0);
            } else {
                try {
                    expiresAtDate = new SimpleDateFormat(isoDateFormat.toPattern(), Locale.US).parse(expiresAtString);
                } catch (ParseException e) {
                    Log.e(tag, "formatarIso: erro ao ler data salva", e);
                    expiresAtDate = new Date(0);
                }
            }

            this.expiresAt = expiresAtDate;
        }

        public LinkcToken(String token, long expiresAt) {
            this.token = token == null ? "" : token;
            this.expiresAt = new Date(expiresAt);
        }
    }

    @Override
    public final String buildUrl() {
        return application.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.base_url_linkc) + getPath();
    }

    @Override
    public final Map<String, String> getHeaders() {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/vnd.linkc.com.br; version=1");

            SharedPreferences preferences = application.getSharedPreferences(application.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
            String token = preferences.getString("linkc_token", "");
            // On first use these defaults, "" and 0, send the code down the renewal path.
            long expires = preferences.getLong("linkc_token_exp", 0);

            LinkcToken linkcToken = new LinkcToken(token, expires);

            // renova o token quando vazio ou a menos de 5 minutos de expirar
            if (linkcToken.token.equals("") || linkcToken.expiresAt.before(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)))) {
                LinkcLoginRequest linkcRequest = null;

                final LinkcToken[] linkcTokenHolder = new LinkcToken[1];
                final ErroConexaoException[] errors = new ErroConexaoException[1];

                linkcRequest = new LinkcLoginRequest(new RequestCallback(linkcTokenHolder, errors), application);

                // Calling doInBackground and onPostExecute directly runs the login synchronously
                // here, so the new token is in hand before the headers are returned.
                linkcRequest.onPostExecute(linkcRequest.doInBackground());

                // On error the stored token and expiry are left as they were.
                if (errors[0] != null) {
                    throw errors[0];
                }

                linkcToken = linkcTokenHolder[0];

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                preferences.edit()
                        .putString("linkc_token", linkcToken.token)
                        .putLong("linkc_token_exp", linkcToken.expiresAt.getTime())
                        .apply();

                token = linkcTokenHolder[0].token;
            }

            headers.put("Authorization", String.format("Bearer %s", token));
            headers.put("Content-Type", "application/json");

            return headers;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // repassa exceções verificadas sem declará-las
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
