/*
 * Handles the result of a receipt request for the statement screen. Both outcomes close the
 * activity's progress dialog if it is still showing and log an analytics event marked success or
 * failure; an error then shows an error dialog, and a success opens the receipt screen with the
 * loaded data.
 */
package app.parking.ui;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.requests.ConexaoListener;
import app.requests.TaskResult;
import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;
import analytics.Analytics;
import analytics.AnalyticsEvent;

public final class ReciboNeposListener implements ConexaoListener
{
    public final ExtratoNeposActivity activity;

    public ReciboNeposListener(ExtratoNeposActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onErro(TaskResult result)
    {
        if (activity.progressDialog.isShowing())
        {
            activity.progressDialog.dismiss();
        }

        // Marked as failed, so error and success report under one event name and differ only by
        // this flag.
        final AnalyticsEvent event = new AnalyticsEvent(activity, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        event.setSuccess(false);
        Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_lista_extrato), activity.getString(R.string.mb_ga_erro_ao_selecionar_recibo), event);

        activity.showErrorDialog(activity, activity.getString(R.string.mb_erro_carregar_ao_recibo));
    }

    @Override
    public void onSucesso(TaskResult result)
    {
        if (activity.progressDialog.isShowing())
        {
            activity.progressDialog.dismiss();
        }

        final AnalyticsEvent event = new AnalyticsEvent(activity, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        event.setSuccess(true);
        Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_lista_extrato), activity.getString(R.string.mb_ga_selecionar_recibo), event);

        // result.data must be a ReciboNeposData or the cast throws; it is passed under the key
        // recibo_nepos, which ReciboNeposActivity must read with the same key.
        final ReciboNeposData recibo = (ReciboNeposData)(result.data);
        Intent intent = new Intent(activity, ReciboNeposActivity.class);
        intent.putExtra("recibo_nepos", recibo);
        activity.startActivity(intent);
    }
}
