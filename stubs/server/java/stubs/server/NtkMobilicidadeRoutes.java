/*
 * Stand-ins for the parking partners' sign-in services, served by MallServer under their path
 * prefixes (base_url_ntk = /ntk, base_url_mobilicidade = /mobilicidade). Not the partners' real
 * services: they check a user of data/partner.json ("ntk_usuarios", "mobilicidade.usuarios") and
 * hand out tokens, which they keep in data "ntk_tokens" / "mobilicidade_tokens" (token -> user
 * code) so that the mall backend (PartnerRoutes) can tell whose sign-in the app passes on.
 *
 * NTK: POST /ntk/login and /ntk/esquecisenha take {"mob2all":{"user":{email, senha}}} and answer
 * {"mobile2all":{"response": bool, "message"?, "user"?}}.
 * Mobilicidade: POST /mobilicidade/token (Basic app key and secret of data "mobilicidade.aplicativos")
 * answers {access_token: true, token}; /AuthUser and /RecoveryPassword take that token as Bearer and a
 * "container": Base64 of IV + AES/CBC/PKCS5 (key: SHA-256 of "mobilicidade.chave_criptografia") of
 * "email=..&password=..&appKey=..". Errors come as error:true with a codeError (10034: unknown token).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class NtkMobilicidadeRoutes {

    private NtkMobilicidadeRoutes() {
    }

    static void register(MallServer s) {
        s.route("POST", "/ntk/login", req -> {
            JSONObject user = ntkUser(req);
            JSONObject usuario = byEmail(s.data.getJSONArray("ntk_usuarios"), user.optString("email"));
            if (usuario == null || !usuario.getString("senha").equals(user.optString("senha"))) {
                return MallServer.json(200, ntk(false, "E-mail ou senha inválidos."));
            }
            JSONObject resposta = ntk(true, null);
            resposta.getJSONObject("mobile2all").put("user", new JSONObject()
                    .put("codigo", usuario.getString("codigo")).put("nome", usuario.getString("nome"))
                    .put("email", usuario.getString("email")).put("cpf", usuario.getString("cpf"))
                    .put("token", token(s, "ntk_tokens", usuario)).put("chave", UUID.randomUUID().toString()));
            return MallServer.json(200, resposta);
        });

        s.route("POST", "/ntk/esquecisenha", req -> {
            JSONObject usuario = byEmail(s.data.getJSONArray("ntk_usuarios"), ntkUser(req).optString("email"));
            if (usuario == null) return MallServer.json(200, ntk(false, "E-mail não cadastrado no estacionamento."));
            // No e-mail is sent in this stub: the request is only added to the data list
            // "ntk_emails", whereas a partner's recovery service would mail the user.
            s.list("ntk_emails").put(new JSONObject().put("para", usuario.getString("email")).put("assunto", "Recuperação de senha"));
            return MallServer.json(200, ntk(true, null));
        });

        s.route("POST", "/mobilicidade/token", req -> {
            String basic = req.header("Authorization");
            String[] credenciais = basic == null || !basic.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getMimeDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JSONObject aplicativos = s.data.getJSONObject("mobilicidade").getJSONObject("aplicativos");
            if (credenciais.length != 2 || !credenciais[1].equals(aplicativos.optString(credenciais[0], null))) {
                return MallServer.json(401, new JSONObject().put("access_token", false));
            }
            String token = UUID.randomUUID().toString();
            s.list("mobilicidade_aplicativos_tokens").put(token);
            return MallServer.json(200, new JSONObject().put("access_token", true).put("token", token));
        });

        s.route("POST", "/mobilicidade/AuthUser", req -> {
            Map<String, String> dados = container(s, req);
            if (dados == null) return MallServer.json(200, new JSONObject().put("UserResponseData", mobilicidadeErro(10034, "Token de acesso inválido.")));
            JSONObject usuario = byEmail(s.data.getJSONObject("mobilicidade").getJSONArray("usuarios"), dados.get("email"));
            if (usuario == null || !usuario.getString("senha").equals(dados.get("password"))) {
                return MallServer.json(200, new JSONObject().put("UserResponseData", mobilicidadeErro(10010, "E-mail ou senha inválidos.")));
            }
            return MallServer.json(200, new JSONObject().put("UserResponseData", new JSONObject()
                    .put("error", false).put("codeError", 0).put("message", "")
                    .put("codigo", usuario.getString("codigo")).put("nome", usuario.getString("nome")).put("cpf", usuario.getString("cpf"))
                    .put("token", token(s, "mobilicidade_tokens", usuario)).put("refresh_token", UUID.randomUUID().toString())));
        });

        s.route("POST", "/mobilicidade/RecoveryPassword", req -> {
            Map<String, String> dados = container(s, req);
            if (dados == null) return MallServer.json(200, mobilicidadeErro(10034, "Token de acesso inválido."));
            JSONObject usuario = byEmail(s.data.getJSONObject("mobilicidade").getJSONArray("usuarios"), dados.get("email"));
            if (usuario == null) return MallServer.json(200, mobilicidadeErro(10020, "E-mail não cadastrado."));
            // As with NTK, nothing is mailed here; the recovery is only recorded in
            // "mobilicidade_emails".
            s.list("mobilicidade_emails").put(new JSONObject().put("para", usuario.getString("email")).put("assunto", "Recuperação de senha"));
            return MallServer.json(200, new JSONObject().put("error", false).put("codeError", 0).put("message", ""));
        });
    }

    private static JSONObject ntkUser(MallServer.Req req) {
        JSONObject body = req.json();
        JSONObject mob2all = body == null ? null : body.optJSONObject("mob2all");
        JSONObject user = mob2all == null ? null : mob2all.optJSONObject("user");
        return user == null ? new JSONObject() : user;
    }

    private static JSONObject ntk(boolean ok, String message) throws Exception {
        JSONObject mobile2all = new JSONObject().put("response", ok);
        if (message != null) mobile2all.put("message", message);
        return new JSONObject().put("mobile2all", mobile2all);
    }

    private static JSONObject mobilicidadeErro(int code, String message) throws Exception {
        return new JSONObject().put("error", true).put("codeError", code).put("message", message);
    }

    static JSONObject byEmail(JSONArray usuarios, String email) throws Exception {
        for (int i = 0; i < usuarios.length(); i++) {
            if (usuarios.getJSONObject(i).getString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return usuarios.getJSONObject(i);
        }
        return null;
    }

    /** A new sign-in token of the user, kept under data[key] (token -> user code). */
    private static String token(MallServer s, String key, JSONObject usuario) throws Exception {
        if (!s.data.has(key)) s.data.put(key, new JSONObject());
        String token = UUID.randomUUID().toString();
        s.data.getJSONObject(key).put(token, usuario.getString("codigo"));
        return token;
    }

    /** The fields of the request's container; null when the Bearer token is not one /token gave. */
    private static Map<String, String> container(MallServer s, MallServer.Req req) throws Exception {
        String bearer = req.header("Authorization");
        JSONArray tokens = s.list("mobilicidade_aplicativos_tokens");
        boolean conhecido = false;
        for (int i = 0; i < tokens.length(); i++) conhecido |= ("Bearer " + tokens.getString(i)).equals(bearer);
        if (!conhecido) return null;
        byte[] bytes = Base64.getDecoder().decode(req.param("container"));
        byte[] key = MessageDigest.getInstance("SHA-256").digest(
                s.data.getJSONObject("mobilicidade").getString("chave_criptografia").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        String texto = new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        Map<String, String> campos = new LinkedHashMap<>();
        for (String par : texto.split("&")) {
            int eq = par.indexOf('=');
            if (eq > 0) campos.put(par.substring(0, eq), par.substring(eq + 1));
        }
        return campos;
    }
}
