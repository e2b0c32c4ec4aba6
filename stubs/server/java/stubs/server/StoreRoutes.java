/*
 * Replacement backend, part of MallServer: the stores and the mall. Not the real backend.
 *
 * Data (data/store.json): "lojas" (the stores, each with its "pisos" [{"piso":{id,nome,geolocalizacao?}}],
 * "tags" and, for table booking, "id_reserva_mesa"; ativa:false hides a store), "ofertas" (each with
 * "loja_id"), "pisos" (the floors of the map with their "pontos_de_interesse"), "shoppings" (the mall's
 * data), "servicos" (the mall's services) and "contato_mensagens" (the contact messages received).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class StoreRoutes {

    private StoreRoutes() {
    }

    static void register(MallServer s) {
        // store lists: ?area=&alimentacao= (a list screen), &reserva_mesa=true (table booking), ?tag= (stores of a tag)
        s.route("GET", "/lojas\\.json", req -> {
            String tag = req.query.get("tag");
            String area = req.query.get("area");
            String alimentacao = req.query.get("alimentacao");
            boolean reserva = "true".equals(req.query.get("reserva_mesa"));
            JSONArray answer = new JSONArray();
            for (JSONObject loja : HomeRoutes.items(s, "lojas")) {
                if (!ativa(loja)) continue;
                if (tag != null) {
                    if (!hasTag(loja, tag)) continue;
                } else {
                    if (area != null && !area.equals(loja.optString("area"))) continue;
                    if (alimentacao != null && Boolean.parseBoolean(alimentacao) != loja.optBoolean("alimentacao")) continue;
                    if (reserva && loja.optString("id_reserva_mesa").isEmpty()) continue;
                }
                answer.put(new JSONObject().put("loja", storeOut(loja)));
            }
            return MallServer.json(200, answer);
        });

        // one store, with its floors
        s.route("GET", "/lojas/(\\d+)\\.json", req -> {
            JSONObject loja = store(s, req.match.group(1));
            if (loja == null) return MallServer.errors(404, "Loja não encontrada");
            return MallServer.json(200, new JSONObject().put("loja", storeOut(loja)));
        });

        // a store's offers, each with its store
        s.route("GET", "/lojas/(\\d+)/ofertas\\.json", req -> {
            JSONObject loja = store(s, req.match.group(1));
            if (loja == null) return MallServer.errors(404, "Loja não encontrada");
            JSONArray answer = new JSONArray();
            for (JSONObject oferta : HomeRoutes.items(s, "ofertas")) {
                if (!req.match.group(1).equals(oferta.optString("loja_id"))) continue;
                JSONObject out = new JSONObject(oferta.toString());
                out.remove("loja_id");
                out.put("loja", storeOut(loja));
                answer.put(new JSONObject().put("oferta", out));
            }
            return MallServer.json(200, answer);
        });

        // the floors of the map: bounds, points of interest and the active stores placed on each
        s.route("GET", "/pisos/google_maps\\.json", req -> {
            JSONArray answer = new JSONArray();
            for (JSONObject piso : HomeRoutes.items(s, "pisos")) {
                JSONObject out = new JSONObject(piso.toString());
                if (!out.has("pontos_de_interesse")) out.put("pontos_de_interesse", new JSONArray());
                JSONArray lojas = new JSONArray();
                for (JSONObject loja : HomeRoutes.items(s, "lojas")) {
                    if (!ativa(loja)) continue;
                    JSONObject noPiso = floorOf(loja, piso.optString("id"));
                    if (noPiso == null) continue;
                    JSONObject pin = new JSONObject().put("id", loja.opt("id")).put("nome", loja.optString("nome"))
                            .put("alimentacao", loja.optBoolean("alimentacao")).put("area", loja.optString("area"))
                            .put("luc", loja.optString("luc"));
                    if (noPiso.has("geolocalizacao")) pin.put("geolocalizacao", noPiso.get("geolocalizacao"));
                    lojas.put(pin);
                }
                out.put("lojas", lojas);
                answer.put(out);
            }
            return MallServer.json(200, answer);
        });

        // the mall's data
        s.route("GET", "/api/v1/conf/shopping/?", req -> MallServer.json(200, s.list("shoppings")));

        // the mall's services
        s.route("GET", "/api/v1/conf/servicos\\.json", req -> MallServer.json(200, s.list("servicos")));

        // contact form: kept; name, subject, message and a way back (e-mail, or DDD and phone) are
        // required (400 lists what is missing)
        s.route("POST", "/api/v2/contato\\.json", req -> {
            List<String> missing = new java.util.ArrayList<>();
            if (blank(req.param("nome"))) missing.add("Nome é obrigatório");
            String email = req.param("email");
            if (blank(email) && (blank(req.param("ddd")) || blank(req.param("celular")))) missing.add("Informe o e-mail ou o telefone");
            if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) missing.add("E-mail inválido");
            if (blank(req.param("assunto"))) missing.add("Assunto é obrigatório");
            if (blank(req.param("mensagem"))) missing.add("Mensagem é obrigatória");
            if (!missing.isEmpty()) return MallServer.errors(400, missing.toArray(new String[0]));
            JSONObject mensagem = new JSONObject();
            for (String key : new String[]{"nome", "email", "ddd", "celular", "assunto", "mensagem", "plataforma", "modelo",
                    "versao_sistema", "versao_aplicativo"}) {
                if (req.param(key) != null) mensagem.put(key, req.param(key));
            }
            if (req.account != null) mensagem.put("cliente_id", req.account.optString("id"));
            s.list("contato_mensagens").put(mensagem);
            // the app reads an empty body as "sent"
            return new MallServer.Res(201, "");
        });
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static boolean ativa(JSONObject loja) {
        return loja.optBoolean("ativa", loja.optBoolean("ativo", true));
    }

    static boolean hasTag(JSONObject loja, String tag) {
        JSONArray tags = loja.optJSONArray("tags");
        if (tags == null) return false;
        for (int i = 0; i < tags.length(); i++) {
            if (tags.optString(i).equalsIgnoreCase(tag)) return true;
        }
        return false;
    }

    /** The active store with this id, or null. */
    static JSONObject store(MallServer s, String id) throws Exception {
        for (JSONObject loja : HomeRoutes.items(s, "lojas")) {
            if (id.equals(loja.optString("id"))) return ativa(loja) ? loja : null;
        }
        return null;
    }

    /** The store as the app reads it: the server's own keys (tags) left out, "pisos" always present. */
    static JSONObject storeOut(JSONObject loja) throws Exception {
        JSONObject out = new JSONObject(loja.toString());
        out.remove("tags");
        if (!out.has("pisos")) out.put("pisos", new JSONArray());
        return out;
    }

    /** The store's entry for that floor ({"piso":{..}} or the floor itself), or null. */
    static JSONObject floorOf(JSONObject loja, String pisoId) {
        JSONArray pisos = loja.optJSONArray("pisos");
        if (pisos == null) return null;
        for (int i = 0; i < pisos.length(); i++) {
            JSONObject piso = pisos.optJSONObject(i);
            if (piso == null) continue;
            if (piso.has("piso")) piso = piso.optJSONObject("piso");
            if (piso != null && pisoId.equals(piso.optString("id"))) return piso;
        }
        return null;
    }
}
