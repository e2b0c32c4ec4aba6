/*
 * Replacement backend, part of MallServer: arrival alerts per push token and the FullLab
 * campaigns service (beacons). Not the real backend nor FullLab.
 *
 * data "alertas" (data/push.json): {token: [alert, ...]}, each alert as the app reads it
 * ({"alerta": {"id", "texto"}, "tipo"?, item fields, "versao_obrigatoria"?}). GET
 * /alertas/{token}.json hands over the oldest pending alert of that token and keeps it in
 * "alertas_entregues"; with none pending the answer is {} (no alert). A token that was never
 * registered (POST /aparelhos.json) and has no alerts is unknown (404).
 *
 * data "fulllab": "devices" (the beacons with campaigns: uuid, major, minor) and "campaigns"
 * (per beacon major/minor, with the largest distance in metres at which it fires). POST
 * /fulllab/devices/list answers the beacons; POST /fulllab/campaigns/get answers the campaigns of
 * the beacon in the form (uuid, major, minor) whose distance covers "proximity", and records the
 * delivery in "fulllab"."entregas" (device, user, campaign).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushRoutes {

    private PushRoutes() {
    }

    static void register(MallServer s) {
        s.route("GET", "/alertas/([^/]+)\\.json", req -> {
            String token = req.match.group(1);
            JSONObject alertas = s.data.optJSONObject("alertas");
            JSONArray pendentes = alertas == null ? null : alertas.optJSONArray(token);
            if (pendentes == null && !registered(s, token)) return MallServer.errors(404, "aparelho não encontrado");
            if (pendentes == null || pendentes.length() == 0) return MallServer.json(200, new JSONObject());
            JSONObject alerta = (JSONObject) pendentes.remove(0);
            s.list("alertas_entregues").put(new JSONObject().put("token", token).put("alerta", alerta));
            return MallServer.json(200, alerta);
        });

        s.route("POST", "/fulllab/devices/list", req -> {
            JSONArray result = new JSONArray();
            JSONArray devices = fulllab(s).optJSONArray("devices");
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                result.put(new JSONObject().put("uuid", d.optString("uuid")).put("major", d.opt("major")).put("minor", d.opt("minor")));
            }
            return MallServer.json(200, new JSONObject().put("result", result));
        });

        s.route("POST", "/fulllab/campaigns/get", req -> {
            String uuid = req.param("uuid");
            String major = req.param("major");
            String minor = req.param("minor");
            String deviceId = req.param("device_id");
            if (uuid == null || major == null || minor == null || deviceId == null || deviceId.isEmpty()) {
                return MallServer.json(400, new JSONObject().put("error", "device_id, uuid, major e minor são obrigatórios"));
            }
            double proximity;
            try {
                proximity = Double.parseDouble(req.param("proximity"));
            } catch (RuntimeException e) {
                proximity = Double.MAX_VALUE;
            }
            JSONArray result = new JSONArray();
            if (knownBeacon(s, uuid, major, minor)) {
                JSONArray campaigns = fulllab(s).optJSONArray("campaigns");
                for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
                    JSONObject c = campaigns.getJSONObject(i);
                    if (!major.equals(c.optString("major")) || !minor.equals(c.optString("minor"))) continue;
                    if (proximity > c.optDouble("distancia_maxima", Double.MAX_VALUE)) continue;
                    result.put(new JSONObject().put("id", c.optInt("id")).put("title", c.optString("title"))
                            .put("message", c.optString("message")).put("url", c.optString("url")));
                    JSONArray entregas = fulllab(s).optJSONArray("entregas");
                    if (entregas == null) {
                        entregas = new JSONArray();
                        fulllab(s).put("entregas", entregas);
                    }
                    entregas.put(new JSONObject().put("device_id", deviceId).put("userid", req.param("userid"))
                            .put("campanha", c.optInt("id")));
                }
            }
            return MallServer.json(200, new JSONObject().put("result", result));
        });
    }

    static JSONObject fulllab(MallServer s) throws Exception {
        if (!s.data.has("fulllab")) s.data.put("fulllab", new JSONObject());
        return s.data.getJSONObject("fulllab");
    }

    static boolean knownBeacon(MallServer s, String uuid, String major, String minor) throws Exception {
        JSONArray devices = fulllab(s).optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (uuid.equalsIgnoreCase(d.optString("uuid")) && major.equals(d.optString("major")) && minor.equals(d.optString("minor"))) {
                return true;
            }
        }
        return false;
    }

    static boolean registered(MallServer s, String token) throws Exception {
        JSONArray devices = s.list("aparelhos");
        for (int i = 0; i < devices.length(); i++) {
            if (token.equals(devices.getJSONObject(i).optString("token"))) return true;
        }
        return false;
    }
}
