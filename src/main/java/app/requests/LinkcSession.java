package app.requests;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Linkc session token, kept in the "MBFrameworkEstacionamento" prefs as "linkc_token" and
 * "linkc_token_exp" (the keys MBFrameworkEstacionamento.limparTokenLinkc clears). A token that is
 * empty or expires within 5 minutes is renewed by signing in again.
 */
public final class LinkcSession {

    private static final long MARGEM_RENOVACAO = 5 * 60 * 1000;

    /** Token and expiry ("exp", ISO 8601) answered by POST /auth/login. */
    public static final class LoginResult {
        public final String token;
        public final String expiration;

        public LoginResult(String token, String expiration) {
            this.token = token;
            this.expiration = expiration;
        }

        /** Expiry in ms, 0 when the text cannot be read. */
        public long getExpirationTime() {
            String[] formatos = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};
            for (String formato : formatos) {
                try {
                    Date data = new SimpleDateFormat(formato, Locale.US).parse(expiration);
                    if (data != null) {
                        return data.getTime();
                    }
                } catch (ParseException | IllegalArgumentException e) {
                    // tenta o próximo formato
                }
            }
            return 0;
        }
    }

    private LinkcSession() {
    }

    /**
     * The current token, signing in first when needed. Runs the sign-in on the calling thread, so
     * call it from a request's background work. Returns "" when the sign-in fails.
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MBFrameworkEstacionamento", Context.MODE_PRIVATE);
        String token = prefs.getString("linkc_token", "");
        long expiracao = prefs.getLong("linkc_token_exp", 0);
        if (token != null && !token.isEmpty() && expiracao - System.currentTimeMillis() > MARGEM_RENOVACAO) {
            return token;
        }
        LinkcLoginRequest login = new LinkcLoginRequest(context, null);
        login.doInBackground();
        if (!(login.data instanceof LoginResult)) {
            return "";
        }
        LoginResult resultado = (LoginResult) login.data;
        prefs.edit()
                .putString("linkc_token", resultado.token)
                .putLong("linkc_token_exp", resultado.getExpirationTime())
                .apply();
        return resultado.token;
    }
}
