/*
 * Registers a customer by POSTing form-encoded fields with the session cookie, then stores the
 * returned customer data in the shared SessionManager. A 422 response becomes one multi-line
 * message listing each field's validation errors in a fixed order, built by formatErrors and
 * appendErrors. A 403 maps to -500, and other statuses fall back to the base handling. On success,
 * the first Set-Cookie value of the response becomes the session cookie.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import br.com.ralratro.zenvanex.model.SessionManager;
import app.util.DateFormatter;

import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define dados do usuário
 *
 */
public final class CustomerRegisterTask extends ApiTask {

    public String cpf;
    public String name;
    public String email;
    public String sex;
    public String birthDate;
    public String token;
    public Context context;

    /**
     * The Context is stored on this class as well as on the base class, so getHeaders and
     * parseResponse can reach the SessionManager.
     */
    public CustomerRegisterTask(Context context, ApiTaskListener listener, String cpf, String name, String email, String sex, String birthDate, String token) {
        super(context, listener);
        this.context = context;

        this.cpf = cpf;
        this.name = name;
        this.email = email;
        this.sex = sex;
        this.birthDate = birthDate;
        this.token = token;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "/easy_promo/clientes.json";
    }

    @Override
    public String getBody() {
        // Example: token null, cpf "123" and name "Ana Lima" give
        // "token=&cpf=123&nome=Ana+Lima&..."; URLEncoder turns spaces into '+'.
        try {
            // All values are URL-encoded. name and email must be non-null; a null token, cpf, sex
            // or birthDate is sent as an empty value.
            return String.format("token=%s&cpf=%s&nome=%s&email=%s&sexo=%s&data_nascimento=%s",
                    encodeValue(token), encodeValue(cpf), URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(email, "UTF-8"), encodeValue(sex), encodeValue(birthDate));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by the Java platform, so this only wraps the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * A null value becomes an empty value rather than the text "null".
     */
    private static String encodeValue(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static void appendErrors(StringBuilder builder, String block) {
        // A newline is added only when both the new block and the existing text are non-empty, so
        // fields without errors add no blank lines. Example: the blocks "A: x", "" and "B: y" give
        // "A: x", a newline, then "B: y".
        if (!block.isEmpty() && builder.length() > 0) {
            builder.append("\n");
        }
        builder.append(block);
    }

    @Override
    public Map.Entry<String, String>[] getHeaders() {
        // The cookie is read from the session each time headers are built.
        return new Map.Entry[] {new AbstractMap.SimpleEntry<>("Cookie", SessionManager.getInstance(context).getCookie())};
    }

    /**
     * Trata erro de validação da API
     */
    @Override
    public void handleError(int statusCode, String response) throws ErroConexaoException {
        // A 403 is reported with the generic -500 code rather than a code of its own.
        if ( statusCode == HttpURLConnection.HTTP_FORBIDDEN ) {
            throw new ErroConexaoException(-500);
        }

        // Verifica por erro de validação
        else if ( statusCode == 422 ) {
            // Lê o corpo da resposta
            String erros = "";
            StringBuilder errosBuilder = new StringBuilder();

            // A 422 with no body still throws -422, with an empty message.
            if ( response != null ) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Fields are checked in this fixed order. Each non-empty field's block is
                    // appended on a new line after the previous one.
                    appendErrors(errosBuilder, formatErrors(json, "cpf"));
                    appendErrors(errosBuilder, formatErrors(json, "nome"));
                    appendErrors(errosBuilder, formatErrors(json, "email"));
                    appendErrors(errosBuilder, formatErrors(json, "data_nascimento"));
                    appendErrors(errosBuilder, formatErrors(json, "sexo"));
                    appendErrors(errosBuilder, formatErrors(json, "ddd"));
                    appendErrors(errosBuilder, formatErrors(json, "telefone"));
                    appendErrors(errosBuilder, formatErrors(json, "tipo_logradouro"));
                    appendErrors(errosBuilder, formatErrors(json, "logradouro"));
                    appendErrors(errosBuilder, formatErrors(json, "numero"));
                    appendErrors(errosBuilder, formatErrors(json, "complemento"));
                    appendErrors(errosBuilder, formatErrors(json, "bairro"));
                    appendErrors(errosBuilder, formatErrors(json, "cidade"));
                    appendErrors(errosBuilder, formatErrors(json, "estado"));
                    appendErrors(errosBuilder, formatErrors(json, "cep"));
                }
                catch ( JSONException e ) {
                    // If a field's value is not a JSON array, parsing stops at that field, but the
                    // blocks already appended stay in the message.
                    e.printStackTrace();
                }

                // Cria mensagem de erro de formulário
                erros = errosBuilder.toString();
            }

            // Cria exceção de validação
            throw new ErroConexaoException(-422, erros);
        }

        else {
            // This falls back to the base mapping. If that does not throw either, performRequest
            // throws a plain Exception, which is reported as -500.
            super.handleError(statusCode, response);
        }
    }

    @Override
    public Object parseResponse(String response) throws Exception {
        // Values are written straight into the shared session singleton, so fields stored before a
        // later failure in this method stay changed.
        try {
            // Salva as informações do usuário
            SessionManager sessionManager = SessionManager.getInstance(context);

            // Lê o cliente
            JSONObject object = new JSONObject(response);
            // The response must wrap the customer in "cliente". A missing required field throws
            // JSONException, and the task fails with -1001.
            JSONObject json = object.getJSONObject("cliente");

            // Campos obrigatórios
            sessionManager.name = json.getString("nome");
            sessionManager.cpf = json.getString("cpf");
            sessionManager.birthDate = DateFormatter.formatDate(json.getString("data_nascimento"));
            sessionManager.email = json.getString("email");
            sessionManager.gender = json.getString("sexo");

            // Campos opcionais
            if (!json.isNull("ddd")) {
                // Optional fields that are absent or null leave whatever value the session already
                // held.
                sessionManager.ddd = json.getString("ddd");
            }
            if (!json.isNull("telefone")) {
                sessionManager.phone = json.getString("telefone");
            }
            if (!json.isNull("tipo_logradouro")) {
                sessionManager.addressType = json.getString("tipo_logradouro");
            }
            if (!json.isNull("logradouro")) {
                sessionManager.street = json.getString("logradouro");
            }
            if (!json.isNull("numero")) {
                sessionManager.number = json.getString("numero");
            }
            if (!json.isNull("complemento")) {
                sessionManager.complement = json.getString("complemento");
            }
            if (!json.isNull("bairro")) {
                sessionManager.neighborhood = json.getString("bairro");
            }
            if (!json.isNull("cidade")) {
                sessionManager.city = json.getString("cidade");
            }
            if (!json.isNull("estado")) {
                sessionManager.state = json.getString("estado");
            }
            if (!json.isNull("cep")) {
                sessionManager.zipCode = json.getString("cep");
            }

            // Grava o cookie
            sessionManager.cookie = cookies.get(0);

            // The first Set-Cookie value has been stored just above this line. With no Set-Cookie
            // header, cookies is null and the task fails with -500 before reaching this return.
            // The session object itself becomes the task result.
            return sessionManager;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Formata erros de validação de um campo em uma mensagem de texto
     * @return Mensagem formatada
     */
    public String formatErrors(JSONObject jsonObject, String fieldName) throws JSONException {
        // Each message in the field's array becomes one line: StringUtils.fieldLabel(fieldName,
        // "cpf"), then ": ", then the message. Lines are joined by newlines, and a missing or null
        // field gives an empty string.
        StringBuilder errosBuilder = new StringBuilder();
        if (jsonObject.isNull(fieldName) == false) {
            JSONArray arrayErros = jsonObject.getJSONArray(fieldName);
            for ( int j = 0; j < arrayErros.length(); j++ ) {
                if (errosBuilder.toString().isEmpty() == false) {
                    errosBuilder.append("\n");
                }
                errosBuilder.append( StringUtils.fieldLabel(fieldName, "cpf") ).append(": ").append(arrayErros.getString(j));
            }
        }
        return errosBuilder.toString();
    }

}
