/*
 * Sends a parking-stay card payment as JSON and returns a PermanenciaResultado. The card section
 * carries either full card data or a stored token, and a tax document section is added only when a
 * CPF or CNPJ is given. getRequestBody and getRawResponse give copies without the card, rps and
 * card-token parts. Errors are reported through ErroConexaoException: non-success return codes and
 * 422 replies as -422, gateway failures as -502.
 */
package app.network;

import android.app.Application;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.data.CpfValidator;
import app.model.PermanenciaResultado;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class PermanenciaPagamentoRequest extends LinkcAuthRequest {

  /**
   * All public fields are read in getEntity and must be set before the request runs.
   */
  public String transactionType;
  public String consumerId;
  public String token;
  public String holderName;
  public String cardNumber;
  public String expiry;
  public String cardBrand;
  public String securityCode;
  /**
   * Only consulted when no token is given; true asks the service to store the card and adds a
   * consumidor block.
   */
  public boolean tokenize;
  public String taxId;

  public PermanenciaPagamentoRequest(ConnectionListener listener, Application application) {
    super(listener, application);
  }

  @Override
  public final String getMethod() {
    return "POST";
  }

  @Override
  public final String getPath() {
    return "/permanencia_pagamentos";
  }

  @Override
  public final HttpEntity getEntity() {
    try {
      JSONObject json = new JSONObject();
      JSONObject pp = new JSONObject();
      pp.put("transacao", transactionType);

      JSONObject cc = new JSONObject();
      // A null or empty token means a new card: number, holder, expiry and brand are sent;
      // otherwise only the token plus consumer id and name.
      if (token == null || token.equals("")) {
        cc.put("numero", cardNumber);
        cc.put("portador", holderName);
        cc.put("validade", expiry);
        cc.put("bandeira", cardBrand);
        cc.put("tokeniza", tokenize);
        if (tokenize) {
          JSONObject consumidor = new JSONObject();
          consumidor.put("id", consumerId);
          consumidor.put("nome", holderName);
          cc.put("consumidor", consumidor);
        }
      } else {
        cc.put("token", token);
        JSONObject consumidor = new JSONObject();
        consumidor.put("id", consumerId);
        consumidor.put("nome", holderName);
        cc.put("consumidor", consumidor);
      }
      // The security code is sent in both the new-card and token cases.
      cc.put("codigo_seguranca", securityCode);
      pp.put("cartao_credito", cc);

      // Invoice data is built only for a non-empty taxId; every address and contact field is sent
      // empty.
      if (taxId != null && !taxId.isEmpty()) {
        JSONObject rps = new JSONObject();
        JSONObject endereco = new JSONObject();
        endereco.put("tipo", "");
        endereco.put("nome", "");
        endereco.put("numero", "");
        endereco.put("complemento", "");
        endereco.put("bairro", "");
        endereco.put("cidade", "");
        endereco.put("uf", "");
        endereco.put("cep", "");

        JSONObject pessoa = new JSONObject();
        pessoa.put("email", "");
        pessoa.put("logradouro", endereco);

        // CNPJ is tested before CPF; a taxId that is neither aborts the request with
        // IllegalArgumentException, rethrown unchecked.
        if (CpfValidator.isCnpjValido(taxId)) {
          pessoa.put("cnpj", taxId);
          pessoa.put("razao_social", "");
          pessoa.put("inscricao_municipal", "");
          pessoa.put("inscricao_estadual", "");
          rps.put("pessoa_juridica", pessoa);
        } else if (CpfValidator.isCpfValido(taxId)) {
          pessoa.put("cpf", taxId);
          pessoa.put("nome", "");
          rps.put("pessoa_fisica", pessoa);
        } else {
          throw new IllegalArgumentException("CPF ou CNPJ inválido");
        }

        pp.put("rps", rps);
      }

      // The consumer id is also sent as the payment tag.
      pp.put("tag", consumerId);

      json.put("permanencia_pagamento", pp);
      return new StringEntity(json.toString(), "UTF-8");

    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final String getRequestBody() {
    // The copy drops the whole card block and rps data; an unparseable body gives "".
    String body = super.getRequestBody();
    JSONObject json = null;
    try {
      json = new JSONObject(body);
      JSONObject pp = json.getJSONObject("permanencia_pagamento");
      pp.remove("cartao_credito");
      pp.remove("rps");
    } catch (Exception ignore) {
      json = null;
    }
    return json != null ? json.toString() : "";
  }

  @Override
  public final String getRawResponse() {
    // The reply copy drops "cartao_credito_token"; a reply without "permanencia_pagamento" gives
    // "".
    String response = super.getRawResponse();
    JSONObject json = null;
    try {
      json = new JSONObject(response);
      JSONObject pp = json.getJSONObject("permanencia_pagamento");
      pp.remove("cartao_credito_token");
    } catch (Exception ignore) {
      json = null;
    }
    return json != null ? json.toString() : "";
  }

  @Override
  public final Object parseResponse(String jsonString) {
    try {
      JSONObject json = new JSONObject(jsonString);
      // Without "retorno_codigo" the payment is treated as successful; when present it is read as
      // a string and parsed to int.
      if (!json.isNull("retorno_codigo")) {
        int codigo = Integer.parseInt(json.getString("retorno_codigo"));
        // Only codes 4 and 6 count as success, e.g. "5" throws -422 carrying retorno_mensagem; a
        // non-numeric code throws NumberFormatException.
        if (codigo != 4 && codigo != 6) {
          throw new ErroConexaoException(-422, json.getString("retorno_mensagem"));
        }
      }

      PermanenciaResultado resultado = new PermanenciaResultado();
      resultado.parseJson(json);
      resultado.success = true;

      return resultado;
    } catch (Exception e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final void checkStatus(int statusCode, String response) {
    try {
      if (statusCode == 422) {
        // A 422 body is expected to hold error.retorno_mensagem; another shape makes the JSON
        // lookup throw instead.
        String errorMessage = new JSONObject(response)
            .getJSONObject("error").getString("retorno_mensagem");
        throw new ErroConexaoException(-422, errorMessage);
      } else if (statusCode == 502) {
        JSONObject error = new JSONObject(response);
        // A 502 body must have a string "error", which becomes the -502 message.
        throw new ErroConexaoException(-502, error.getString("error"));
      } else {
        super.checkStatus(statusCode, response);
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
