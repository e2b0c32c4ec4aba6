/*
 * Turns a campaigns reply into notifications. conexaoRetornouComSucesso takes the reply's "result"
 * array and passes each JSON object in it to showCampaign, which builds the intent, its
 * PendingIntent and the notification. The context given to the constructor supplies the strings,
 * the intents and the notification manager. A failed request is only logged with its error code.
 */
package app.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.campaign.CampaignListener;
import app.logging.Logger;
import app.ui.RalratroApp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the context the beacon ranging works with (its preferences) and shows the campaigns the
 * campaigns service answers for a beacon in range, one notification each. A campaign with a url
 * opens it in the app; one without opens the home screen with its text.
 */
public final class BeaconStore implements CampaignListener {
    public Context context;

    public BeaconStore(Context context) {
        this.context = context;
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask resp) {
        // The result is cast to a JSONObject. When "result" is missing or is not an array, no
        // notification is shown.
        JSONObject reply = (JSONObject) resp.getResult();
        JSONArray campanhas = reply.optJSONArray("result");
        if (campanhas == null) return;

        for (int i = 0; i < campanhas.length(); i++) {
            JSONObject campanha = campanhas.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and the rest are still shown.
            if (campanha != null) showCampaign(campanha);
        }
    }

    @Override
    public void conexaoRetornouComErro(HttpTask resp) {
        Logger.logError("Beacon campaign request failed (" + resp.error.getCode() + ")", resp.error);
    }

    public final void showCampaign(JSONObject campanha) {
        // isNull covers both a missing key and a JSON null, and each gives empty text.
        String titulo = campanha.isNull("title") ? "" : campanha.optString("title");
        String mensagem = campanha.isNull("message") ? "" : campanha.optString("message");
        String url = campanha.isNull("url") ? "" : campanha.optString("url");
        // An empty or missing title falls back to the app name, so the notification never has a
        // blank title.
        if (TextUtils.isEmpty(titulo))
            titulo = context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name);

        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            // The target class is the class of the object sdkManager.resolve returns, not
            // ExibirSiteActivity itself.
            intent = new Intent(context, RalratroApp.sdkManager.resolve(ExibirSiteActivity.class).getClass());
            intent.putExtra("url", url);
            intent.putExtra("titulo", titulo);
        } else {
            intent = new Intent(context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
            // CLEAR_TOP with SINGLE_TOP brings back a home screen already in the stack instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The campaign id is used when present; otherwise a hash of the three texts is used. For
        // example, {"id":7} gives notification 7 and request code 7. Two id-less campaigns with
        // identical texts share one id, so the second replaces the first, and UPDATE_CURRENT
        // refreshes its extras.
        int id = campanha.optInt("id", (titulo + mensagem + url).hashCode());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String canalId = context.getString(R.string.id_channel_geral);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating one with an existing id does
        // not duplicate it, so doing this for every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(canalId,
                    context.getString(R.string.label_channel_geral), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, canalId);
        builder.setSmallIcon(R.drawable.ico_notification);
        builder.setContentTitle(titulo);
        builder.setContentText(mensagem);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem));
        builder.setContentIntent(pendingIntent);
        // The notification is removed when tapped. DEFAULT_ALL asks for the default sound,
        // vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Notifying again with the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }
}
