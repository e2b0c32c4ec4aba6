package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Screen tracking and the parking framework's event factories. Screens are logged to Firebase
 * Analytics as "screen_view" events.
 */
public final class AnalyticsTracker {
    /** Longest parameter value Firebase Analytics keeps. */
    public static final int MAX_VALUE_LENGTH = 100;

    private AnalyticsTracker() {
    }

    /** Logs that {@code activity} shows the screen {@code screenName}. */
    public static void trackScreen(Activity activity, String screenName) {
        if (activity == null || screenName == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, sanitize(screenName));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /** A parameter value as Firebase takes it: trimmed, at most 100 characters, never null. */
    public static String sanitize(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.length() > MAX_VALUE_LENGTH ? trimmed.substring(0, MAX_VALUE_LENGTH) : trimmed;
    }

    /** A stored item of type {@code itemTipoRes} (e.g. the credit card) was deleted. */
    public static AnalyticsEvent criarEvento(Context context, int itemTipoRes) {
        return new AnalyticsEvent(context, "apagar_item", R.string.mb_fb_cat_estacionamento)
                .setItemType(itemTipoRes);
    }

    /** Saving the credit card ended, with or without success. */
    public static AnalyticsEvent criarEventoCartao(Context context, boolean sucesso) {
        return new AnalyticsEvent(context, "salvar_item", R.string.mb_fb_cat_estacionamento)
                .setItemType(R.string.mb_fb_item_tipo_cartao_de_credito)
                .setSuccess(sucesso);
    }

    /** The query of {@code ticket} ended, with or without success. */
    public static AnalyticsEvent criarEventoConsultaTicket(Context context, int categoriaRes, boolean sucesso, String ticket) {
        return new AnalyticsEvent(context, "consultar_item_concluido", categoriaRes)
                .setItemType(R.string.mb_fb_item_tipo_ticket)
                .setSuccess(sucesso)
                .setTicket(ticket);
    }

    /** The payment request of {@code ticket} ended, with or without success. */
    public static AnalyticsEvent criarEventoSolicitarPagamento(Context context, boolean sucesso, String ticket) {
        return new AnalyticsEvent(context, "pagar_estacionamento_concluido", R.string.mb_fb_cat_estacionamento)
                .setSuccess(sucesso)
                .setTicket(ticket);
    }

    /** The query of {@code ticket} started. */
    public static AnalyticsEvent criarEventoConsulta(Context context, String ticket) {
        return new AnalyticsEvent(context, "consultar_item_iniciado", R.string.mb_fb_cat_estacionamento)
                .setItemType(R.string.mb_fb_item_tipo_ticket)
                .setTicket(ticket);
    }

    /** The query of a discount of type {@code itemTipoRes} for a ticket ended. */
    public static AnalyticsEvent criarEventoConsultaItem(int itemTipoRes, Context context, String ticket, String idPromocao, boolean sucesso) {
        return new AnalyticsEvent(context, "consultar_item_concluido", R.string.mb_fb_cat_desconto_estacionamento)
                .setItemType(itemTipoRes)
                .setTicket(ticket)
                .setItemId(idPromocao)
                .setSuccess(sucesso);
    }

    /** A payment of type {@code itemTipoRes} (Pix...) of a ticket, with its discount and coupon. */
    public static AnalyticsEvent criarEventoPagamento(int itemTipoRes, Context context, String ticket, String idPromocao, String idCupom, String placa) {
        return new AnalyticsEvent(context, "pagar_estacionamento_concluido", R.string.mb_fb_cat_estacionamento)
                .setItemType(itemTipoRes)
                .setTicket(ticket)
                .setItemId(idPromocao)
                .setCupom(idCupom)
                .setPlaca(placa);
    }

    /** Same as above, with the payment's success. */
    public static AnalyticsEvent criarEventoPagamento(int itemTipoRes, Context context, String ticket, String idPromocao, String idCupom, String placa, boolean sucesso) {
        return criarEventoPagamento(itemTipoRes, context, ticket, idPromocao, idCupom, placa).setSuccess(sucesso);
    }
}
