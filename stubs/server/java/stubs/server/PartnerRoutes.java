/*
 * Replacement backend, part of MallServer: partner consents and partner sign-ins. Not the
 * real backend.
 *
 * Each account keeps, per partner (nepos, onyo_web, scardlet, tagme, ntk, mobilicidade), an object
 * "identidade_<partner>" with the partner's user code and tokens and the times the client accepted
 * (termo_aceito_em) and revoked (termo_revogado_em) the sharing of data with it; the sharing is in
 * force while the acceptance is later than the revocation. Revoking what is not in force answers 208.
 * Redirect partners answer the address that opens them (data "parceiros_redirecionamento"; Tagme
 * takes the store's "id_reserva_mesa"). The parking partners' sign-ins (their stand-ins are
 * NtkMobilicidadeRoutes) link the partner's user to the signed-in account (409 when it is another
 * account's), or sign in the account linked to it, else the account of the same CPF (now linked);
 * with none, they answer a client with id 0 and the partner's data, for the registration.
 */
package stubs.server;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

final class PartnerRoutes {

    private PartnerRoutes() {
    }

    static void register(MallServer s) {
        NtkMobilicidadeRoutes.register(s);

        // NEPOS (parking) data sharing: acceptance; the first one registers the client at Nepos (its
        // user code, the token its parking calls send and the key its card data is encrypted with)
        s.route("POST", "/api/v1/nepos\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            JSONObject nepos = identidade(req.account, "nepos");
            if (nepos.optString("token").isEmpty()) {
                nepos.put("codigo", "NEP-" + req.account.getString("id")).put("token", UUID.randomUUID().toString())
                        .put("chave", UUID.randomUUID().toString());
            }
            nepos.put("termo_aceito_em", quando(req.param("termo_aceito_em")));
            return MallServer.json(200, new JSONObject().put("cliente", AccountRoutes.view(req.account)));
        });

        // revocation of a partner's data sharing; 208 when it was not in force
        s.route("POST", "/api/v1/(nepos)/revogar\\.json|/api/v2/integracao/redirecionamento/(onyo_web|scardlet|tagme)/revogar\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            String parceiro = req.match.group(1) != null ? req.match.group(1) : req.match.group(2);
            int status = 208;
            if (emVigor(req.account, parceiro)) {
                identidade(req.account, parceiro).put("termo_revogado_em", quando(req.param("termo_revogado_em")));
                status = 200;
            }
            return MallServer.json(status, new JSONObject().put("cliente", AccountRoutes.view(req.account)));
        });

        // a redirect partner: the acceptance just given (if any) and the address that opens the partner
        s.route("POST", "/api/v2/integracao/redirecionamento/(onyo_web|scardlet|tagme)\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            String parceiro = req.match.group(1);
            if (req.param("termo_aceito_em") != null) identidade(req.account, parceiro).put("termo_aceito_em", quando(req.param("termo_aceito_em")));
            if (!emVigor(req.account, parceiro)) return MallServer.errors(428, "Autorize o compartilhamento dos seus dados com o parceiro.");
            String url = s.data.getJSONObject("parceiros_redirecionamento").getJSONObject(parceiro).getString("url");
            if (parceiro.equals("tagme")) {
                JSONObject loja = MallServer.findById(s.list("lojas"), req.param("loja"));
                if (loja == null || loja.optString("id_reserva_mesa").isEmpty()) return MallServer.errors(422, "Esta loja não faz reservas de mesa.");
                url += "/" + loja.getString("id_reserva_mesa");
            }
            url += "?cliente=" + req.account.optString("uuid", req.account.getString("id"));
            return MallServer.json(200, new JSONObject().put("url", url).put("cliente", AccountRoutes.view(req.account)));
        });

        // a partner's terms (the intervention screen's "see the terms"): a redirect partner's, or Nepos's
        s.route("GET", "/docs/termos_(onyo_web|scardlet|tagme|nepos)\\.html", req -> {
            JSONObject parceiro = s.data.getJSONObject("parceiros_redirecionamento").optJSONObject(req.match.group(1));
            return new MallServer.Res(200, "<html><head><meta charset=\"utf-8\"></head><body><p>"
                    + (parceiro != null ? parceiro.getString("termos") : s.data.getString("nepos_termos"))
                    + "</p></body></html>").type("text/html; charset=utf-8");
        });

        // NTK sign-in passed on by the app: ntk_json is NTK's "mobile2all" answer
        s.route("POST", "/conta/ntk\\.json", req -> {
            JSONObject user = new JSONObject(req.param("ntk_json")).optJSONObject("user");
            String codigo = user == null ? null : codigo(s, "ntk_tokens", user.optString("token"));
            if (codigo == null) return MallServer.errors(401, "Login do estacionamento inválido.");
            return vincular(s, req, "ntk", codigo, user, user.optString("chave"));
        });

        // Mobilicidade sign-in passed on by the app: its AuthUser answer with the e-mail added
        s.route("POST", "/conta/mobilicidade\\.json", req -> {
            JSONObject user = new JSONObject(req.param("mobilicidade_json")).optJSONObject("UserResponseData");
            String codigo = user == null ? null : codigo(s, "mobilicidade_tokens", user.optString("token"));
            if (codigo == null) return MallServer.errors(400, "Login da Mobilicidade inválido.");
            return vincular(s, req, "mobilicidade", codigo, user, user.optString("refresh_token"));
        });
    }

    static JSONObject identidade(JSONObject conta, String parceiro) throws Exception {
        if (conta.optJSONObject("identidade_" + parceiro) == null) conta.put("identidade_" + parceiro, new JSONObject());
        return conta.getJSONObject("identidade_" + parceiro);
    }

    static boolean emVigor(JSONObject conta, String parceiro) {
        JSONObject identidade = conta.optJSONObject("identidade_" + parceiro);
        Date aceito = identidade == null ? null : data(identidade.optString("termo_aceito_em"));
        Date revogado = identidade == null ? null : data(identidade.optString("termo_revogado_em"));
        return aceito != null && (revogado == null || aceito.after(revogado));
    }

    /** The time the app sent (kept as sent when it is one), else now. */
    static String quando(String enviado) {
        return enviado != null && data(enviado) != null ? enviado : AccountRoutes.now();
    }

    static Date data(String texto) {
        for (String padrao : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ"}) {
            try {
                return new SimpleDateFormat(padrao, Locale.US).parse(texto);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The partner user's code of a token its sign-in service gave, or null. */
    static String codigo(MallServer s, String tokens, String token) {
        JSONObject dados = s.data.optJSONObject(tokens);
        return dados == null ? null : dados.optString(token, null);
    }

    static MallServer.Res vincular(MallServer s, MallServer.Req req, String parceiro, String codigo, JSONObject user, String chave) throws Exception {
        JSONObject conta = null;
        JSONObject mesmoCpf = null;
        for (Iterator<String> it = s.accounts().keys(); it.hasNext(); ) {
            JSONObject c = s.accounts().getJSONObject(it.next());
            JSONObject identidade = c.optJSONObject("identidade_" + parceiro);
            if (identidade != null && codigo.equals(identidade.optString("codigo"))) conta = c;
            if (!user.optString("cpf").isEmpty() && user.optString("cpf").equals(c.optString("cpf"))) mesmoCpf = c;
        }
        if (req.account != null) {
            if (conta != null && conta != req.account) return MallServer.errors(409, "Esta conta do parceiro já está vinculada a outro cliente do shopping.");
            conta = req.account;
        } else if (conta == null) {
            conta = mesmoCpf;
        }
        JSONObject identidade = new JSONObject().put("codigo", codigo).put("token", user.optString("token")).put("chave", chave);
        if (conta == null) {
            return MallServer.json(200, new JSONObject().put("cliente", new JSONObject().put("id", 0)
                    .put("nome", user.optString("nome")).put("email", user.optString("email")).put("cpf", user.optString("cpf"))
                    .put("identidade_" + parceiro, identidade)));
        }
        JSONObject atual = identidade(conta, parceiro);
        for (String campo : new String[]{"codigo", "token", "chave"}) atual.put(campo, identidade.get(campo));
        AccountRoutes.linkDevice(s, req.param("token"), conta.getString("id"));
        return AccountRoutes.signedIn(s, 200, conta);
    }
}
