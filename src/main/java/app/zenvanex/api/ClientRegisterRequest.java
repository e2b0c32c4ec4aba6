/*
 * Sends the client's profile as a form-encoded PUT to the clients endpoint, authenticated with the
 * session cookie from SessionManager. The constructor only stores the fields. getBody
 * percent-encodes them, and parseResponse copies the returned "cliente" object back into the
 * shared SessionManager instance and returns that instance. handleError turns 403 and 422 statuses
 * into ErroConexaoException, building a per-field message for 422 through joinFieldErrors. Checked
 * exceptions raised inside these overrides leave through sneakyThrow as unchecked ones.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import app.util.DateFormatter;

import app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.zenvanex.model.SessionManager;

/**
 * Tarefa para atualização do cadastro do cliente
 */
public final class ClientRegisterRequest extends ApiTask
{
  /**
   * Kept because getHeaders and parseResponse both look up the SessionManager instance with it.
   */
  public Context context;
  public String name;
  public String email;
  public String gender;
  public String birthDate;
  public String ddd;
  public String phone;
  public String addressType;
  public String street;
  public String number;
  public String complement;
  public String neighborhood;
  public String city;
  public String state;
  public String zipCode;
  public String rg;

  public ClientRegisterRequest(Context context, ApiTaskListener apiTaskListener, String name,
                               String email, String gender, String birthDate, String ddd,
                               String phone, String addressType, String street, String number,
                               String complement, String neighborhood, String city, String state,
                               String zipCode, String rg)
  {
    super(context, apiTaskListener);
    this.context = context;
    this.name = name;
    this.email = email;
    this.gender = gender;
    this.birthDate = birthDate;
    this.ddd = ddd;
    this.phone = phone;
    this.addressType = addressType;
    this.street = street;
    this.number = number;
    this.complement = complement;
    this.neighborhood = neighborhood;
    this.city = city;
    this.state = state;
    this.zipCode = zipCode;
    this.rg = rg;
  }

  @Override
  public final String getPath() {
    return "/easy_promo/clientes.json";
  }

  @Override
  public final Map.Entry<String, String>[] getHeaders() {
    // The cookie is read when the headers are requested, not at construction, so a cookie changed
    // in between is still used.
    Map.Entry<String, String> header = new AbstractMap.SimpleEntry<String, String>(
      "Cookie",
      SessionManager.getInstance(context).getCookie()
    );
    return new Map.Entry[] { header };
  }

  @Override
  public final String getMethod() {
    return "PUT";
  }

  @Override
  public final String getBody() {
    String result;
    try {
      // String.valueOf turns a null field into the text "null" before encoding, so a missing value
      // is sent as "null" instead of failing. The email is encoded directly and must not be null.
      // The placeholder order matches the argument order, with rg first.
      result = String.format(
        "rg=%s&nome=%s&email=%s&sexo=%s&data_nascimento=%s&ddd=%s&telefone=%s&tipo_logradouro=%s" +
          "&logradouro=%s&numero=%s&complemento=%s&bairro=%s&cidade=%s&estado=%s&cep=%s",
        URLEncoder.encode(String.valueOf(this.rg), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.name), "UTF-8"),
        URLEncoder.encode(this.email, "UTF-8"),
        URLEncoder.encode(String.valueOf(this.gender), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.birthDate), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.ddd), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.phone), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.addressType), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.street), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.number), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.complement), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.neighborhood), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.city), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.state), "UTF-8"),
        URLEncoder.encode(String.valueOf(this.zipCode), "UTF-8")
      );
    } catch (UnsupportedEncodingException e) {
      throw sneakyThrow(e);
    }
    return result;
  }

  @Override
  public final Object parseResponse(String response) {
    SessionManager session = SessionManager.getInstance(context);
    JSONObject result;
    try {
      // A response without a "cliente" object throws JSONException, which leaves through the catch
      // below.
      result = new JSONObject(response).getJSONObject("cliente");

      // These five keys are read with getString, which throws when a key is absent. Session fields
      // assigned before the failing key stay changed.
      session.name = result.getString("nome");
      session.cpf = result.getString("cpf");
      session.birthDate = DateFormatter.formatDate(result.getString("data_nascimento"));
      session.email = result.getString("email");
      session.gender = result.getString("sexo");

      // isNull is true for an absent key as well as for an explicit JSON null. Optional fields
      // therefore overwrite the session only when the server sends a value, and otherwise keep the
      // previous one.
      if (!result.isNull("rg")) {
        session.rg = result.getString("rg");
      }

      if (!result.isNull("ddd")) {
        session.ddd = result.getString("ddd");
      }

      if (!result.isNull("telefone")) {
        session.phone = result.getString("telefone");
      }

      if (!result.isNull("tipo_logradouro")) {
        session.addressType = result.getString("tipo_logradouro");
      }

      if (!result.isNull("logradouro")) {
        session.street = result.getString("logradouro");
      }

      if (!result.isNull("numero")) {
        session.number = result.getString("numero");
      }

      if (!result.isNull("complemento")) {
        session.complement = result.getString("complemento");
      }

      if (!result.isNull("bairro")) {
        session.neighborhood = result.getString("bairro");
      }

      if (!result.isNull("cidade")) {
        session.city = result.getString("cidade");
      }


      if (!result.isNull("estado")) {
        session.state = result.getString("estado");
      }

      if (!result.isNull("cep")) {
        session.zipCode = result.getString("cep");
      }

    } catch (Exception e) {
      throw sneakyThrow(e);
    }
    // The same singleton session object is returned as the task result.
    return session;
  }

  @Override
  public final void handleError(int code, String response) {
    try {
      // A 403 is reported with code -500 and no message.
      if (code == 403) {
        throw new ErroConexaoException(-500);
      } else if (code == 422) {
        // With a null response the 422 exception carries an empty message.
        StringBuilder message = new StringBuilder("");
        if (response != null) {
          JSONObject errosJson;
          try {
            errosJson = new JSONObject(response);
            // Each field's messages are appended back to back, with no separator between fields.
            // If a JSONException occurs partway, the text gathered so far is still used.
            message.append(joinFieldErrors(errosJson, "rg"));
            message.append(joinFieldErrors(errosJson, "nome"));
            message.append(joinFieldErrors(errosJson, "email"));
            message.append(joinFieldErrors(errosJson, "data_nascimento"));
            message.append(joinFieldErrors(errosJson, "sexo"));
            message.append(joinFieldErrors(errosJson, "ddd"));
            message.append(joinFieldErrors(errosJson, "telefone"));
            message.append(joinFieldErrors(errosJson, "tipo_logradouro"));
            message.append(joinFieldErrors(errosJson, "logradouro"));
            message.append(joinFieldErrors(errosJson, "numero"));
            message.append(joinFieldErrors(errosJson, "complemento"));
            message.append(joinFieldErrors(errosJson, "bairro"));
            message.append(joinFieldErrors(errosJson, "cidade"));
            message.append(joinFieldErrors(errosJson, "estado"));
            message.append(joinFieldErrors(errosJson, "cep"));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        // definir exception com mensagem para display
        throw new ErroConexaoException(-422, message.toString());
      } else {
        // Any other status goes to the base class handling.
        super.handleError(code, response);
      }
    } catch (Exception e) {
      // Checked exceptions, including the ErroConexaoException thrown above, are rethrown
      // unchecked so the override needs no throws clause.
      throw sneakyThrow(e);
    }
  }

  /**
   * Builds one line per message under a key. For {"email":["a","b"]} the result is label + ": a",
   * a newline, then label + ": b", with the label taken from StringUtils.fieldLabel. An absent or
   * null key yields an empty string, and a value that is not an array throws JSONException.
   */
  public final String joinFieldErrors(JSONObject errosJson, String jsonKey) throws JSONException {
    StringBuilder message = new StringBuilder();
    if (!errosJson.isNull(jsonKey)) {
      final JSONArray jsonArray = errosJson.getJSONArray(jsonKey);
      for (int i = 0; i < jsonArray.length(); i++) {
        // The newline goes only between entries, so the result has no leading or trailing newline.
        if (!message.toString().isEmpty()) {
          message.append("\n");
        }
        message.append(StringUtils.fieldLabel(jsonKey, "ddd", "cep"));
        message.append(": ");
        message.append(jsonArray.getString(i));
      }
    }

    return message.toString();
  }

  // Relança a exceção sem precisar declará-la
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Type erasure means the cast to T is not checked at runtime, so a checked exception escapes
    // undeclared. The RuntimeException return type lets callers write "throw sneakyThrow(e)", so
    // the compiler treats that branch as ending.
    throw (T) thrown;
  }

}
