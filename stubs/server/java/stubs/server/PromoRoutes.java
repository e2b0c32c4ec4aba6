/*
 * Replacement backend, part of MallServer: the promotions module ("easy promo", app/zenvanex/api and
 * br.com.ralratro.zenvanex). Customers by CPF who sign in with an access code sent by e-mail (the
 * code "sent" is kept in data "ep_emails", the outbox, so a tried run or a test can read it), their
 * sessions by the cookie _easy_promo_session (the mall's _mall_session is taken too: the host app
 * hands its own cookie to the module), promotions with rules, question and status, participation,
 * receipts per customer and promotion (NF-e url read from the QR code, or a photo in a multipart
 * body), coupon printing on a printer named by its code, and a CEP table. Also the two paths the
 * mall shares with the module: GET /promos.json and GET /promos/{id}.json (data "promocoes", the mall's
 * promotions, as stored, plus the published ones of data "ep_promos" as the module reads them, with the
 * customer's participation). It is not the real backend.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PromoRoutes {

    /** The module's own session cookie. */
    static final String COOKIE = "_easy_promo_session";
    /** Wrong access codes an identification takes before it is dropped. */
    static final int MAX_TENTATIVAS = 5;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ZoneOffset BRASILIA = ZoneOffset.ofHours(-3);
    private static final Pattern CHAVE_NFE = Pattern.compile("(?<!\\d)(\\d{44})(?!\\d)");
    private static final String[] UFS = {"AC", "AL", "AP", "AM", "BA", "CE", "DF", "ES", "GO", "MA", "MT", "MS", "MG",
            "PA", "PB", "PR", "PE", "PI", "RJ", "RN", "RS", "RO", "RR", "SC", "SP", "SE", "TO"};
    /** Profile fields a promotion may require ("campos_obrigatorios"), with the names shown. */
    private static final Map<String, String> CAMPOS = new LinkedHashMap<>();

    static {
        CAMPOS.put("rg", "RG");
        CAMPOS.put("data_nascimento", "Data de nascimento");
        CAMPOS.put("ddd", "DDD");
        CAMPOS.put("telefone", "Telefone");
        CAMPOS.put("cep", "CEP");
        CAMPOS.put("logradouro", "Endereço");
        CAMPOS.put("numero", "Número");
        CAMPOS.put("bairro", "Bairro");
        CAMPOS.put("cidade", "Cidade");
        CAMPOS.put("estado", "Estado");
    }

    private PromoRoutes() {
    }

    static void register(MallServer s) {
        // sign-in by CPF: identification, e-mail of a new CPF, access code, new code
        s.route("POST", "/easy_promo/v2/clientes/identificacao\\.json", keyed(req -> identificar(s, req)));
        s.route("POST", "/easy_promo/v2/clientes/email\\.json", keyed(req -> informarEmail(s, req)));
        s.route("POST", "/easy_promo/v2/clientes/codigo_de_acesso\\.json", keyed(req -> validarCodigo(s, req)));
        s.route("POST", "/easy_promo/v2/clientes/codigo_de_acesso/atualizar\\.json", keyed(req -> reenviarCodigo(s, req)));
        // sign-up, profile, sign-out
        s.route("POST", "/easy_promo/clientes\\.json", keyed(req -> cadastrar(s, req)));
        s.route("PUT", "/easy_promo/clientes\\.json", keyed(req -> atualizar(s, req)));
        s.route("POST", "/easy_promo/clientes/sign_out\\.json", keyed(req -> sair(s, req)));
        s.route("GET", "/cep/([^/]+)", keyed(req -> cep(s, req)));
        // promotions (shared with the mall's list) and what a customer does in them
        s.route("GET", "/promos\\.json", keyed(req -> listarPromos(s, req)));
        s.route("GET", "/promos/(\\d+)\\.json", keyed(req -> promo(s, req)));
        s.route("POST", "/promos/(\\d+)/participar\\.json", naPromo(s, PromoRoutes::participar));
        s.route("GET", "/promos/(\\d+)/notas\\.json", naPromo(s, PromoRoutes::listarNotas));
        s.route("POST", "/promos/(\\d+)/notas\\.json", naPromo(s, PromoRoutes::enviarNota));
        s.route("POST", "/promos/(\\d+)/resposta_status\\.json", naPromo(s, PromoRoutes::responderPalpite));
        s.route("POST", "/promos/(\\d+)/imprimir_cupons\\.json", naPromo(s, PromoRoutes::imprimirCupons));
        // pages and pictures the screens load by url (WebView, Picasso: no api key)
        s.route("GET", "/docs/promos/(\\d+)/(regulamento|questionario)\\.html", req -> documento(s, req));
        s.route("GET", "/promos/(\\d+)/notas/(\\d+)/imagem\\.jpg", req -> imagemNota(s, req));
        // the picture of a QR code: the module's status QR code (and the coupons' ones) point here
        s.route("GET", "/qrcode", req -> qrcode(req));
    }

    // ---- api key

    /** The module's calls carry MP_API_KEY; any other key is refused. */
    private static MallServer.Handler keyed(MallServer.Handler handler) {
        return req -> {
            if (!MallServer.API_KEY.equals(req.header("MP_API_KEY"))) return MallServer.errors(403, "Chave de API inválida.");
            return handler.handle(req);
        };
    }

    /** A route on one of the module's promotions p (its id in the path) for the signed-in customer. */
    private interface NaPromo {
        MallServer.Res handle(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception;
    }

    /** A keyed route that answers 401 without a signed-in customer and 404 for an unknown promotion. */
    private static MallServer.Handler naPromo(MallServer s, NaPromo rota) {
        return keyed(req -> {
            JSONObject cliente = cliente(s, req);
            if (cliente == null) return MallServer.errors(401, "Sessão expirada.");
            JSONObject p = MallServer.findById(s.list("ep_promos"), req.match.group(1));
            if (p == null) return MallServer.errors(404, "Promoção não encontrada.");
            return rota.handle(s, req, cliente, p, p.getLong("id"), cliente.getString("cpf"));
        });
    }

    // ---- identification and access codes

    private static MallServer.Res identificar(MallServer s, MallServer.Req req) throws Exception {
        String cpf = digits(req.param("cpf"));
        if (!cpfValido(cpf)) return MallServer.errors(400, "CPF inválido.");
        JSONObject cliente = clientes(s).optJSONObject(cpf);
        JSONObject identificacao = new JSONObject().put("cpf", cpf).put("tentativas", 0);
        String token = novoToken();
        objeto(s, "ep_identificacoes").put(token, identificacao);
        if (cliente == null) {
            // unknown CPF: the token lets the app go on with the e-mail of the new customer
            return MallServer.json(404, new JSONObject().put("sessao", new JSONObject().put("token", token).put("email", JSONObject.NULL)));
        }
        identificacao.put("email", cliente.getString("email"));
        enviarCodigo(s, token, identificacao);
        return MallServer.json(200, new JSONObject()
                .put("sessao", new JSONObject().put("token", token).put("email", mascarar(cliente.getString("email"))))
                .put("contato", s.data.optString("ep_contato", "")));
    }

    private static MallServer.Res informarEmail(MallServer s, MallServer.Req req) throws Exception {
        String token = req.param("sessao");
        JSONObject identificacao = token == null ? null : objeto(s, "ep_identificacoes").optJSONObject(token);
        if (identificacao == null) return MallServer.errors(401, "Sessão expirada.");
        String email = trim(req.param("email"));
        if (!emailValido(email)) return MallServer.errors(400, "E-mail inválido.");
        if (clientes(s).has(identificacao.getString("cpf"))) return MallServer.errors(400, "Este CPF já está cadastrado.");
        if (clientePorEmail(s, email, null) != null) return MallServer.errors(400, "Este e-mail já está cadastrado para outro CPF.");
        identificacao.put("email", email.toLowerCase(Locale.ROOT));
        enviarCodigo(s, token, identificacao);
        return MallServer.json(200, new JSONObject().put("sessao", new JSONObject().put("token", token).put("email", identificacao.getString("email"))));
    }

    private static MallServer.Res validarCodigo(MallServer s, MallServer.Req req) throws Exception {
        String token = req.param("sessao");
        JSONObject identificacoes = objeto(s, "ep_identificacoes");
        JSONObject identificacao = token == null ? null : identificacoes.optJSONObject(token);
        if (identificacao == null || !identificacao.has("codigo")) return MallServer.errors(401, "Sessão expirada.");
        String codigo = trim(req.param("codigo"));
        if (!identificacao.getString("codigo").equals(codigo)) {
            int tentativas = identificacao.optInt("tentativas") + 1;
            identificacao.put("tentativas", tentativas);
            if (tentativas >= MAX_TENTATIVAS) {
                identificacoes.remove(token);
                return MallServer.errors(401, "Tentativas esgotadas. Identifique-se novamente.");
            }
            return MallServer.errors(400, "Código de acesso inválido.");
        }
        identificacoes.remove(token);
        String cpf = identificacao.getString("cpf");
        JSONObject cliente = clientes(s).optJSONObject(cpf);
        String sid = abrirSessao(s, cpf, identificacao.getString("email"), cliente != null);
        if (cliente != null) {
            guardarTokenPush(cliente, req.param("token"));
            return comSessao(MallServer.json(200, new JSONObject().put("cliente", publico(cliente))), sid);
        }
        // verified CPF and e-mail of a customer still to sign up
        return comSessao(MallServer.json(200, new JSONObject().put("cliente", new JSONObject()
                .put("cpf", cpf).put("email", identificacao.getString("email")))), sid);
    }

    private static MallServer.Res reenviarCodigo(MallServer s, MallServer.Req req) throws Exception {
        String token = req.param("sessao");
        JSONObject identificacao = token == null ? null : objeto(s, "ep_identificacoes").optJSONObject(token);
        if (identificacao == null || !identificacao.has("email")) return MallServer.errors(401, "Sessão expirada.");
        identificacao.put("tentativas", 0);
        enviarCodigo(s, token, identificacao);
        boolean cliente = clientes(s).has(identificacao.getString("cpf"));
        String email = identificacao.getString("email");
        return MallServer.json(200, new JSONObject().put("sessao", new JSONObject().put("token", token).put("email", cliente ? mascarar(email) : email)));
    }

    /** A new code for the identification, "sent" to its e-mail: kept in the outbox data "ep_emails". */
    private static void enviarCodigo(MallServer s, String token, JSONObject identificacao) throws JSONException {
        String codigo = String.format("%06d", RANDOM.nextInt(1_000_000));
        identificacao.put("codigo", codigo);
        s.list("ep_emails").put(new JSONObject()
                .put("para", identificacao.getString("email"))
                .put("cpf", identificacao.getString("cpf"))
                .put("sessao", token)
                .put("codigo", codigo)
                .put("enviado_em", agora()));
    }

    // ---- customers

    private static MallServer.Res cadastrar(MallServer s, MallServer.Req req) throws Exception {
        String sid = sessionId(req);
        JSONObject sessao = sid == null ? null : objeto(s, "ep_sessoes").optJSONObject(sid);
        if (sessao == null) return MallServer.errors(401, "Sessão expirada.");
        if (sessao.optBoolean("cadastrado") || clientes(s).has(sessao.getString("cpf"))) {
            return campos(new JSONObject().put("cpf", new JSONArray().put("já está cadastrado")));
        }
        JSONObject erros = new JSONObject();
        String cpf = digits(req.param("cpf"));
        if (!cpf.equals(sessao.getString("cpf"))) erro(erros, "cpf", "não confere com o CPF identificado");
        JSONObject cliente = new JSONObject().put("cpf", sessao.getString("cpf"));
        validarPerfil(s, req, cliente, erros, false);
        if (erros.length() > 0) return campos(erros);

        clientes(s).put(cliente.getString("cpf"), cliente);
        guardarTokenPush(cliente, req.param("token"));
        // the pending session ends; the customer gets a session of his own
        objeto(s, "ep_sessoes").remove(sid);
        String novo = abrirSessao(s, cliente.getString("cpf"), cliente.getString("email"), true);
        return comSessao(MallServer.json(201, new JSONObject().put("cliente", publico(cliente))), novo);
    }

    private static MallServer.Res atualizar(MallServer s, MallServer.Req req) throws Exception {
        JSONObject cliente = cliente(s, req);
        if (cliente == null) return MallServer.errors(401, "Sessão expirada.");
        JSONObject erros = new JSONObject();
        JSONObject novo = new JSONObject(cliente.toString());
        validarPerfil(s, req, novo, erros, true);
        if (erros.length() > 0) return campos(erros);
        for (Iterator<String> it = novo.keys(); it.hasNext(); ) {
            String key = it.next();
            cliente.put(key, novo.get(key));
        }
        return MallServer.json(200, new JSONObject().put("cliente", publico(cliente)));
    }

    /**
     * Checks the profile fields of a sign-up (nome, email, sexo, data_nascimento) or of an edit
     * (also rg, phone and address) and writes the accepted values into cliente; refused fields go
     * into erros as {"field": ["message"]}.
     */
    private static void validarPerfil(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject erros, boolean edicao) throws JSONException {
        String nome = trim(req.param("nome"));
        if (nome.isEmpty()) erro(erros, "nome", "não pode ficar em branco");
        else cliente.put("nome", nome);

        String email = trim(req.param("email")).toLowerCase(Locale.ROOT);
        if (!emailValido(email)) erro(erros, "email", "não é válido");
        else if (clientePorEmail(s, email, cliente.optString("cpf")) != null) erro(erros, "email", "já está em uso");
        else cliente.put("email", email);

        String sexo = trim(req.param("sexo")).toUpperCase(Locale.ROOT);
        if (!sexo.isEmpty() && !sexo.equals("F") && !sexo.equals("M")) erro(erros, "sexo", "não é válido");
        else cliente.put("sexo", sexo);

        LocalDate nascimento = data(trim(req.param("data_nascimento")));
        if (nascimento == null || nascimento.getYear() < 1900 || nascimento.isAfter(LocalDate.now(BRASILIA))) {
            erro(erros, "data_nascimento", "não é válida");
        } else if (nascimento.plusYears(12).isAfter(LocalDate.now(BRASILIA))) {
            erro(erros, "data_nascimento", "o participante deve ter ao menos 12 anos");
        } else {
            cliente.put("data_nascimento", nascimento.toString());
        }
        if (!edicao) return;

        cliente.put("rg", trim(req.param("rg")));
        String ddd = digits(req.param("ddd"));
        String telefone = digits(req.param("telefone"));
        if (!ddd.isEmpty() && ddd.length() != 2) erro(erros, "ddd", "deve ter 2 dígitos");
        if (!telefone.isEmpty() && (telefone.length() < 8 || telefone.length() > 9)) erro(erros, "telefone", "deve ter 8 ou 9 dígitos");
        if (ddd.isEmpty() != telefone.isEmpty()) erro(erros, ddd.isEmpty() ? "ddd" : "telefone", "deve ser informado junto com o " + (ddd.isEmpty() ? "telefone" : "DDD"));
        cliente.put("ddd", ddd).put("telefone", telefone);

        String cep = digits(req.param("cep"));
        if (!cep.isEmpty() && cep.length() != 8) erro(erros, "cep", "deve ter 8 dígitos");
        String estado = trim(req.param("estado")).toUpperCase(Locale.ROOT);
        if (!estado.isEmpty() && !java.util.Arrays.asList(UFS).contains(estado)) erro(erros, "estado", "não é válido");
        cliente.put("cep", cep).put("estado", estado);
        for (String campo : new String[]{"tipo_logradouro", "logradouro", "numero", "complemento", "bairro", "cidade"}) {
            cliente.put(campo, trim(req.param(campo)));
        }
        if (!cep.isEmpty()) {
            if (cliente.optString("logradouro").isEmpty()) erro(erros, "logradouro", "não pode ficar em branco");
            if (cliente.optString("numero").isEmpty()) erro(erros, "numero", "não pode ficar em branco");
            if (cliente.optString("cidade").isEmpty()) erro(erros, "cidade", "não pode ficar em branco");
        }
    }

    private static MallServer.Res sair(MallServer s, MallServer.Req req) throws Exception {
        JSONObject cliente = cliente(s, req);
        if (cliente == null) return MallServer.errors(401, "Sessão expirada.");
        String sid = sessionId(req);
        if (sid != null) objeto(s, "ep_sessoes").remove(sid);
        // this device no longer gets the customer's notifications
        String token = req.param("token");
        JSONArray tokens = cliente.optJSONArray("tokens_push");
        if (tokens != null && token != null) {
            JSONArray resto = new JSONArray();
            for (int i = 0; i < tokens.length(); i++) if (!token.equals(tokens.getString(i))) resto.put(tokens.getString(i));
            cliente.put("tokens_push", resto);
        }
        return MallServer.json(200, new JSONObject());
    }

    private static MallServer.Res cep(MallServer s, MallServer.Req req) throws Exception {
        String cep = digits(req.match.group(1));
        if (cep.length() != 8) return MallServer.errors(400, "CEP inválido.");
        JSONObject endereco = objeto(s, "ep_ceps").optJSONObject(cep);
        if (endereco == null) return MallServer.errors(404, "CEP não encontrado.");
        return MallServer.json(200, new JSONObject(endereco.toString()).put("cep", cep));
    }

    // ---- promotions

    private static MallServer.Res listarPromos(MallServer s, MallServer.Req req) throws Exception {
        JSONObject cliente = cliente(s, req);
        JSONArray lista = new JSONArray();
        for (JSONObject p : doShopping(s)) lista.put(new JSONObject().put("promo", promoDoShopping(p)));
        JSONArray promos = s.list("ep_promos");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            if (promo.optBoolean("publicada", true)) lista.put(new JSONObject().put("promo", promo(s, req, promo, cliente, false)));
        }
        return MallServer.json(200, lista);
    }

    private static MallServer.Res promo(MallServer s, MallServer.Req req) throws Exception {
        String id = req.match.group(1);
        JSONObject promo = MallServer.findById(s.list("ep_promos"), id);
        if (promo != null) {
            return MallServer.json(200, new JSONObject().put("promo", promo(s, req, promo, cliente(s, req), true)));
        }
        for (JSONObject p : doShopping(s)) {
            if (id.equals(p.optString("id"))) return MallServer.json(200, new JSONObject().put("promo", promoDoShopping(p)));
        }
        return MallServer.errors(404, "Promoção não encontrada.");
    }

    /** The mall's promotions (data "promocoes"), as stored (an entry may wrap one in "promo"). */
    private static List<JSONObject> doShopping(MallServer s) throws JSONException {
        List<JSONObject> promos = new ArrayList<>();
        JSONArray mall = s.data.optJSONArray("promocoes");
        for (int i = 0; mall != null && i < mall.length(); i++) {
            JSONObject item = mall.getJSONObject(i);
            promos.add(item.has("promo") ? item.getJSONObject("promo") : item);
        }
        return promos;
    }

    /**
     * A mall promotion as stored, with the texts every entry of the shared list carries ("chamada",
     * "descricao": the module reads them from every entry before it keeps only its own).
     */
    private static JSONObject promoDoShopping(JSONObject p) throws JSONException {
        JSONObject o = new JSONObject(p.toString());
        if (!o.has("chamada") || o.isNull("chamada")) o.put("chamada", "");
        if (!o.has("descricao") || o.isNull("descricao")) o.put("descricao", o.optString("detalhes", ""));
        return o;
    }

    /**
     * A promotion as both readers take it: the module's fields ("parametros_easy_promo", and the
     * customer's "participando" / "status_easy_promo") and the mall's ("detalhes", "texto_botao",
     * "integrada" + "dados_integracao" so the mall opens it in the module).
     */
    private static JSONObject promo(MallServer s, MallServer.Req req, JSONObject p, JSONObject cliente, boolean comStatus) throws JSONException {
        long id = p.getLong("id");
        String base = base(req);
        JSONObject o = new JSONObject()
                .put("id", id)
                .put("nome", p.getString("nome"))
                .put("chamada", p.optString("chamada", ""))
                .put("descricao", p.optString("descricao", ""))
                .put("detalhes", p.optString("descricao", ""));
        copiar(p, o, "url", "url");
        copiar(p, o, "modo_url", "modo_url");
        copiar(p, o, "titulo_url", "titulo_url");
        copiar(p, o, "titulo_url", "texto_botao");
        copiar(p, o, "validade", "validade");
        copiar(p, o, "imagem", "imagem");
        boolean participando = cliente != null && participa(s, id, cliente.getString("cpf"));
        o.put("participando", participando);
        o.put("easy_promo", true);
        o.put("integrada", true);
        o.put("dados_integracao", new JSONObject().put("id", id));

        JSONObject parametros = new JSONObject()
                .put("envio_via", p.optString("envio_via", "todas"))
                .put("requerer_comprovante_pagamento", p.optBoolean("requerer_comprovante_pagamento"))
                .put("participacao_encerrada", encerrada(p));
        if (p.has("regulamento")) parametros.put("url_regulamento", base + "/docs/promos/" + id + "/regulamento.html");
        if (p.has("questionario")) parametros.put("url_questionario", base + "/docs/promos/" + id + "/questionario.html");
        if (p.has("pergunta")) parametros.put("pergunta", p.getJSONObject("pergunta"));
        if (p.has("bloqueio_qrcode")) parametros.put("extras", new JSONObject().put("bloqueio_qrcode", p.getString("bloqueio_qrcode")));
        if (p.has("pergunta_vendedor")) parametros.put("pergunta_vendedor", p.getJSONObject("pergunta_vendedor"));
        if (p.has("leitor_mobile_key")) parametros.put("leitor_mobile", new JSONObject().put("key", p.getString("leitor_mobile_key")));
        o.put("parametros_easy_promo", parametros);

        if (comStatus && participando) o.put("status_easy_promo", status(s, p, cliente.getString("cpf")));
        return o;
    }

    /** The customer's standing in the promotion: receipts, coupons, the status question, printing, QR. */
    private static JSONObject status(MallServer s, JSONObject p, String cpf) throws JSONException {
        long id = p.getLong("id");
        int enviadas = 0, aprovadas = 0, reprovadas = 0;
        for (JSONObject nota : notas(s, id, cpf)) {
            enviadas++;
            if (nota.optBoolean("aprovada")) aprovadas++;
            else if (!nota.isNull("avaliada_em") && nota.has("avaliada_em")) reprovadas++;
        }
        int cupons = aprovadas * p.optInt("cupons_por_nota", 1);
        int impressos = impressos(s, id, cpf);
        JSONArray itens = new JSONArray()
                .put(item("Notas enviadas", enviadas))
                .put(item("Notas aprovadas", aprovadas))
                .put(item("Notas em análise", enviadas - aprovadas - reprovadas))
                .put(item("Cupons", cupons))
                .put(item("Cupons impressos", impressos));
        JSONObject status = new JSONObject().put("itens", itens);
        if (p.has("observacao")) status.put("observacao", p.getString("observacao"));

        JSONObject palpite = p.optJSONObject("palpite");
        if (palpite != null) {
            JSONObject resposta = palpiteDe(s, id, cpf);
            if (resposta == null) {
                status.put("pergunta", new JSONObject()
                        .put("titulo", palpite.getString("titulo"))
                        .put("mensagem", palpite.getString("mensagem"))
                        .put("detalhes", palpite.optString("detalhes", "")));
            } else {
                itens.put(new JSONObject().put("nome", palpite.getString("titulo")).put("valor", resposta.getString("resposta")));
            }
        }
        if (p.optBoolean("impressao_via_app")) {
            status.put("impressao_via_app", new JSONObject().put("disponivel", cupons - impressos > 0));
        }
        JSONObject qrcode = p.optJSONObject("qrcode");
        if (qrcode != null) {
            status.put("qrcode", new JSONObject()
                    .put("titulo", qrcode.getString("titulo"))
                    .put("dados", "EP" + id + "-" + cpf + "-" + aprovadas)
                    .put("mensagem", qrcode.optString("mensagem", "")));
        }
        return status;
    }

    private static MallServer.Res participar(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception {
        if (participa(s, id, cpf)) return MallServer.json(200, new JSONObject());
        if (encerrada(p)) return MallServer.errors(400, "As participações nesta promoção estão encerradas.");
        // the promotion's rules may ask for more of the profile than the sign-up does
        List<String> faltando = new ArrayList<>();
        JSONArray obrigatorios = p.optJSONArray("campos_obrigatorios");
        for (int i = 0; obrigatorios != null && i < obrigatorios.length(); i++) {
            String campo = obrigatorios.getString(i);
            if (cliente.optString(campo, "").trim().isEmpty()) faltando.add(CAMPOS.getOrDefault(campo, campo));
        }
        if (!faltando.isEmpty()) {
            return MallServer.errors(422, "Para participar, complete seu cadastro: " + String.join(", ", faltando) + ".");
        }
        s.list("ep_participacoes").put(new JSONObject().put("promo_id", id).put("cpf", cpf).put("desde", agora()));
        return MallServer.json(201, new JSONObject());
    }

    private static MallServer.Res responderPalpite(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception {
        if (!participa(s, id, cpf)) return MallServer.errors(400, "Você não participa desta promoção.");
        if (!p.has("palpite")) return MallServer.errors(400, "Esta promoção não tem pergunta.");
        if (palpiteDe(s, id, cpf) != null) return MallServer.errors(400, "Você já respondeu a esta pergunta.");
        String resposta = trim(req.param("resposta"));
        if (resposta.isEmpty()) return MallServer.errors(400, "Informe sua resposta.");
        s.list("ep_palpites").put(new JSONObject().put("promo_id", id).put("cpf", cpf).put("resposta", resposta).put("em", agora()));
        return MallServer.json(201, new JSONObject());
    }

    // ---- receipts

    private static MallServer.Res listarNotas(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception {
        List<JSONObject> notas = notas(s, id, cpf);
        notas.sort((a, b) -> b.optString("cliente_enviou_em").compareTo(a.optString("cliente_enviou_em")));
        JSONArray lista = new JSONArray();
        for (JSONObject nota : notas) {
            JSONObject o = new JSONObject()
                    .put("id", nota.getLong("id"))
                    .put("cliente_enviou_em", nota.getString("cliente_enviou_em"))
                    .put("url_nfe", nota.has("url_nfe") ? nota.getString("url_nfe") : JSONObject.NULL)
                    .put("imagem", nota.has("url_nfe") ? JSONObject.NULL : "/promos/" + id + "/notas/" + nota.getLong("id") + "/imagem.jpg");
            for (String campo : new String[]{"motivo_reprovacao", "avaliada_em", "aprovada"}) o.put(campo, nota.has(campo) ? nota.get(campo) : JSONObject.NULL);
            lista.put(new JSONObject().put("nota_promo", o));
        }
        return MallServer.json(200, lista);
    }

    /**
     * A receipt: the NF-e url read from its QR code (form "nota[url_nfe]"), evaluated at once
     * against the promotion's stores by the CNPJ inside its access key, or a photo (multipart
     * "nota[imagem]", JPEG) that waits for the mall's evaluation. "nota[vendedor]" is kept.
     */
    private static MallServer.Res enviarNota(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception {
        if (!participa(s, id, cpf)) return MallServer.errors(400, "Participe da promoção antes de enviar notas.");
        if (encerrada(p)) return MallServer.errors(400, "As participações nesta promoção estão encerradas.");
        String envio = p.optString("envio_via", "todas");
        JSONObject nota = new JSONObject().put("promo_id", id).put("cpf", cpf).put("cliente_enviou_em", agora());

        String contentType = req.header("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            if (envio.equals("qrcode")) return MallServer.errors(400, "Esta promoção aceita apenas notas pelo QR code.");
            Map<String, Parte> partes = multipart(contentType, req.raw);
            Parte imagem = partes.get("nota[imagem]");
            if (imagem == null || imagem.dados.length == 0) return MallServer.errors(400, "Envie a foto da nota.");
            if (!"image/jpeg".equalsIgnoreCase(imagem.tipo)) return MallServer.errors(400, "A foto da nota deve ser uma imagem JPEG.");
            nota.put("imagem_jpeg", Base64.getEncoder().encodeToString(imagem.dados));
            nota.put("vendedor", partes.containsKey("nota[vendedor]") ? new String(partes.get("nota[vendedor]").dados, StandardCharsets.UTF_8).trim() : "");
        } else {
            if (envio.equals("foto")) return MallServer.errors(400, "Esta promoção aceita apenas fotos de notas.");
            String url = trim(req.param("nota[url_nfe]"));
            Matcher chave = CHAVE_NFE.matcher(url);
            if (!url.startsWith("http") || !chave.find()) {
                return MallServer.errors(400, "Este QR code não é de uma nota fiscal eletrônica.");
            }
            String chaveAcesso = chave.group(1);
            JSONArray todas = s.list("ep_notas");
            for (int i = 0; i < todas.length(); i++) {
                if (chaveAcesso.equals(todas.getJSONObject(i).optString("chave_acesso"))) {
                    return MallServer.errors(400, "Esta nota fiscal já foi cadastrada.");
                }
            }
            nota.put("url_nfe", url).put("chave_acesso", chaveAcesso).put("vendedor", trim(req.param("nota[vendedor]")));
            // the CNPJ of the issuer sits in digits 7-20 of the access key
            String cnpj = chaveAcesso.substring(6, 20);
            JSONArray lojas = p.optJSONArray("cnpjs_participantes");
            boolean participante = false;
            for (int i = 0; lojas != null && i < lojas.length(); i++) participante |= cnpj.equals(digits(lojas.getString(i)));
            // Approval is decided at once and only from the issuer CNPJ inside the access key: the
            // NF-e at the url is never fetched, so any well-formed url carrying a participating
            // store's key is approved.
            nota.put("avaliada_em", agora()).put("aprovada", participante);
            if (!participante) nota.put("motivo_reprovacao", "Loja não participante da promoção");
        }
        nota.put("id", proximoId(s.list("ep_notas"), 9000));
        s.list("ep_notas").put(nota);
        return MallServer.json(201, new JSONObject().put("id", nota.getLong("id")));
    }

    private static MallServer.Res imagemNota(MallServer s, MallServer.Req req) throws Exception {
        JSONObject nota = MallServer.findById(s.list("ep_notas"), req.match.group(2));
        if (nota == null || !req.match.group(1).equals(nota.optString("promo_id")) || !nota.has("imagem_jpeg")) {
            return MallServer.errors(404, "Imagem não encontrada.");
        }
        MallServer.Res res = new MallServer.Res(200, "").type("image/jpeg");
        res.body = Base64.getDecoder().decode(nota.getString("imagem_jpeg"));
        return res;
    }

    /** A PNG of the QR code of "dados", "size" pixels wide (300 when not given). */
    private static MallServer.Res qrcode(MallServer.Req req) throws Exception {
        String dados = req.param("dados");
        if (dados == null || dados.isEmpty()) return MallServer.errors(400, "dados obrigatório");
        int tamanho = 300;
        try {
            if (req.param("size") != null) tamanho = Integer.parseInt(req.param("size").trim());
        } catch (NumberFormatException ignored) {
        }
        tamanho = Math.max(64, Math.min(1024, tamanho));
        com.google.zxing.common.BitMatrix matriz = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(dados, com.google.zxing.BarcodeFormat.QR_CODE, tamanho, tamanho);
        java.awt.image.BufferedImage imagem = new java.awt.image.BufferedImage(tamanho, tamanho, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < tamanho; x++) {
            for (int y = 0; y < tamanho; y++) imagem.setRGB(x, y, matriz.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(imagem, "png", png);
        MallServer.Res res = new MallServer.Res(200, "").type("image/png");
        res.body = png.toByteArray();
        return res;
    }

    // ---- coupon printing

    private static MallServer.Res imprimirCupons(MallServer s, MallServer.Req req, JSONObject cliente, JSONObject p, long id, String cpf) throws Exception {
        if (!participa(s, id, cpf)) return MallServer.errors(400, "Você não participa desta promoção.");
        if (!p.optBoolean("impressao_via_app")) return MallServer.errors(400, "Esta promoção não imprime cupons pelo aplicativo.");

        String codigo = normalizarCodigo(req.param("mac_address"));
        JSONObject impressora = null;
        JSONArray impressoras = s.list("ep_impressoras");
        for (int i = 0; i < impressoras.length(); i++) {
            JSONObject candidata = impressoras.getJSONObject(i);
            if (!codigo.isEmpty() && (codigo.equals(normalizarCodigo(candidata.optString("codigo")))
                    || codigo.equals(normalizarCodigo(candidata.optString("mac_address"))))) {
                impressora = candidata;
            }
        }
        if (impressora == null) return MallServer.errors(400, "Impressora não encontrada. Confira o código exibido na impressora.");
        if (!impressora.optBoolean("ativa", true)) return MallServer.errors(400, "A impressora " + impressora.getString("nome") + " está indisponível no momento.");

        int aprovadas = 0;
        for (JSONObject nota : notas(s, id, cpf)) if (nota.optBoolean("aprovada")) aprovadas++;
        int disponiveis = aprovadas * p.optInt("cupons_por_nota", 1) - impressos(s, id, cpf);
        if (disponiveis <= 0) return MallServer.errors(400, "Você não tem cupons disponíveis para impressão.");

        // The printing is only recorded in ep_impressoes, and nothing here sends a job to a
        // printer, yet the answer built below tells the customer the coupons were sent to it.
        s.list("ep_impressoes").put(new JSONObject().put("promo_id", id).put("cpf", cpf)
                .put("impressora", impressora.getString("codigo")).put("quantidade", disponiveis).put("em", agora()));
        JSONObject status = status(s, p, cpf);
        JSONObject resposta = new JSONObject()
                .put("mensagem", disponiveis + (disponiveis == 1 ? " cupom enviado" : " cupons enviados") + " para a impressora " + impressora.getString("nome") + ".")
                .put("status_easy_promo", new JSONObject().put("itens", status.getJSONArray("itens")).put("observacao", status.optString("observacao", "")));
        return MallServer.json(200, resposta);
    }

    // ---- pages

    private static MallServer.Res documento(MallServer s, MallServer.Req req) throws Exception {
        JSONObject p = MallServer.findById(s.list("ep_promos"), req.match.group(1));
        String tipo = req.match.group(2);
        if (p == null || !p.has(tipo)) return new MallServer.Res(404, "<html><body>Página não encontrada</body></html>").type("text/html; charset=utf-8");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(p.getString("nome"))).append("</title></head><body><h1>").append(escape(p.getString("nome"))).append("</h1>");
        Object texto = p.get(tipo);
        if (texto instanceof JSONArray) {
            JSONArray partes = (JSONArray) texto;
            html.append("<ol>");
            for (int i = 0; i < partes.length(); i++) html.append("<li>").append(escape(partes.getString(i))).append("</li>");
            html.append("</ol>");
        } else {
            html.append("<p>").append(escape(String.valueOf(texto))).append("</p>");
        }
        return new MallServer.Res(200, html.append("</body></html>").toString()).type("text/html; charset=utf-8");
    }

    // ---- sessions and customers

    private static String sessionId(MallServer.Req req) {
        String cookie = req.header("Cookie");
        if (cookie == null) return null;
        Matcher m = Pattern.compile(COOKIE + "=([0-9a-f]+)").matcher(cookie);
        return m.find() ? m.group(1) : null;
    }

    /** The answer with the module's session cookie of sid. */
    private static MallServer.Res comSessao(MallServer.Res res, String sid) {
        res.headers.put("Set-Cookie", COOKIE + "=" + sid + "; path=/; HttpOnly");
        return res;
    }

    private static String abrirSessao(MallServer s, String cpf, String email, boolean cadastrado) throws JSONException {
        String sid = novoToken();
        objeto(s, "ep_sessoes").put(sid, new JSONObject().put("cpf", cpf).put("email", email).put("cadastrado", cadastrado).put("desde", agora()));
        return sid;
    }

    /**
     * The signed-in customer: the one of the module's session cookie, or the mall account's
     * (the host app hands its cookie over) by its CPF, taken into the module's customers on its
     * first visit. null when the request has neither.
     */
    static JSONObject cliente(MallServer s, MallServer.Req req) throws JSONException {
        String sid = sessionId(req);
        if (sid != null) {
            JSONObject sessao = objeto(s, "ep_sessoes").optJSONObject(sid);
            if (sessao != null && sessao.optBoolean("cadastrado")) return clientes(s).optJSONObject(sessao.getString("cpf"));
        }
        if (req.account != null) {
            String cpf = digits(req.account.optString("cpf"));
            if (!cpfValido(cpf)) return null;
            JSONObject cliente = clientes(s).optJSONObject(cpf);
            if (cliente == null) {
                String celular = digits(req.account.optString("celular"));
                cliente = new JSONObject()
                        .put("cpf", cpf)
                        .put("nome", req.account.optString("nome"))
                        .put("email", req.account.optString("email"))
                        .put("sexo", req.account.optString("sexo"))
                        .put("data_nascimento", req.account.optString("data_nascimento"))
                        .put("ddd", celular.length() > 2 ? celular.substring(0, 2) : "")
                        .put("telefone", celular.length() > 2 ? celular.substring(2) : "")
                        .put("cep", digits(req.account.optString("cep")));
                clientes(s).put(cpf, cliente);
            }
            return cliente;
        }
        return null;
    }

    private static JSONObject clientes(MallServer s) throws JSONException {
        return objeto(s, "ep_clientes");
    }

    private static JSONObject clientePorEmail(MallServer s, String email, String excetoCpf) throws JSONException {
        JSONObject clientes = clientes(s);
        for (Iterator<String> it = clientes.keys(); it.hasNext(); ) {
            JSONObject c = clientes.getJSONObject(it.next());
            if (email.equalsIgnoreCase(c.optString("email")) && !c.optString("cpf").equals(excetoCpf)) return c;
        }
        return null;
    }

    /** The customer as the app reads it ("cliente"): profile only. */
    private static JSONObject publico(JSONObject cliente) throws JSONException {
        JSONObject o = new JSONObject();
        for (String campo : new String[]{"cpf", "nome", "email", "data_nascimento", "sexo", "rg", "ddd", "telefone",
                "tipo_logradouro", "logradouro", "numero", "complemento", "bairro", "cidade", "estado", "cep"}) {
            String valor = cliente.optString(campo, "");
            o.put(campo, valor.isEmpty() && !campo.equals("sexo") ? JSONObject.NULL : valor);
        }
        return o;
    }

    private static void guardarTokenPush(JSONObject cliente, String token) throws JSONException {
        if (token == null || token.isEmpty() || token.equals("null")) return;
        JSONArray tokens = cliente.optJSONArray("tokens_push");
        if (tokens == null) cliente.put("tokens_push", tokens = new JSONArray());
        for (int i = 0; i < tokens.length(); i++) if (token.equals(tokens.getString(i))) return;
        tokens.put(token);
    }

    /** The customer's entries of a list (participations, receipts, printings, answers) in the promotion. */
    private static List<JSONObject> doCliente(MallServer s, String lista, long promo, String cpf) throws JSONException {
        List<JSONObject> itens = new ArrayList<>();
        JSONArray todos = s.list(lista);
        for (int i = 0; i < todos.length(); i++) {
            JSONObject item = todos.getJSONObject(i);
            if (item.getLong("promo_id") == promo && cpf.equals(item.getString("cpf"))) itens.add(item);
        }
        return itens;
    }

    private static boolean participa(MallServer s, long promo, String cpf) throws JSONException {
        return !doCliente(s, "ep_participacoes", promo, cpf).isEmpty();
    }

    private static List<JSONObject> notas(MallServer s, long promo, String cpf) throws JSONException {
        return doCliente(s, "ep_notas", promo, cpf);
    }

    private static int impressos(MallServer s, long promo, String cpf) throws JSONException {
        int total = 0;
        for (JSONObject impressao : doCliente(s, "ep_impressoes", promo, cpf)) total += impressao.getInt("quantidade");
        return total;
    }

    private static JSONObject palpiteDe(MallServer s, long promo, String cpf) throws JSONException {
        List<JSONObject> palpites = doCliente(s, "ep_palpites", promo, cpf);
        return palpites.isEmpty() ? null : palpites.get(0);
    }

    /** Closed by the mall, or past its validity. */
    private static boolean encerrada(JSONObject p) {
        if (p.optBoolean("participacao_encerrada")) return true;
        LocalDate validade = data(p.optString("validade", ""));
        return validade != null && validade.isBefore(LocalDate.now(BRASILIA));
    }

    // ---- small helpers

    private static JSONObject objeto(MallServer s, String key) throws JSONException {
        if (!s.data.has(key)) s.data.put(key, new JSONObject());
        return s.data.getJSONObject(key);
    }

    private static MallServer.Res campos(JSONObject erros) {
        return MallServer.json(422, erros);
    }

    private static void erro(JSONObject erros, String campo, String mensagem) throws JSONException {
        if (!erros.has(campo)) erros.put(campo, new JSONArray());
        erros.getJSONArray(campo).put(mensagem);
    }

    private static JSONObject item(String nome, int valor) throws JSONException {
        return new JSONObject().put("nome", nome).put("valor", String.valueOf(valor));
    }

    private static void copiar(JSONObject de, JSONObject para, String chave, String como) throws JSONException {
        if (de.has(chave) && !de.isNull(chave)) para.put(como, de.get(chave));
    }

    private static long proximoId(JSONArray itens, long minimo) throws JSONException {
        long maior = minimo;
        for (int i = 0; i < itens.length(); i++) maior = Math.max(maior, itens.getJSONObject(i).optLong("id"));
        return maior + 1;
    }

    private static String base(MallServer.Req req) {
        String host = req.header("Host");
        return "http://" + (host == null ? "127.0.0.1:" + MallServer.PORT : host);
    }

    private static String novoToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String agora() {
        return OffsetDateTime.now(BRASILIA).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** dd/MM/yyyy (as typed) or yyyy-MM-dd, strictly; null otherwise. */
    static LocalDate data(String texto) {
        for (String formato : new String[]{"dd/MM/uuuu", "uuuu-MM-dd"}) {
            try {
                return LocalDate.parse(texto, DateTimeFormatter.ofPattern(formato).withResolverStyle(ResolverStyle.STRICT));
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    private static String trim(String s) {
        return s == null || s.equals("null") ? "" : s.trim();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String normalizarCodigo(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
    }

    static boolean emailValido(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** "m****@example.com": the e-mail the code went to, as shown before the customer proved it's his. */
    static String mascarar(String email) {
        int arroba = email.indexOf('@');
        if (arroba <= 1) return email;
        return email.charAt(0) + "*".repeat(arroba - 1) + email.substring(arroba);
    }

    static boolean cpfValido(String cpf) {
        if (cpf == null || cpf.length() != 11 || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (cpf.charAt(i) - '0') * (n + 1 - i);
            int digito = (soma * 10) % 11 % 10;
            if (digito != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One part of a multipart/form-data body: its declared Content-Type (null when none) and bytes. */
    static final class Parte {
        final String tipo;
        final byte[] dados;

        Parte(String tipo, byte[] dados) {
            this.tipo = tipo;
            this.dados = dados;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Parte> multipart(String contentType, byte[] body) {
        Map<String, Parte> partes = new LinkedHashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return partes;
        byte[] delimitador = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int inicio = indexOf(body, delimitador, 0);
        while (inicio >= 0) {
            int cabecalho = inicio + delimitador.length;
            if (cabecalho + 1 < body.length && body[cabecalho] == '-' && body[cabecalho + 1] == '-') break;
            int fimCabecalho = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalho);
            int proximo = indexOf(body, delimitador, cabecalho);
            if (fimCabecalho < 0 || proximo < 0 || fimCabecalho > proximo) break;
            String cabecalhos = new String(body, cabecalho, fimCabecalho - cabecalho, StandardCharsets.UTF_8);
            Matcher nome = Pattern.compile("name=\"([^\"]+)\"").matcher(cabecalhos);
            int dados = fimCabecalho + 4;
            int fim = proximo;
            // the part ends with CRLF before the next delimiter (the app's photo part has an extra one)
            while (fim > dados && (body[fim - 1] == '\n' || body[fim - 1] == '\r')) fim--;
            if (nome.find()) {
                byte[] valor = new byte[fim - dados];
                System.arraycopy(body, dados, valor, 0, valor.length);
                Matcher tipo = Pattern.compile("(?im)^Content-Type:\\s*([^;\\r\\n]+)").matcher(cabecalhos);
                partes.put(nome.group(1), new Parte(tipo.find() ? tipo.group(1).trim() : null, valor));
            }
            inicio = proximo;
        }
        return partes;
    }

    private static int indexOf(byte[] data, byte[] alvo, int de) {
        outer:
        for (int i = Math.max(de, 0); i <= data.length - alvo.length; i++) {
            for (int j = 0; j < alvo.length; j++) if (data[i + j] != alvo[j]) continue outer;
            return i;
        }
        return -1;
    }
}
