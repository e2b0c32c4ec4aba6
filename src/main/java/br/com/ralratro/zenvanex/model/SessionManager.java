package br.com.ralratro.zenvanex.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promotions module's session: the cookie the server sets at sign-in or sign-up (sent back as
 * "Cookie" on every authenticated call), the user token handed over by the host app
 * ("tokenUsuario"), and the customer's profile as the server last returned it. One instance per
 * process, kept in the "zenvanex_sessao" preferences; requests fill the fields and the screens
 * call save() once the step succeeded.
 */
public class SessionManager {

    private static final String PREFS = "zenvanex_sessao";

    private static SessionManager instance;

    private final SharedPreferences preferences;

    public String cookie;
    public String token;
    public String cpf;
    public String email;
    public String rg;
    public String name;
    /** dd/MM/yyyy, as typed in the forms. */
    public String birthDate;
    /** "F", "M" or another server code; null when not informed. */
    public String gender;
    public String ddd;
    public String phone;
    public String addressType;
    public String street;
    public String number;
    public String complement;
    public String neighborhood;
    public String city;
    public String state;
    public String zipCode;

    private SessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    /**
     * The "Cookie" value the module's requests send: the host app's session ("tokenUsuario", the
     * mall account's cookie on the same server) when it handed one over, otherwise the module's
     * own session cookie. null when nobody is signed in.
     */
    public String getCookie() {
        return hasHostToken() ? token : cookie;
    }

    /**
     * The credential that marks a signed-in user: the host app's token when it gave one, otherwise
     * the module's own session cookie. null means nobody is signed in.
     */
    public String getToken() {
        return hasHostToken() ? token : cookie;
    }

    /** The host app hands over "" when its own user is signed out: that is no token. */
    private boolean hasHostToken() {
        return token != null && !token.isEmpty();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void save() {
        preferences.edit()
                .putString("cookie", cookie)
                .putString("token", token)
                .putString("cpf", cpf)
                .putString("email", email)
                .putString("rg", rg)
                .putString("name", name)
                .putString("birthDate", birthDate)
                .putString("gender", gender)
                .putString("ddd", ddd)
                .putString("phone", phone)
                .putString("addressType", addressType)
                .putString("street", street)
                .putString("number", number)
                .putString("complement", complement)
                .putString("neighborhood", neighborhood)
                .putString("city", city)
                .putString("state", state)
                .putString("zipCode", zipCode)
                .apply();
    }

    /** Signs the user out: forgets the cookie, the token and the profile, in memory and on disk. */
    public void clear() {
        preferences.edit().clear().apply();
        load();
    }

    private void load() {
        cookie = preferences.getString("cookie", null);
        token = preferences.getString("token", null);
        cpf = preferences.getString("cpf", null);
        email = preferences.getString("email", null);
        rg = preferences.getString("rg", null);
        name = preferences.getString("name", null);
        birthDate = preferences.getString("birthDate", null);
        gender = preferences.getString("gender", null);
        ddd = preferences.getString("ddd", null);
        phone = preferences.getString("phone", null);
        addressType = preferences.getString("addressType", null);
        street = preferences.getString("street", null);
        number = preferences.getString("number", null);
        complement = preferences.getString("complement", null);
        neighborhood = preferences.getString("neighborhood", null);
        city = preferences.getString("city", null);
        state = preferences.getString("state", null);
        zipCode = preferences.getString("zipCode", null);
    }
}
