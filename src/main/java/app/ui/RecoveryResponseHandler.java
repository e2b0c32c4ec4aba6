/*
 * Handles error and success results of token-refresh and ticket-query requests and returns a
 * status code. 3 means a ticket query may be retried, 4 that a request was replayed through the
 * callbacks, 5 that the flow ended with an error shown to the user, and -1 that the error code is
 * not handled here. It keeps the last request seen, two retry counters and the card code of the
 * last query allowed a retry. As a ConnectionListener, a failure goes through handleConsultResult
 * with that card code. A successful EmptyRequest saves the returned Cliente and replays the stored
 * request.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.model.Cliente;
import app.network.ConnectionListener;
import app.network.EmptyRequest;
import app.network.HttpTask;
import app.session.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por administrar as respostas do serviço de acesso Mobilicidade.
 */
public final class RecoveryResponseHandler implements ConnectionListener {

    /** Recuperador de contexto. */
    public Context context;

    /** Referencia da requisição de consulta a qual foi retornado sucesso ou erro. */
    public HttpTask request;

    /** Callback de interface. */
    public RecoveryCallbacks callbacks;

    /** Contador de tentativas. */
    public int retryCount = 0;

    /** Contador de tentativas de consulta do ticket. */
    public int consultRetryCount = 0;

    /** Ultima consulta não finalizada. */
    public String pendingQuery;

    /**
     * Cria instância do handler.
     *
     * @param context recuperador de contexto.
     */
    public RecoveryResponseHandler(Context context, RecoveryCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask request) {
        // Also set inside handleConsultResult. The success path relies on this still holding the
        // failed request.
        this.request = request;

        handleConsultResult(request, pendingQuery);
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask request) {
        // Only EmptyRequest successes are handled, and its result is cast to Cliente. this.request
        // is not replaced here, so the request replayed is the one stored by the last error call.
        if (request instanceof EmptyRequest) {
            ((Cliente) request.getResult()).save(context);
            callbacks.retryRequest(this.request);
        }
    }

    /**
     * Processa o resultado do retorno de erro da requisição de refresh com o Token.
     *
     * @param request requisição recebida.
     * @return estado do processamento
     */
    public int handleAccessTokenResult(HttpTask request) {
        this.request = request;

        // 10034 first removes the stored access token, then allows one replay: retryCount 0
        // becomes 1 and the method returns 4. The next 10034 finds 1, resets it to 0, reports and
        // returns 5.
        if (request.error.getCode() == 10034) {
            SharedPreferences.Editor editor =
              context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
            editor.remove(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mobilicidade_access_token));
            editor.apply();

            if (retryCount < 1) {
                retryCount++;

                callbacks.retryRequest(this.request);

                return 4;
            } else {
                AppUtils.registerErrorTime(context);
                // Resetting here lets a later run of 10034 errors get its one replay again.
                retryCount = 0;

                callbacks.trackEvent(
                  "recuperar_senha_concluido",
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_parceiro_estacionamento),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_accesstoken_invalido));

                callbacks.showError(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mobilicidade_erro_acessar_servico, 10501));

                return 5;
            }
        } else if (request.error.getCode() == 10502) {
            // 10502 gets no replay, and the server's error message becomes the analytics label.
            AppUtils.registerErrorTime(context);
            retryCount = 0;

            callbacks.trackEvent(
              "recuperar_senha_concluido",
              context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_parceiro_estacionamento),
              context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao),
              request.error.getMessage());

            callbacks.showError(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mobilicidade_erro_acessar_servico, 10502));

            return 5;
        } else {
            // Any other code leaves retryCount unchanged and the handling to the caller.
            return -1;
        }
    }

    /**
     * Processa o resultado do retorno de erro da requisição de consulta do ticket.
     *
     * @param request requisição completada.
     * @param cardCode código do cartão do estacionamento.
     * @return estado do processamento
     */
    public int handleConsultResult(HttpTask request, String cardCode) {
        this.request = request;

        // 10031 allows two retries: consultRetryCount goes 0 to 1, then 1 to 2, returning 3 each
        // time. A third 10031 resets it to 0, reports and returns 5. This check comes first, so an
        // EmptyRequest failing with 10031 also lands here.
        if (this.request.error.getCode() == 10031) {
            if (consultRetryCount < 2) {
                consultRetryCount++;

                // Kept so conexaoRetornouComErro passes the same card code back on the next
                // failure.
                pendingQuery = cardCode;

                return 3;
            } else {
                AppUtils.registerErrorTime(context);
                consultRetryCount = 0;

                callbacks.trackEvent(
                  "consultar_item_concluido",
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_usertoken_invalido));

                callbacks.showError(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mobilicidade_erro_acessar_servico, 10503));

                return 5;
            }
        } else if (request instanceof EmptyRequest) {
            AppUtils.registerErrorTime(context);
            consultRetryCount = 0;

            // -409 opens the login screen. Any other code on an EmptyRequest shows error 10504
            // with the code in the analytics label, and both cases return 5.
            if (this.request.error.getCode() == -409) {
                callbacks.trackEvent(
                  "consultar_item_concluido",
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_refreshtoken_expirado_usertoken));

                // The started class is the runtime class of the object that resolve returns for
                // the login activity type, not the type literal itself.
                Intent it = new Intent(
                  context,
                  RalratroApp.sdkManager.resolve(LoginMobilicidadeActivity.class).getClass());

                SharedPreferences sharedPreferences = context.getSharedPreferences("cliente", Context.MODE_PRIVATE);
                JSONObject clienteObjeto = null;

                try {
                    // A missing entry reads as an empty string, which JSONObject rejects. Either
                    // parse failure falls back to an empty object, so the lookup below finds
                    // nothing.
                    clienteObjeto = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
                } catch (JSONException e) {
                    clienteObjeto = new JSONObject();
                }

                String emailCliente = "";
                try {
                    // The extra gets codigo from identidade_mobilicidade only when both exist and
                    // codigo is non-empty. Otherwise, including on any JSONException, it stays
                    // empty.
                    if (!clienteObjeto.isNull("identidade_mobilicidade") &&
                      (!clienteObjeto.getJSONObject("identidade_mobilicidade").isNull("codigo"))) {
                        if (!clienteObjeto.getJSONObject("identidade_mobilicidade")
                          .getString("codigo").equalsIgnoreCase("")) {

                            emailCliente = clienteObjeto.getJSONObject("identidade_mobilicidade")
                              .getString("codigo");
                        } else {
                            emailCliente = "";
                        }
                    }
                } catch (JSONException e) {
                    emailCliente = "";
                }
                it.putExtra("emailmobilicidade", emailCliente);

                context.startActivity(it);
            } else {
                callbacks.trackEvent(
                  "consultar_item_concluido",
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_estacionamento),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_sucesso_nao),
                  context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_nao_foi_possivel_atualizar_usertoken, this.request.error.getCode()));

                callbacks.showError(context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.mobilicidade_erro_acessar_servico, 10504));
            }

            return 5;
        } else {
            return -1;
        }
    }

    /**
     * Calls the handler makes back to its owner: showError for the user message, retryRequest to
     * replay a request, and trackEvent for analytics with name, category, action and label.
     */
    public interface RecoveryCallbacks {
        void showError(String message);

        void retryRequest(HttpTask request);

        void trackEvent(String event_name, String event_category, String event_action, String event_label);
    }
}
