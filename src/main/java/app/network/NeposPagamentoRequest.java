/*
 * Sends a parking payment to the Nepos service as a JSON body and turns its reply into a parking
 * receipt. The caller fills the public fields before the request runs; getEntity wraps them under
 * a "nepos" object together with an establishment id read from an integer resource. getRequestBody
 * and getRawResponse give copies of the request and reply with selected card and document fields
 * removed. parseResponse treats a false "response" flag as failure, mapping an expired session to
 * -401 and other errors to -422, and otherwise fills every receipt field, using "" for each
 * missing one.
 */
package app.network;


import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.ComprovanteEstacionamento;
import app.ui.RalratroApp;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class NeposPagamentoRequest extends HttpTask {

  /**
   * All of these fields are read only when getEntity runs, so they must be set before the request
   * is sent.
   */
  public String dateTime;
  public String neposId;
  public String token;
  public String userId;
  public String documentNumber;
  public String cardNumber;
  /**
   * Sent as the JSON number "tipoCaptura"; the values it takes are defined by the service.
   */
  public int captureType;
  public String parkingCardId;
  /**
   * Sent as an integer under "valorPagamento"; its unit is whatever the service expects.
   */
  public int paymentAmount;
  public String pan;
  /**
   * Sent as "cript" alongside pan to tell the service whether pan holds encrypted card data.
   */
  public boolean encrypted;

  public NeposPagamentoRequest(ConnectionListener listener) {
    super(listener);
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getPath() {
    return "/pagamento";
  }

  @Override
  public final Map<String, String> getHeaders() {
    // Declares the body as JSON, because getEntity sends a raw JSON string rather than form
    // fields.
    return java.util.Collections.singletonMap("Content-Type", "application/json");
  }

  @Override
  public final HttpEntity getEntity() {
    try {
      JSONObject json = new JSONObject();
      JSONObject nepos = new JSONObject();
      // The user object nests token, user id and document number under "user" inside "nepos".
      JSONObject user = new JSONObject();

      user.put("token", token);
      user.put("idUsuario", userId);
      user.put("documento", documentNumber);
      nepos.put("user", user);
      nepos.put("numeroCartao", cardNumber);
      nepos.put("tipoCaptura", captureType);
      nepos.put("dataHoraValidar", dateTime);
      nepos.put("idCardEstacionamento", parkingCardId);
      nepos.put("valorPagamento", paymentAmount);
      nepos.put("pan", pan);
      nepos.put("cript", encrypted);
      nepos.put("idNepos", neposId);
      // The establishment id comes from an integer resource, so it is fixed per build and not set
      // by the caller.
      nepos.put("idEc", RalratroApp.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_nepos));

      json.put("nepos", nepos);

      // Any JSON failure is rethrown unchecked; the entity is the whole object {"nepos": {...}}.
      return new StringEntity(json.toString(), "UTF-8");

    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final String getRequestBody() {
    // The text returned here is a reparsed copy of the sent body without user.documento and
    // nepos.pan; if the body cannot be parsed the result is "" rather than the raw body.
    String body = super.getRequestBody();
    JSONObject json = null;
    try {
      json = new JSONObject(body);
      JSONObject nepos = json.getJSONObject("nepos");
      JSONObject user = nepos.getJSONObject("user");
      user.remove("documento");
      nepos.remove("pan");
    } catch (Exception ignore) {
      json = null;
    }
    return json != null ? json.toString() : "";
  }

  @Override
  public final String getRawResponse() {
    // Same pattern for the reply: nepos.pan is removed from the copy, and an unparseable or
    // differently shaped reply yields "".
    String response = super.getRawResponse();
    JSONObject json = null;
    try {
      json = new JSONObject(response);
      JSONObject nepos = json.getJSONObject("nepos");
      nepos.remove("pan");
    } catch (Exception ignore) {
      json = null;
    }
    return json != null ? json.toString() : "";
  }

  @Override
  public final String buildUrl() {
    // Uses the static application context because this request holds no Context of its own.
    return RalratroApp.appContext.getResources().getString(R.string.base_url_nepos) + getPath();
  }

  @Override
  public final void checkStatus(int statusCode, String response) throws Exception {
    // Adds no status handling of its own beyond the superclass.
    super.checkStatus(statusCode, response);
  }

  @Override
  public final Object parseResponse(String jsonString) {
    try {
      // A reply without "nepos" is reported as -1001.
      if (new JSONObject(jsonString).isNull("nepos")) {
        throw new ErroConexaoException(-1001);
      }
      JSONObject json = new JSONObject(jsonString).getJSONObject("nepos");
      if (!json.getBoolean("response")) {
        // Algum erro
        if (!json.isNull("sessaoInvalida") && json.getBoolean("sessaoInvalida")) {
          throw new ErroConexaoException(-401, "sessão expirada");
        }
        // An empty or missing message still gives -422, just without text.
        if (!json.isNull("message") && !json.getString("message").equalsIgnoreCase("")) {
          throw new ErroConexaoException(-422, json.getString("message"));
        } else {
          throw new ErroConexaoException(-422);
        }
      } else {
        ComprovanteEstacionamento comprovante = new ComprovanteEstacionamento();
        // Each receipt field falls back to "" when missing or null, so the receipt never holds
        // null strings from this parser.
        if (!json.isNull("nomeEstabelecimento")) {
          comprovante.nomeEstabelecimento = json.getString("nomeEstabelecimento");
        } else {
          comprovante.nomeEstabelecimento = "";
        }
        if (!json.isNull("enderecoEstabelecimento")) {
          comprovante.enderecoEstabelecimento = json.getString("enderecoEstabelecimento");
        } else {
          comprovante.enderecoEstabelecimento = "";
        }
        if (!json.isNull("cnpjEstabelecimento")) {
          comprovante.cnpjEstabelecimento = json.getString("cnpjEstabelecimento");
        } else {
          comprovante.cnpjEstabelecimento = "";
        }
        if (!json.isNull("ccm")) {
          comprovante.ccm = json.getString("ccm");
        } else {
          comprovante.ccm = "";
        }
        if (!json.isNull("ieEstabelecimento")) {
          comprovante.ieEstabelecimento = json.getString("ieEstabelecimento");
        } else {
          comprovante.ieEstabelecimento = "";
        }
        if (!json.isNull("codAutorizacao")) {
          comprovante.codAutorizacao = json.getString("codAutorizacao");
        } else {
          comprovante.codAutorizacao = "";
        }
        if (!json.isNull("tid")) {
          comprovante.tid = json.getString("tid");
        } else {
          comprovante.tid = "";
        }
        if (!json.isNull("codBarras")) {
          comprovante.codBarras = json.getString("codBarras");
        } else {
          comprovante.codBarras = "";
        }
        if (!json.isNull("numeroCartao")) {
          comprovante.numeroCartao = json.getString("numeroCartao");
        } else {
          comprovante.numeroCartao = "";
        }
        if (!json.isNull("serie")) {
          comprovante.serie = json.getString("serie");
        } else {
          comprovante.serie = "";
        }
        if (!json.isNull("numeroRps")) {
          comprovante.numeroRps = json.getString("numeroRps");
        } else {
          comprovante.numeroRps = "";
        }
        if (!json.isNull("operador")) {
          comprovante.operador = json.getString("operador");
        } else {
          comprovante.operador = "";
        }
        if (!json.isNull("dataEntrada")) {
          comprovante.dataEntrada = json.getString("dataEntrada");
        } else {
          comprovante.dataEntrada = "";
        }
        if (!json.isNull("horaEntrada")) {
          comprovante.horaEntrada = json.getString("horaEntrada");
        } else {
          comprovante.horaEntrada = "";
        }
        if (!json.isNull("dataPagamento")) {
          comprovante.dataPagamento = json.getString("dataPagamento");
        } else {
          comprovante.dataPagamento = "";
        }
        if (!json.isNull("horaPagamento")) {
          comprovante.horaPagamento = json.getString("horaPagamento");
        } else {
          comprovante.horaPagamento = "";
        }
        if (!json.isNull("periodoTotal")) {
          comprovante.periodoTotal = json.getString("periodoTotal");
        } else {
          comprovante.periodoTotal = "";
        }
        if (!json.isNull("saidaAte")) {
          comprovante.saidaAte = json.getString("saidaAte");
        } else {
          comprovante.saidaAte = "";
        }
        if (!json.isNull("valorPago")) {
          comprovante.valorPago = json.getString("valorPago");
        } else {
          comprovante.valorPago = "";
        }
        if (!json.isNull("total")) {
          // The JSON key here is "total" although the field is valorTotal.
          comprovante.valorTotal = json.getString("total");
        } else {
          comprovante.valorTotal = "";
        }
        if (!json.isNull("nomeGateway")) {
          comprovante.nomeGateway = json.getString("nomeGateway");
        } else {
          comprovante.nomeGateway = "";
        }
        if (!json.isNull("pan")) {
          comprovante.pan = json.getString("pan");
        } else {
          comprovante.pan = "";
        }
        // The pan Nepos answers is the card kept for the next payments (sent back as pan, cript
        // false); the payment screen saves it as the receipt's encryptedCard.
        comprovante.encryptedCard = comprovante.pan;
        comprovante.success = true;
        return comprovante;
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
