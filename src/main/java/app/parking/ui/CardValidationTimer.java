/*
 * Polls the card-lookup service while a newly submitted card is validated. For about 20 seconds,
 * each 2-second tick starts a ConsultarCartaoConector request with the activity's
 * cartaoTokenizationId. The first 200 response stores the card data on the activity and in
 * per-client, per-parking preferences, notifies the framework listener and analytics, and
 * refreshes the screen. An error other than 404 or 204 reports a card-registration failure, and
 * reaching the end reports a validation timeout. The finalizado flag makes only the first of these
 * outcomes take effect, since several requests can be in flight at once.
 */
package app.parking.ui;

import android.content.SharedPreferences;
import android.os.CountDownTimer;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoNeposListener;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import app.session.CartaoUtil;
import app.requests.ConexaoListener;
import app.requests.ConsultarCartaoConector;
import app.requests.TaskResult;
import analytics.AnalyticsTracker;

/** Timer de validação de cartão */
public final class CardValidationTimer extends CountDownTimer {
    public final PagarTicketNeposActivity activity;

    /** Set once a final outcome (success, error or timeout) has been handled. */
    private boolean finalizado;

    public CardValidationTimer(final PagarTicketNeposActivity activity) {
        // 20000 ms total with a 2000 ms interval gives roughly ten polls before onFinish fires.
        super(20000 /*milisegundos do timer*/, 2000 /*milisegundos do refresh do timer*/);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        PagarTicketNeposActivity activity = this.activity;
        // Marked first, so a response arriving after the timeout is ignored by both listeners.
        finalizado = true;
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showPaymentErrorDialog(activity, R.string.mb_titulo_erro_validar_cartao);
    }

    @Override
    public void onTick(long l) {
        // Each tick starts a new request and overwrites cartaoTask. A cancel from
        // PaymentDialogCancelListener only reaches the latest one.
        this.activity.cartaoTask = new ConsultarCartaoConector(
        this.activity, new ConexaoListener() {
            @Override
            public void onErro(TaskResult result) {
                // 404 and 204 are not treated as failures, so polling goes on; any other error
                // ends validation, and only once.
                if (!finalizado && !(result.getStatusCode() == 404 || result.getStatusCode() == 204)) {
                    finalizado = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // Cancelling the activity's timer stops later ticks and, when that timer is
                    // this one, the timeout dialog from onFinish.
                    if (activity.cartaoTimer != null) {
                        activity.cartaoTimer.cancel();
                    }
                    AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEventoCartao(activity, false);
                    Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_erro_ao_gravar_cartao), null, null, analyticsEvent);
                    if (MBFrameworkEstacionamento.getInstance(activity).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(activity).getNeposListener().erroAoGravarCartaoNepos();
                    }
                    activity.showPaymentErrorDialog(activity, R.string.mb_titulo_erro_cadastrar_cartao);
                }
            }

            @Override
            public void onSucesso(TaskResult result) {
                // Only a 200 counts as success; other success codes leave polling running until a
                // later tick or the timeout.
                if (!finalizado && result.getStatusCode() == 200) {
                    finalizado = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity.cartaoTimer != null) {
                        activity.cartaoTimer.cancel();
                    }
                    // The result object is the connector itself, so the parsed card fields are
                    // read straight from it.
                    ConsultarCartaoConector consultarCartaoConectorResult = (ConsultarCartaoConector) result;
                    activity.cartaoTokenizationId = consultarCartaoConectorResult.cartaoTokenizationId;
                    activity.cartaoToken = consultarCartaoConectorResult.cartaoToken;
                    activity.cartaoId = consultarCartaoConectorResult.cartaoMascarado;
                    activity.bandeiraCartao = consultarCartaoConectorResult.bandeiraCartao;
                    String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(activity).getCodigoCliente());
                    String idEstacionamento = MBFrameworkEstacionamento.getInstance(activity).getMBGaragemNepos().getIdEstacionamento();
                    // Grava os dados do cartão por cliente e estacionamento
                    SharedPreferences.Editor editor = activity.getSharedPreferences("CARTAONEPOS" + codigoCliente + idEstacionamento, 0).edit();
                    // The preference file name joins the client code and the parking id; for
                    // example, client 42 and parking "7" give CARTAONEPOS427. Mode 0 is private.
                    editor.putString("CARTAOTOKENIZATIONID", activity.cartaoTokenizationId);
                    editor.putString("CARTAOTOKEN", activity.cartaoToken);
                    editor.putString("CARTAOMASCARADO", activity.cartaoId);
                    editor.putString("BANDEIRACARTAO", activity.bandeiraCartao);
                    // commit writes synchronously, so the card is stored before the listener is
                    // told and the screen is refreshed.
                    editor.commit();
                    if (MBFrameworkEstacionamento.getInstance(activity).getNeposListener() != null) {
                        MBFrameworkEstacionamentoNeposListener neposListener = MBFrameworkEstacionamento.getInstance(activity).getNeposListener();
                        neposListener.cartaoNeposGravadoComBandeira(activity.bandeiraCartao, CartaoUtil.formatarCartao(activity.cartaoId));
                    }
                    AnalyticsEvent analyticsEvent = AnalyticsTracker.criarEventoCartao(activity, true);
                    Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_cartao_gravado), null, null, analyticsEvent);
                    // atualizarTela runs last, after the activity fields and preferences have been
                    // updated.
                    activity.atualizarTela();
                }
            }
        }, activity.cartaoTokenizationId);
        this.activity.cartaoTask.execute();
    }
}
