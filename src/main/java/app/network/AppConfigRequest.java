/*
 * Fetches the general Android app configuration, decrypts it and stores it in the shared
 * VersionResponse singleton. parseResponse hex-decodes the body and splits off the trailing
 * 16-byte IV. It then AES/CBC-decrypts the rest with a key taken from the SHA-256 digest of the
 * server_api_key string resource. The decrypted JSON replaces VersionResponse.config and is saved
 * to its preferences under "config_app_objeto", along with the two password-hint values from
 * "clientes". Caching is off, so each call reaches the server.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.VersionResponse;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfigRequest extends BaseRequest {
    public AppConfigRequest(ConnectionListener listener, String urlBase) {
        super(listener, urlBase);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final String getPath() {
        return "/api/v1/conf/gerais.json?plataforma=android";
    }

    @Override
    public final Object parseResponse(String responseP2) throws JSONException {
        Context context = RalratroApp.appContext;

        String revelado = null;
        try {
            // With NoPadding the ciphertext must be a whole number of 16-byte blocks, or doFinal
            // throws. The outer catch absorbs that and revelado stays null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int len = responseP2.length();
            // Two hex digits make one byte, so a 96-character body gives 48 bytes. An odd length
            // makes charAt(i + 1) throw, and the outer catch absorbs it.
            byte[] bytes = new byte[len / 2];

            // the response is hex encoded; its last 16 bytes are the IV
            for (int i = 0; i < len; i += 2) {
                bytes[i / 2] = (byte) ((Character.digit(responseP2.charAt(i), 16) << 4) + Character.digit(responseP2.charAt(i + 1), 16));
            }

            // The IV is taken from the end, not the front: in a 48-byte buffer bytes 32..47 are
            // the IV and bytes 0..31 the ciphertext.
            byte[] iv = Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length);
            byte[] encrypted = Arrays.copyOfRange(bytes, 0, bytes.length - 16);

            String password = null;
            SecretKeySpec key = null;

            try {
                password = context.getString(R.string.server_api_key);
                byte[] digestOfPassword = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");

                    byte[] keyBytes = password.getBytes();
                    md.update(keyBytes);

                    digestOfPassword = md.digest();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // A SHA-256 digest is 32 bytes, so the cipher runs with a 256-bit AES key.
                key = new SecretKeySpec(digestOfPassword, "RAW");
            } catch (Exception e) {
                e.printStackTrace();
            }

            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] decrypted = cipher.doFinal(encrypted);
            // The bytes are decoded with the platform default charset. trim() strips leading and
            // trailing characters at or below U+0020, which removes filler such as zero bytes that
            // NoPadding leaves in the last block.
            revelado = new String(decrypted).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        VersionResponse response = null;
        // The singleton is created lazily with the application context, so the config and
        // preferences written below are shared with other code that reads
        // VersionResponse.instance.
        if (VersionResponse.instance == null) {
            VersionResponse.instance = new VersionResponse(context);
        }

        response = VersionResponse.instance;
        JSONObject root = new JSONObject(revelado);
        String oldUrl = "";

        try {
            // A missing "fachada" object or url_smartphone leaves oldUrl as the empty string; the
            // JSONException is swallowed so parsing continues.
            if (root.getJSONObject("fachada").isNull("url_smartphone") == false) {
                oldUrl = root.getJSONObject("fachada").getString("url_smartphone");
            }
        } catch (JSONException e) {
        }

        try {
            // A null or absent hint is stored as an empty string rather than removed, so both
            // preference keys hold a value afterwards. If "clientes" itself is missing,
            // getJSONObject throws and neither key is written.
            if (root.getJSONObject("clientes").isNull("hint_senha")) {
                SharedPreferences.Editor editor = response.preferences.edit();
                editor.putString("config_app_hint_senha", "");
                editor.apply();
            } else {
                String urlHintSenha = root.getJSONObject("clientes").getString("hint_senha");
                SharedPreferences.Editor editor = response.preferences.edit();
                editor.putString("config_app_hint_senha", urlHintSenha);
                editor.apply();
            }
            if (root.getJSONObject("clientes").isNull("hint_senha_en")) {
                SharedPreferences.Editor editor = response.preferences.edit();
                editor.putString("config_app_hint_senha_en", "");
                editor.apply();
            } else {
                String urlHintSenhaEn = root.getJSONObject("clientes").getString("hint_senha_en");
                SharedPreferences.Editor editor = response.preferences.edit();
                editor.putString("config_app_hint_senha_en", urlHintSenhaEn);
                editor.apply();
            }
        } catch (JSONException e) {
        }

        String newUrl = "";

        try {
            if (response.config.getJSONObject("fachada").isNull("url_smartphone") == false) {
                newUrl = response.config.getJSONObject("fachada").getString("url_smartphone");
            }

        } catch (JSONException e) {
        }

        if (!newUrl.equals(oldUrl)) {
        }

        // The new root replaces the in-memory config only after the hints are saved, and it is
        // persisted as JSON text; apply() writes to disk asynchronously.
        response.config = root;
        SharedPreferences.Editor editor = response.preferences.edit();
        editor.putString("config_app_objeto", response.config.toString());
        editor.apply();
        return response;
    }
}
