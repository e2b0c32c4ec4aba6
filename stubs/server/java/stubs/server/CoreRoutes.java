/*
 * Replacement backend, part of MallServer: the app's start (configuration, profile of the session,
 * push-token registration) and the pictures the data names.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.util.Iterator;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(MallServer s) {
        // general configuration, encrypted as the app expects
        s.route("GET", "/api/v1/conf/gerais\\.json", req ->
                new MallServer.Res(200, MallServer.encrypt(s.data.getJSONObject("configuracao").toString())).type("text/plain"));

        // the account of the session cookie
        s.route("GET", "/conta/me\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            return MallServer.json(200, new JSONObject().put("cliente", publicAccount(req.account)));
        });

        // push tokens, with the favourite stores they were registered with
        s.route("POST", "/aparelhos\\.json", req -> {
            String token = req.param("token");
            if (token == null || token.isEmpty()) return MallServer.errors(400, "token obrigatório");
            JSONObject device = new JSONObject().put("token", token).put("plataforma", req.param("plataforma"));
            String favoritos = req.param("favoritos");
            device.put("favoritos", favoritos == null ? new JSONArray() : new JSONArray(favoritos.startsWith("[") ? favoritos : "[" + favoritos + "]"));
            if (req.account != null) device.put("cliente_id", req.account.getString("id"));
            JSONArray devices = s.list("aparelhos");
            for (int i = 0; i < devices.length(); i++) {
                if (token.equals(devices.getJSONObject(i).optString("token"))) {
                    devices.put(i, device);
                    return MallServer.json(200, device);
                }
            }
            devices.put(device);
            return MallServer.json(201, device);
        });

        // a picture the data names ("/img/...", alone or after the server's address): all get the
        // one placeholder picture data/imagem.png; any other is not found
        s.route("GET", "/img/.+", req -> {
            if (!names(s.data, req.path)) return MallServer.errors(404, "Imagem não encontrada");
            MallServer.Res res = new MallServer.Res(200, "").type("image/png");
            res.body = Files.readAllBytes(s.dataDir.resolve("imagem.png"));
            return res;
        });
    }

    /** Whether a text anywhere in the value is the path, alone or after a server's address. */
    static boolean names(Object value, String path) throws JSONException {
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                if (names(((JSONObject) value).get(keys.next()), path)) return true;
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                if (names(((JSONArray) value).get(i), path)) return true;
            }
        }
        return value instanceof String && ((String) value).replaceFirst("^https?://[^/]+", "").equals(path);
    }

    /** The account as the app sees it: everything but the password. */
    static JSONObject publicAccount(JSONObject account) throws Exception {
        JSONObject copy = new JSONObject(account.toString());
        copy.remove("senha");
        return copy;
    }
}
