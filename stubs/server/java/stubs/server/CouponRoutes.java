/*
 * Replacement backend, part of MallServer: the mall's coupons. Not the real backend.
 *
 * data "cupons" (data/coupon.json): the coupons as the app reads them (app.model.Cupom) plus
 * "estoque" (units left), "um_por_cliente" (one issue per account) and "destaque" (featured).
 * data "cupons_emitidos": the issued coupons {id, conta, cupom_id, codigo, status, emitido_em,
 * expira_em}. data "fidelidade_pontos": loyalty points per account id outside receipts (the balance,
 * LoyaltyRoutes.saldo, adds the approved receipts' points).
 * "esgotado" and "emitido" are answered from the stock and the signed-in account's issues.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class CouponRoutes {

    private static final String[] STATUS = {"a_expirar", "emitido", "expirado", "consumido", "cancelado"};

    private CouponRoutes() {
    }

    static void register(MallServer s) {
        s.route("GET", "/api/v3/cupons\\.json", req -> {
            String loja = req.param("loja");
            String busca = req.param("busca");
            int pagina = 1;
            try {
                pagina = Integer.parseInt(req.param("pagina"));
            } catch (RuntimeException ignored) {
            }
            JSONArray cupons = new JSONArray();
            JSONArray destaques = new JSONArray();
            JSONArray lojas = new JSONArray();
            JSONArray todos = s.list("cupons");
            for (int i = 0; pagina == 1 && i < todos.length(); i++) {
                JSONObject c = todos.getJSONObject(i);
                JSONObject l = c.optJSONObject("loja");
                if (loja != null && !loja.isEmpty() && (l == null || !loja.equals(l.optString("id")))) continue;
                if (busca != null && !busca.isEmpty() && !(c.optString("nome") + " " + c.optString("titulo"))
                        .toLowerCase(Locale.ROOT).contains(busca.toLowerCase(Locale.ROOT))) continue;
                JSONObject cupom = view(s, c, req.account);
                cupons.put(new JSONObject().put("cupom", cupom));
                if (c.optBoolean("destaque")) destaques.put(new JSONObject().put("cupom", cupom));
                if (l != null && !hasStore(lojas, l.optString("id"))) lojas.put(new JSONObject().put("loja", l));
            }
            return MallServer.json(200, new JSONObject().put("cupons", cupons).put("cupons_destaque", destaques)
                    .put("categorias", new JSONArray()).put("campanhas", new JSONArray()).put("lojas", lojas));
        });

        s.route("GET", "/api/v1/cupons/chave/([^/]+)\\.json", req -> {
            JSONArray todos = s.list("cupons");
            for (int i = 0; i < todos.length(); i++) {
                JSONObject c = todos.getJSONObject(i);
                if (req.match.group(1).equals(c.optString("chave"))) {
                    return MallServer.json(200, new JSONObject().put("cupom", view(s, c, req.account)));
                }
            }
            return MallServer.errors(404, "Cupom não encontrado.");
        });

        s.route("GET", "/api/v1/cupons/(\\d+)\\.json", req -> {
            JSONObject c = MallServer.findById(s.list("cupons"), req.match.group(1));
            if (c == null) return MallServer.errors(404, "Cupom não encontrado.");
            return MallServer.json(200, new JSONObject().put("cupom", view(s, c, req.account)));
        });

        // the view pixel the coupon screen sends: counts the coupon's views ("visualizacoes")
        s.route("GET", "/api/v1/pixel/cupons/(\\d+)\\.json", req -> {
            JSONObject c = MallServer.findById(s.list("cupons"), req.match.group(1));
            if (c == null) return MallServer.errors(404, "Cupom não encontrado.");
            c.put("visualizacoes", c.optInt("visualizacoes") + 1);
            return MallServer.json(200, new JSONObject());
        });

        s.route("GET", "/api/v1/cupons/(\\d+)/relacionados\\.json", req -> {
            JSONObject c = MallServer.findById(s.list("cupons"), req.match.group(1));
            if (c == null) return MallServer.errors(404, "Cupom não encontrado.");
            // related: the other coupons of the same store that are not sold out
            JSONArray relacionados = new JSONArray();
            JSONArray todos = s.list("cupons");
            JSONObject loja = c.optJSONObject("loja");
            for (int i = 0; loja != null && i < todos.length(); i++) {
                JSONObject o = todos.getJSONObject(i);
                JSONObject l = o.optJSONObject("loja");
                if (o == c || o.optInt("estoque") <= 0 || l == null || !loja.optString("id").equals(l.optString("id"))) continue;
                relacionados.put(new JSONObject().put("cupom", view(s, o, req.account)));
            }
            return MallServer.json(200, new JSONObject().put("cupons", relacionados));
        });

        s.route("GET", "/api/v2/cupons_emitidos\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Entre na sua conta.");
            JSONObject grupos = new JSONObject();
            JSONArray emitidos = s.list("cupons_emitidos");
            for (String status : STATUS) {
                JSONArray grupo = new JSONArray();
                for (int i = 0; i < emitidos.length(); i++) {
                    JSONObject e = emitidos.getJSONObject(i);
                    if (ofAccount(e, req.account) && status.equals(e.optString("status"))) grupo.put(issued(s, e, req.account));
                }
                if (grupo.length() > 0) grupos.put(status, grupo);
            }
            return MallServer.json(200, grupos);
        });

        s.route("POST", "/api/v2/cupons_emitidos\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Entre na sua conta para emitir o cupom.");
            JSONObject c = MallServer.findById(s.list("cupons"), String.valueOf(req.param("cupom")));
            if (c == null) return MallServer.errors(400, "Cupom não encontrado.");
            if (c.optInt("estoque") <= 0) return MallServer.errors(400, "Este cupom está esgotado.");
            if (c.optBoolean("um_por_cliente") && issuedBy(s, c, req.account)) {
                return MallServer.errors(400, "Você já emitiu este cupom. Ele pode ser emitido uma vez por cliente.");
            }
            int custo = points(c);
            int saldo = balance(s, req.account);
            if (custo > saldo) return MallServer.errors(400, "Você não tem pontos suficientes: o cupom custa " + custo + " e seu saldo é " + saldo + ".");
            c.put("estoque", c.optInt("estoque") - 1);
            // the points outside receipts pay for it (Loyalty adds the approved receipts' points to them)
            if (custo > 0) s.data.getJSONObject("fidelidade_pontos").put(req.account.optString("id"),
                    s.data.getJSONObject("fidelidade_pontos").optInt(req.account.optString("id")) - custo);
            JSONArray emitidos = s.list("cupons_emitidos");
            int id = emitidos.length() + 1;
            Date agora = new Date();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            JSONObject e = new JSONObject().put("id", id).put("conta", req.account.optString("id"))
                    .put("cupom_id", c.optInt("id")).put("codigo", String.format(Locale.US, "C%04d%s", id, c.optString("chave").toUpperCase(Locale.ROOT)))
                    .put("status", "emitido").put("emitido_em", f.format(agora))
                    .put("expira_em", f.format(new Date(agora.getTime() + c.optLong("validade_dias", 30) * 86400000L)));
            emitidos.put(e);
            return MallServer.json(201, issued(s, e, req.account));
        });
    }

    /** The coupon as the app reads it, with "esgotado"/"emitido" for the account. */
    static JSONObject view(MallServer s, JSONObject c, JSONObject account) throws Exception {
        JSONObject v = new JSONObject(c.toString());
        v.remove("estoque");
        v.remove("um_por_cliente");
        v.remove("validade_dias");
        v.remove("visualizacoes");
        v.put("esgotado", c.optInt("estoque") <= 0);
        v.put("emitido", account != null && issuedBy(s, c, account));
        return v;
    }

    static JSONObject issued(MallServer s, JSONObject e, JSONObject account) throws Exception {
        JSONObject c = MallServer.findById(s.list("cupons"), e.optString("cupom_id"));
        JSONObject v = new JSONObject().put("id", e.optInt("id")).put("codigo", e.optString("codigo"))
                .put("status", e.optString("status")).put("emitido_em", e.optString("emitido_em"))
                .put("expira_em", e.optString("expira_em")).put("url_resgate", "cupom:" + e.optString("codigo"));
        if (c != null) v.put("cupom", view(s, c, account));
        return v;
    }

    static boolean issuedBy(MallServer s, JSONObject c, JSONObject account) throws Exception {
        JSONArray emitidos = s.list("cupons_emitidos");
        for (int i = 0; i < emitidos.length(); i++) {
            JSONObject e = emitidos.getJSONObject(i);
            if (ofAccount(e, account) && c.optInt("id") == e.optInt("cupom_id") && !"cancelado".equals(e.optString("status"))) return true;
        }
        return false;
    }

    static boolean ofAccount(JSONObject e, JSONObject account) {
        return account.optString("id").equals(e.optString("conta"));
    }

    static int points(JSONObject c) {
        try {
            String p = c.optString("pontos");
            return p.isEmpty() ? 0 : (int) Double.parseDouble(p);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static int balance(MallServer s, JSONObject account) throws Exception {
        if (!s.data.has("fidelidade_pontos")) s.data.put("fidelidade_pontos", new JSONObject());
        return LoyaltyRoutes.saldo(s, account);
    }

    static boolean hasStore(JSONArray lojas, String id) throws Exception {
        for (int i = 0; i < lojas.length(); i++) {
            if (id.equals(lojas.getJSONObject(i).getJSONObject("loja").optString("id"))) return true;
        }
        return false;
    }
}
