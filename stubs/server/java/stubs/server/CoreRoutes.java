/*
 * Replacement backend, part of MallServer: the app's start (configuration, profile of the session,
 * push-token registration).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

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
    }

    /** The account as the app sees it: everything but the password. */
    static JSONObject publicAccount(JSONObject account) throws Exception {
        JSONObject copy = new JSONObject(account.toString());
        copy.remove("senha");
        return copy;
    }
}
