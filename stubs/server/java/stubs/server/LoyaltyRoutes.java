/*
 * Replacement backend, part of MallServer: the mall's loyalty programme ("fidelidade"). Not the
 * real backend.
 *
 * data "fidelidade" (data/loyalty.json): membership by account id {codigo_modalidade, desde
 * (yyyy-MM-dd), validade (dd/MM/yyyy), regulamento_aceito, aceito_em}. Joining (participar needs
 * the CPF; convidado, the guest way, does not) adds it; a second join answers 208 with the client.
 * data "fidelidade_modalidades": the modalities {codigo, nome, subtitulo, aviso, cupons (ids of
 * data "cupons")}; "fidelidade_modalidade_inicial" / "fidelidade_modalidade_convidado": the
 * modality a join gives. data "fidelidade_beneficios": [{categoria, beneficios: [{id, titulo,
 * descricao, imagem, modalidades?}]}] (a benefit without "modalidades" is for everyone).
 * data "fidelidade_regulamento" (html), "fidelidade_aviso" (general notice or null),
 * "fidelidade_leitor_mobile" (key of the receipt reader).
 *
 * Balance and statement are computed: the points kept by Coupon in "fidelidade_pontos" (what the
 * account had, less what it spent on coupons) plus the points of its approved receipts (Receipt's
 * "recibos", valid for 12 months). Lines: the opening balance, each approved receipt, each coupon
 * paid with points (data "cupons_emitidos").
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class LoyaltyRoutes {

    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private LoyaltyRoutes() {
    }

    static void register(MallServer s) {
        s.route("POST", "/fidelidade/participar\\.json", req -> participar(s, req.account, false));
        s.route("POST", "/fidelidade/convidado\\.json", req -> participar(s, req.account, true));

        s.route("POST", "/fidelidade/aceitar\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada.");
            JSONObject membro = membro(s, req.account);
            if (membro == null) return MallServer.errors(400, "Participe do programa de fidelidade para aceitar o regulamento.");
            membro.put("regulamento_aceito", true).put("aceito_em", LocalDate.now().toString());
            return MallServer.json(200, new JSONObject().put("cliente", cliente(s, req.account, false)));
        });

        s.route("GET", "/api/v1/fidelidade/regulamento", req -> new MallServer.Res(200,
                "<html><body>" + s.data.optString("fidelidade_regulamento") + "</body></html>").type("text/html; charset=utf-8"));

        s.route("GET", "/fidelidade/saldo\\.json", req -> extrato(s, req.account, false));
        s.route("GET", "/fidelidade/extrato\\.json", req -> extrato(s, req.account, true));

        s.route("GET", "/api/v1/fidelidade/configuracoes\\.json", req -> {
            JSONObject resposta = new JSONObject()
                    .put("leitor_mobile", new JSONObject().put("key", s.data.optString("fidelidade_leitor_mobile")));
            Object aviso = s.data.opt("fidelidade_aviso");
            // a member whose points expire within 30 days is told so first
            if (req.account != null && membro(s, req.account) != null) {
                JSONObject dados = cliente(s, req.account, false).getJSONObject("fidelidade");
                if (dados.getInt("saldo_expirar") > 0) {
                    aviso = new JSONObject().put("titulo", "Pontos a expirar").put("texto",
                            dados.getInt("saldo_expirar") + " pontos expiram em " + dados.getString("data_expiracao") + ".");
                }
            }
            return MallServer.json(200, resposta.put("aviso", aviso == null ? JSONObject.NULL : aviso));
        });

        s.route("GET", "/fidelidade/beneficios\\.json", req -> {
            JSONObject membro = req.account == null ? null : membro(s, req.account);
            JSONArray categorias = new JSONArray();
            JSONArray todas = s.list("fidelidade_beneficios");
            for (int i = 0; i < todas.length(); i++) {
                JSONObject categoria = todas.getJSONObject(i);
                JSONArray beneficios = new JSONArray();
                JSONArray lista = categoria.getJSONArray("beneficios");
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject b = lista.getJSONObject(j);
                    JSONArray para = b.optJSONArray("modalidades");
                    if (membro != null && para != null && !contem(para, membro.optString("codigo_modalidade"))) continue;
                    beneficios.put(b);
                }
                if (beneficios.length() > 0) {
                    categorias.put(new JSONObject().put("categoria", categoria.getString("categoria")).put("beneficios", beneficios));
                }
            }
            return MallServer.json(200, categorias);
        });

        s.route("GET", "/api/v2/fidelidade/cupons_modalidades\\.json", req -> {
            JSONObject membro = req.account == null ? null : membro(s, req.account);
            JSONArray modalidades = new JSONArray();
            JSONArray todas = s.list("fidelidade_modalidades");
            JSONObject doCliente = null;
            for (int i = 0; i < todas.length(); i++) {
                JSONObject m = todas.getJSONObject(i);
                JSONArray cupons = new JSONArray();
                JSONArray ids = m.optJSONArray("cupons");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    JSONObject c = MallServer.findById(s.list("cupons"), ids.getString(j));
                    if (c != null) cupons.put(new JSONObject().put("cupom", CouponRoutes.view(s, c, req.account)));
                }
                modalidades.put(new JSONObject().put("codigo_modalidade", m.getString("codigo"))
                        .put("nome_ralratro", m.getString("nome")).put("subtitulo", m.opt("subtitulo")).put("cupons", cupons));
                if (membro != null && m.getString("codigo").equalsIgnoreCase(membro.optString("codigo_modalidade"))) doCliente = m;
            }
            JSONObject resposta = new JSONObject().put("cupons_modalidades", modalidades);
            if (doCliente != null) {
                resposta.put("modalidade_cliente", new JSONObject().put("codigo_modalidade", doCliente.getString("codigo"))
                        .put("aviso", doCliente.opt("aviso")));
            }
            return MallServer.json(200, resposta);
        });
    }

    /** Joins the programme: 401 without a session, 208 for a member, 400 without the CPF (except as a guest). */
    static MallServer.Res participar(MallServer s, JSONObject conta, boolean convidado) throws Exception {
        if (conta == null) return MallServer.errors(401, "Sessão expirada.");
        if (membro(s, conta) != null) return MallServer.json(208, new JSONObject().put("cliente", cliente(s, conta, false)));
        if (!convidado && conta.optString("cpf").isEmpty()) {
            return MallServer.errors(400, "Informe seu CPF em Minha Conta para participar do programa de fidelidade.");
        }
        LocalDate hoje = LocalDate.now();
        membros(s).put(conta.getString("id"), new JSONObject()
                .put("codigo_modalidade", s.data.getString(convidado ? "fidelidade_modalidade_convidado" : "fidelidade_modalidade_inicial"))
                .put("desde", hoje.toString()).put("validade", hoje.plusYears(1).format(BR)).put("regulamento_aceito", false));
        return MallServer.json(201, new JSONObject().put("cliente", cliente(s, conta, false)));
    }

    static MallServer.Res extrato(MallServer s, JSONObject conta, boolean linhas) throws Exception {
        if (conta == null) return MallServer.errors(401, "Sessão expirada.");
        if (membro(s, conta) == null) return MallServer.errors(400, "Você não participa do programa de fidelidade.");
        return MallServer.json(200, new JSONObject().put("cliente", cliente(s, conta, linhas)));
    }

    static JSONObject membros(MallServer s) throws Exception {
        if (!s.data.has("fidelidade")) s.data.put("fidelidade", new JSONObject());
        return s.data.getJSONObject("fidelidade");
    }

    static JSONObject membro(MallServer s, JSONObject conta) throws Exception {
        return membros(s).optJSONObject(conta.getString("id"));
    }

    /** The points the account can spend now. */
    static int saldo(MallServer s, JSONObject conta) throws Exception {
        JSONObject membro = membro(s, conta);
        if (membro == null) membro = new JSONObject().put("desde", LocalDate.now().toString());
        return cliente(s, conta, membro, false).getJSONObject("fidelidade").getInt("saldo");
    }

    /** A statement line: when (for sorting), the line as the app reads it. */
    private static final class Linha {
        final LocalDate data;
        final JSONObject json;

        Linha(LocalDate data, String descricao, int pontos, LocalDate expira) throws Exception {
            this.data = data;
            this.json = new JSONObject().put("descricao", descricao).put("data", data.format(BR)).put("pontos", pontos)
                    .put("data_expiracao", expira == null ? JSONObject.NULL : expira.format(BR));
        }
    }

    /** The account as the app keeps it, with its membership and computed "fidelidade" (and lines when asked). */
    static JSONObject cliente(MallServer s, JSONObject conta, boolean comLinhas) throws Exception {
        JSONObject membro = membro(s, conta);
        return membro == null ? CoreRoutes.publicAccount(conta) : cliente(s, conta, membro, comLinhas);
    }

    static JSONObject cliente(MallServer s, JSONObject conta, JSONObject membro, boolean comLinhas) throws Exception {
        JSONObject cliente = CoreRoutes.publicAccount(conta);
        String id = conta.getString("id");
        LocalDate hoje = LocalDate.now();
        List<Linha> linhas = new ArrayList<>();

        int gastos = 0;
        JSONArray emitidos = s.list("cupons_emitidos");
        for (int i = 0; i < emitidos.length(); i++) {
            JSONObject e = emitidos.getJSONObject(i);
            JSONObject c = MallServer.findById(s.list("cupons"), e.optString("cupom_id"));
            int custo = c == null ? 0 : CouponRoutes.points(c);
            if (!id.equals(e.optString("conta")) || custo == 0 || "cancelado".equals(e.optString("status"))) continue;
            gastos += custo;
            linhas.add(new Linha(dia(e.optString("emitido_em")), "Cupom: " + c.optString("nome"), -custo, null));
        }
        int guardados = s.data.has("fidelidade_pontos") ? s.data.getJSONObject("fidelidade_pontos").optInt(id) : 0;
        int inicial = guardados + gastos;
        if (inicial != 0) linhas.add(new Linha(LocalDate.parse(membro.getString("desde")), "Saldo inicial", inicial, null));

        int recibos = 0;
        int expirados = 0;
        int aExpirar = 0;
        LocalDate proxima = null;
        JSONObject todos = s.data.optJSONObject("recibos");
        JSONArray meus = todos == null ? null : todos.optJSONArray(id);
        for (int i = 0; meus != null && i < meus.length(); i++) {
            JSONObject r = meus.getJSONObject(i);
            if (!"aprovado".equals(r.optString("status")) || r.optInt("pontos") <= 0) continue;
            LocalDate quando = dia(r.isNull("avaliada_em") ? r.optString("data") : r.optString("avaliada_em"));
            LocalDate expira = quando.plusMonths(12);
            int pontos = r.getInt("pontos");
            if (expira.isBefore(hoje)) {
                expirados += pontos;
            } else {
                recibos += pontos;
                if (!expira.isAfter(hoje.plusDays(30))) aExpirar += pontos;
                if (proxima == null || expira.isBefore(proxima)) proxima = expira;
            }
            linhas.add(new Linha(quando, "Nota fiscal " + r.optString("loja"), pontos, expira));
        }

        JSONObject modalidade = null;
        JSONArray modalidades = s.list("fidelidade_modalidades");
        for (int i = 0; i < modalidades.length(); i++) {
            if (modalidades.getJSONObject(i).getString("codigo").equals(membro.optString("codigo_modalidade"))) modalidade = modalidades.getJSONObject(i);
        }
        JSONObject fidelidade = new JSONObject()
                .put("plano", modalidade == null ? membro.optString("codigo_modalidade") : modalidade.getString("nome"))
                .put("titular", conta.optString("nome")).put("validade", membro.optString("validade"))
                .put("data_expiracao", proxima == null ? JSONObject.NULL : proxima.format(BR))
                .put("data_atualizacao", hoje.format(BR))
                .put("saldo", guardados + recibos).put("saldo_expirar", aExpirar);
        if (comLinhas) {
            linhas.sort((a, b) -> b.data.compareTo(a.data));
            JSONArray extrato = new JSONArray();
            for (Linha l : linhas) extrato.put(l.json);
            fidelidade.put("extrato", extrato);
        }
        return cliente.put("codigo_modalidade", membro.optString("codigo_modalidade"))
                .put("regulamento_aceito", membro.optBoolean("regulamento_aceito")).put("fidelidade", fidelidade)
                .put("pontos_acumulados", Math.max(inicial, 0) + recibos + expirados).put("pontos_utilizados", gastos)
                .put("pontos_expirados", expirados);
    }

    /** The day of an ISO date, with or without time and offset. */
    static LocalDate dia(String texto) {
        try {
            return OffsetDateTime.parse(texto).toLocalDate();
        } catch (RuntimeException notOffset) {
            try {
                return LocalDateTime.parse(texto).toLocalDate();
            } catch (RuntimeException notLocal) {
                return LocalDate.parse(texto.substring(0, Math.min(10, texto.length())));
            }
        }
    }

    static boolean contem(JSONArray lista, String valor) throws Exception {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getString(i).equalsIgnoreCase(valor)) return true;
        }
        return false;
    }
}
