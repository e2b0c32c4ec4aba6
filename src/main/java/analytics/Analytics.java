package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Event and screen logging of the parking and receipt-promotion modules. The Google Analytics
 * category/action names the callers pass are kept with the call; what is sent is the Firebase
 * Analytics event built by the caller ({@link AnalyticsEvent}), completed with the label, ticket,
 * plate and ids of the call when the event does not carry them yet.
 */
public final class Analytics {

    private Analytics() {
    }

    /** Event {@code category}/{@code action}; sends {@code event} to Firebase. */
    public static void trackEvent(Context context, String category, String action, AnalyticsEvent event) {
        trackEvent(context, category, action, null, null, null, null, null, event);
    }

    /** Same, with a label (usually an error message) and the ticket number. */
    public static void trackEvent(Context context, String category, String action, String label, String ticket, AnalyticsEvent event) {
        trackEvent(context, category, action, label, ticket, null, null, null, event);
    }

    /** Same, with the car plate and the id of the item (promotion or coupon) involved. */
    public static void trackEvent(Context context, String category, String action, String label, String ticket,
                                  String placa, String itemId, AnalyticsEvent event) {
        trackEvent(context, category, action, label, ticket, placa, itemId, null, event);
    }

    /** Same, with both the promotion id and the coupon id. */
    public static void trackEvent(Context context, String category, String action, String label, String ticket,
                                  String placa, String idPromocao, String idCupom, AnalyticsEvent event) {
        if (context == null || event == null || event.name == null) return;
        event.putIfAbsent("mensagem", label)
                .putIfAbsent("ticket", ticket)
                .putIfAbsent("placa", placa)
                .putIfAbsent("item_id", idPromocao)
                .putIfAbsent("cupom_id", idCupom);
        FirebaseAnalytics.getInstance(context).logEvent(event.name, event.params);
    }

    /**
     * Screen view: {@code fbScreen} is the Firebase screen name ({@code gaScreen} is used when it
     * is missing), with the ticket and plate shown on it.
     */
    public static void trackScreen(Context context, String gaScreen, String fbScreen, String ticket, String placa) {
        if (context == null) return;
        String screen = fbScreen != null ? fbScreen : gaScreen;
        if (screen == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, AnalyticsTracker.sanitize(screen));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, context.getClass().getSimpleName());
        if (ticket != null) params.putString("ticket", AnalyticsTracker.sanitize(ticket));
        if (placa != null) params.putString("placa", AnalyticsTracker.sanitize(placa));
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /** Screen view from the GA and Firebase screen-name resources. */
    public static void trackScreen(Context context, int gaScreenRes, int fbScreenRes) {
        if (context == null) return;
        trackScreen(context, context.getString(gaScreenRes), context.getString(fbScreenRes), null, null);
    }

    /** Closes the soft keyboard of the activity's focused view before a form is sent. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
