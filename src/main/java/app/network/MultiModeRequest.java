/*
 * Runs one of three calls selected by an int mode: creating a client account, joining a promotion,
 * or loading the services list. The mode decides method, path, caching, status handling and how
 * the reply is parsed, so every override switches on the same field. The two client modes POST and
 * return a Cliente; the services mode GETs and returns a list of ServicoItem.
 */
package app.network;


import app.model.Cliente;
import app.model.ServicoItem;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiModeRequest extends BaseRequest {

  /**
   * Expected to be one of the constants below; any other value behaves like SERVICOS in the path
   * and parser.
   */
  public final int mode;

  // Modes
  static final int CREATE_AT_CLIENT_AUTHENTICATED = 0;
  static final int PARTICIPAR_PROMOCAO = 1;
  static final int SERVICOS = 2;

  public MultiModeRequest(ConnectionListener listener, String url, int mode) {
    super(listener, url);
    this.mode = mode;
  }

  @Override
  public final boolean useCache() {
    // Caching is off for both POST modes and for any instance that is an AuthenticatedRequest, so
    // in practice only the services GET can be cached.
    return mode != CREATE_AT_CLIENT_AUTHENTICATED && mode != PARTICIPAR_PROMOCAO &&
        !((Object) this instanceof AuthenticatedRequest);
  }

  @Override
  public final String getMethod() {
    return mode == CREATE_AT_CLIENT_AUTHENTICATED || mode == PARTICIPAR_PROMOCAO ? "POST" : "GET";
  }

  @Override
  public final HttpEntity getEntity() {
    // No body is sent in any mode, including the two POST modes.
    return null;
  }

  @Override
  public final String getPath() {
    return switch (mode) {
      case CREATE_AT_CLIENT_AUTHENTICATED -> "/conta/mobilicidade/criar_cliente.json";
      case PARTICIPAR_PROMOCAO -> "/fidelidade/participar.json";
      case SERVICOS -> "/api/v1/conf/servicos.json";
      default -> "/api/v1/conf/servicos.json";
    };
  }

  @Override
  public final void checkStatus(int statusCode, String response) {
    try {
      switch (mode) {
        case PARTICIPAR_PROMOCAO:
          // A 208 reply is accepted only if its body still parses into a Cliente; a missing
          // "cliente" makes parseResponse throw here.
          if (statusCode == 208) {
            parseResponse(response); // Ignore result, just make sure no exceptions happen.
          } else if (statusCode == 400) {
            // Messages from the "errors" array are joined with newlines, e.g. ["a","b"] becomes
            // "a\nb"; if the body is not readable JSON the message stays empty but -400 is still
            // thrown.
            String errorMessage = "";
            try {
              JSONObject responseJson = new JSONObject(response);
              if (!responseJson.isNull("errors")) {
                JSONArray errors = responseJson.getJSONArray("errors");
                for (int i = 0; i < errors.length(); i++) {
                  if (!errorMessage.equalsIgnoreCase("")) {
                    errorMessage += "\n";
                  }
                  errorMessage += errors.getString(i);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            throw new ErroConexaoException(-400, errorMessage);
          } else {
            super.checkStatus(statusCode, response);
          }
          break;

        case CREATE_AT_CLIENT_AUTHENTICATED:
          // Account creation maps 401 and 409 to negative codes so callers can tell these outcomes
          // apart from generic failures.
          if (statusCode == 401) {
            throw new ErroConexaoException(-401);
          } else if (statusCode == 409) {
            throw new ErroConexaoException(-409);
          } else {
            super.checkStatus(statusCode, response);
          }
          break;

        default:
          super.checkStatus(statusCode, response);
      }
    } catch (Exception e) {
      // Rethrows ErroConexaoException and any status exception from the superclass without
      // declaring them.
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object parseResponse(String jsonString) {
    try {
      switch (mode) {
        case CREATE_AT_CLIENT_AUTHENTICATED:
          // A null or absent "cliente" is reported as -1001 instead of surfacing a JSON lookup
          // error.
          if (new JSONObject(jsonString).isNull("cliente")) {
            throw new ErroConexaoException(-1001);
          }
          JSONObject clienteJson = new JSONObject(jsonString).getJSONObject("cliente");
          return new Cliente(clienteJson);

        case PARTICIPAR_PROMOCAO:
          if (new JSONObject(jsonString).isNull("cliente")) {
            throw new ErroConexaoException(-1001, "");
          }

          JSONObject json = new JSONObject(jsonString).getJSONObject("cliente");
          return new Cliente(json);

        case SERVICOS:
        default:
          // The services reply must be a top-level array; each element must be an object or
          // getJSONObject throws and the whole list is discarded.
          JSONArray jsonArray = new JSONArray(jsonString);
          List<ServicoItem> servicos = new ArrayList<>();
          JSONObject servicoJson;
          for (int i = 0; i < jsonArray.length(); i++) {
            servicoJson = jsonArray.getJSONObject(i);
            servicos.add(new ServicoItem(servicoJson));
          }
          return servicos;
      }
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }
}
