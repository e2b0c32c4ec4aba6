/*
 * Replacement backend, part of MallServer: the mall account. Accounts live in data
 * "contas" by id (password kept beside the profile); sessions are MallServer's cookie sessions.
 * Sign-up, sign-in (203 when the profile is incomplete), completion, Facebook sign-in, password
 * recovery, edit, password change, terms acceptance, sign-out and deletion, each computed from the
 * accounts and the request. Facebook's own token check is stood in by data "facebook_usuarios"
 * (token -> the Facebook user it belongs to), since Facebook cannot be reached here.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {

    static final String BRANCO = "não pode ficar em branco";
    static final String INVALIDO = "não é válido";
    static final String EM_USO = "já está em uso";
    static final String SENHA_CURTA = "é muito curta (mínimo: 6 caracteres)";

    private AccountRoutes() {
    }

    static void register(MallServer s) {
        // incomplete accounts answered with 203, by the key sent in their "cliente" (the app sends
        // the object back, merged with the form, to /conta/completar.json)
        Map<String, String> pendentes = new ConcurrentHashMap<>();

        // sign-up
        s.route("POST", "/conta/clientes\\.json", req -> {
            JSONObject erros = new JSONObject();
            String cpf = digits(req.param("cpf"));
            String email = trim(req.param("email"));
            checkCpf(s, erros, cpf, null);
            checkEmail(s, erros, email, null);
            if (trim(req.param("nome")).isEmpty()) add(erros, "nome", BRANCO);
            String nascimento = date(req.param("data_nascimento"));
            if (nascimento == null) add(erros, "data_nascimento", INVALIDO);
            boolean parceiro = req.param("fb_id") != null || req.param("ntk_codigo") != null
                    || req.param("mobilicidade_codigo") != null || req.param("nepos_codigo") != null;
            String senha = req.param("senha");
            if (!parceiro && (senha == null || senha.length() < 6)) add(erros, "senha", senha == null || senha.isEmpty() ? BRANCO : SENHA_CURTA);
            if (erros.length() > 0) return MallServer.json(422, erros);

            JSONObject conta = new JSONObject()
                    .put("id", nextId(s)).put("uuid", UUID.randomUUID().toString())
                    .put("cpf", cpf).put("nome", trim(req.param("nome"))).put("email", email)
                    .put("sexo", sexo(req.param("sexo"))).put("data_nascimento", nascimento)
                    .put("termo_aceito", true).put("termo_aceito_em", now());
            for (String campo : new String[]{"ddd", "telefone", "cep"}) {
                if (req.param(campo) != null) conta.put(campo, digits(req.param(campo)));
            }
            if (senha != null && !parceiro) conta.put("senha", senha);
            if (req.param("fb_id") != null) conta.put("fb_id", req.param("fb_id"));
            identity(conta, req, "ntk", "ntk_codigo", "ntk_token", "ntk_chave");
            identity(conta, req, "mobilicidade", "mobilicidade_codigo", "mobilicidade_token", "mobilicidade_refresh_token");
            identity(conta, req, "nepos", "nepos_codigo", "nepos_token", "nepos_chave");
            s.accounts().put(conta.getString("id"), conta);
            linkDevice(s, req.param("token"), conta.getString("id"));
            return signedIn(s, 201, conta);
        });

        // sign-in with e-mail or CPF
        s.route("POST", "/conta/sign_in\\.json", req -> {
            String login = trim(req.param("login"));
            String senha = req.param("senha");
            if (login.isEmpty() || senha == null || senha.isEmpty()) return MallServer.errors(400, "Informe o login e a senha.");
            JSONObject conta = byLogin(s, login);
            if (conta == null || !senha.equals(conta.optString("senha", null))) return MallServer.errors(401, "Login ou senha inválidos.");
            linkDevice(s, req.param("token"), conta.getString("id"));
            if (!complete(conta)) {
                String chave = UUID.randomUUID().toString();
                pendentes.put(chave, conta.getString("id"));
                return MallServer.json(203, new JSONObject().put("cliente", view(conta).put("chave_conclusao", chave)));
            }
            return signedIn(s, 200, conta);
        });

        // completion of an incomplete profile (JSON: the 203 "cliente" merged with the form, and "token")
        s.route("POST", "/conta/completar\\.json", req -> {
            JSONObject body = req.json();
            JSONObject dados = body == null ? null : body.optJSONObject("cliente");
            if (dados == null) return MallServer.errors(400, "Dados do cliente ausentes.");
            String id = req.account != null ? req.account.getString("id") : pendentes.get(dados.optString("chave_conclusao"));
            if (id == null || !s.accounts().has(id)) return MallServer.errors(401, "Sessão expirada");
            JSONObject conta = s.accounts().getJSONObject(id);
            JSONObject erros = new JSONObject();
            String cpf = digits(dados.optString("cpf"));
            checkCpf(s, erros, cpf, id);
            if (trim(dados.optString("nome")).isEmpty()) add(erros, "nome", BRANCO);
            String nascimento = date(dados.optString("data_nascimento"));
            if (nascimento == null) add(erros, "data_nascimento", INVALIDO);
            if (!dados.has("sexo") || dados.isNull("sexo")) add(erros, "sexo", BRANCO);
            if (erros.length() > 0) return MallServer.json(422, erros);
            conta.put("cpf", cpf).put("nome", trim(dados.optString("nome"))).put("sexo", sexo(dados.optString("sexo")))
                    .put("data_nascimento", nascimento).put("termo_aceito", true).put("termo_aceito_em", now());
            pendentes.remove(dados.optString("chave_conclusao"));
            linkDevice(s, body.optString("token", null), id);
            return signedIn(s, 200, conta);
        });

        // Facebook sign-in: the Facebook user of the token; id 0 when no account has that user yet
        s.route("POST", "/conta/facebook\\.json", req -> {
            JSONObject usuarios = s.data.optJSONObject("facebook_usuarios");
            JSONObject usuario = usuarios == null ? null : usuarios.optJSONObject(trim(req.param("fb_token")));
            if (usuario == null) return MallServer.errors(401, "Token do Facebook inválido.");
            for (Iterator<String> it = s.accounts().keys(); it.hasNext(); ) {
                JSONObject conta = s.accounts().getJSONObject(it.next());
                if (usuario.getString("id").equals(conta.optString("fb_id"))) {
                    linkDevice(s, req.param("token"), conta.getString("id"));
                    return signedIn(s, 200, conta);
                }
            }
            return MallServer.json(200, new JSONObject().put("cliente", new JSONObject().put("id", 0)
                    .put("nome", usuario.optString("nome")).put("email", usuario.optString("email"))));
        });

        // password recovery: the instructions go to the account's e-mail (kept in data "conta_emails")
        s.route("POST", "/conta/recuperar_senha\\.json", req -> {
            String login = trim(req.param("login"));
            if (login.isEmpty()) return MallServer.errors(400, "Informe o e-mail ou o CPF.");
            JSONObject conta = byLogin(s, login);
            if (conta == null) return MallServer.errors(404, "Conta não encontrada.");
            s.list("conta_emails").put(new JSONObject().put("para", conta.getString("email"))
                    .put("assunto", "Recuperação de senha").put("conta_id", conta.getString("id")));
            return MallServer.json(200, new JSONArray().put("Enviamos para " + conta.getString("email")
                    + " as instruções para criar uma nova senha."));
        });

        // edit of the session's profile
        s.route("PUT", "/conta/clientes\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            String id = req.account.getString("id");
            JSONObject erros = new JSONObject();
            String cpf = digits(req.param("cpf"));
            String email = trim(req.param("email"));
            checkCpf(s, erros, cpf, id);
            checkEmail(s, erros, email, id);
            if (trim(req.param("nome")).isEmpty()) add(erros, "nome", BRANCO);
            String nascimento = date(req.param("data_nascimento"));
            if (nascimento == null) add(erros, "data_nascimento", INVALIDO);
            if (erros.length() > 0) return MallServer.json(422, erros);
            req.account.put("cpf", cpf).put("email", email).put("nome", trim(req.param("nome")))
                    .put("sexo", sexo(req.param("sexo"))).put("data_nascimento", nascimento);
            for (String campo : new String[]{"rg", "tipo_logradouro", "logradouro", "numero", "complemento", "bairro", "cidade", "estado"}) {
                if (req.param(campo) != null) req.account.put(campo, trim(req.param(campo)));
            }
            for (String campo : new String[]{"cep", "ddd", "telefone"}) {
                if (req.param(campo) != null) req.account.put(campo, digits(req.param(campo)));
            }
            return MallServer.json(200, new JSONObject().put("cliente", view(req.account)));
        });

        // password change: senha = current, password / password_confirmation = new
        s.route("POST", "/conta/alterar_senha\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            JSONObject erros = new JSONObject();
            String nova = req.param("password");
            if (!req.account.optString("senha", "").equals(req.param("senha")) || !req.account.has("senha")) add(erros, "senha", "não confere");
            if (nova == null || nova.length() < 6) add(erros, "password", SENHA_CURTA);
            else if (!nova.equals(req.param("password_confirmation"))) add(erros, "password_confirmation", "não confere com a nova senha");
            if (erros.length() > 0) return MallServer.json(422, erros);
            req.account.put("senha", nova).put("troca_senha", false);
            return MallServer.json(200, new JSONObject());
        });

        // acceptance of the account's terms of use, and the terms themselves
        s.route("POST", "/api/v1/conta/termos_de_uso/aceitar\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            req.account.put("termo_aceito", true).put("termo_aceito_em", now());
            return MallServer.json(200, new JSONObject().put("cliente", view(req.account)));
        });
        s.route("GET", "/docs/termos_conta_shopping\\.html", req ->
                new MallServer.Res(200, s.data.optString("conta_termos_html", "")).type("text/html; charset=utf-8"));

        // sign-out: ends the session; the device's push token no longer belongs to the account
        s.route("POST", "/conta/sign_out\\.json", req -> {
            if (req.account != null) linkDevice(s, req.param("token"), null);
            s.closeSession(req.sessionId);
            return MallServer.json(200, new JSONObject());
        });

        // deletion of the session's account
        s.route("POST", "/conta/solicitar_exclusao\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            s.accounts().remove(req.account.getString("id"));
            s.closeSession(req.sessionId);
            return MallServer.json(200, new JSONObject());
        });
    }

    /** Answers the account and opens a session for it (the first Set-Cookie). */
    static MallServer.Res signedIn(MallServer s, int status, JSONObject conta) throws Exception {
        MallServer.Res res = MallServer.json(status, new JSONObject().put("cliente", view(conta)));
        res.headers.put("Set-Cookie", s.openSession(conta.getString("id")));
        return res;
    }

    /** The account as the app sees it: no password. */
    static JSONObject view(JSONObject conta) throws Exception {
        return CoreRoutes.publicAccount(conta);
    }

    /** A profile is complete when it has the CPF, name, sex ("" = rather not say) and birth date. */
    static boolean complete(JSONObject conta) {
        return !conta.optString("cpf").isEmpty() && !conta.optString("nome").isEmpty()
                && conta.has("sexo") && !conta.isNull("sexo") && !conta.optString("data_nascimento").isEmpty();
    }

    static JSONObject byLogin(MallServer s, String login) throws Exception {
        for (Iterator<String> it = s.accounts().keys(); it.hasNext(); ) {
            JSONObject conta = s.accounts().getJSONObject(it.next());
            if (login.equalsIgnoreCase(conta.optString("email"))) return conta;
            if (!digits(login).isEmpty() && !login.contains("@") && digits(login).equals(conta.optString("cpf"))) return conta;
        }
        return null;
    }

    static void checkCpf(MallServer s, JSONObject erros, String cpf, String proprio) throws Exception {
        if (cpf.isEmpty()) add(erros, "cpf", BRANCO);
        else if (!cpfValido(cpf)) add(erros, "cpf", INVALIDO);
        else if (taken(s, "cpf", cpf, proprio)) add(erros, "cpf", EM_USO);
    }

    static void checkEmail(MallServer s, JSONObject erros, String email, String proprio) throws Exception {
        if (email.isEmpty()) add(erros, "email", BRANCO);
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) add(erros, "email", INVALIDO);
        else if (taken(s, "email", email, proprio)) add(erros, "email", EM_USO);
    }

    /** Whether another account than {@code proprio} holds this value (e-mail without case). */
    static boolean taken(MallServer s, String campo, String valor, String proprio) throws Exception {
        for (Iterator<String> it = s.accounts().keys(); it.hasNext(); ) {
            String id = it.next();
            if (id.equals(proprio)) continue;
            if (valor.equalsIgnoreCase(s.accounts().getJSONObject(id).optString(campo))) return true;
        }
        return false;
    }

    /** CPF check digits (11 digits, not all the same). */
    static boolean cpfValido(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) soma += (cpf.charAt(i) - '0') * (n + 1 - i);
            int digito = soma * 10 % 11 % 10;
            if (digito != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    static void add(JSONObject erros, String campo, String mensagem) throws Exception {
        if (!erros.has(campo)) erros.put(campo, new JSONArray());
        erros.getJSONArray(campo).put(mensagem);
    }

    /** A birth date sent as dd/MM/yyyy or yyyy-MM-dd, kept as yyyy-MM-dd; null when it is none. */
    static String date(String valor) {
        for (String padrao : new String[]{"dd/MM/yyyy", "yyyy-MM-dd"}) {
            SimpleDateFormat formato = new SimpleDateFormat(padrao, Locale.US);
            formato.setLenient(false);
            try {
                Date data = formato.parse(trim(valor));
                if (formato.format(data).equals(trim(valor))) return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    static String sexo(String valor) {
        String v = trim(valor).toUpperCase(Locale.ROOT);
        return v.equals("M") || v.equals("F") ? v : "";
    }

    static void identity(JSONObject conta, MallServer.Req req, String parceiro, String codigo, String token, String chave) throws Exception {
        if (req.param(codigo) == null) return;
        conta.put("identidade_" + parceiro, new JSONObject().put("codigo", req.param(codigo))
                .put("token", req.param(token)).put("chave", req.param(chave)));
    }

    /** The device registered with this push token now belongs to the account (null: to nobody). */
    static void linkDevice(MallServer s, String token, String accountId) throws Exception {
        if (token == null || token.isEmpty()) return;
        JSONArray aparelhos = s.list("aparelhos");
        for (int i = 0; i < aparelhos.length(); i++) {
            JSONObject aparelho = aparelhos.getJSONObject(i);
            if (!token.equals(aparelho.optString("token"))) continue;
            if (accountId == null) aparelho.remove("cliente_id");
            else aparelho.put("cliente_id", accountId);
        }
    }

    static String nextId(MallServer s) throws Exception {
        int max = 0;
        for (Iterator<String> it = s.accounts().keys(); it.hasNext(); ) {
            try {
                max = Math.max(max, Integer.parseInt(it.next()));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }

    static String digits(String valor) {
        return trim(valor).replaceAll("\\D", "");
    }

    static String trim(String valor) {
        return valor == null ? "" : valor.trim();
    }
}
