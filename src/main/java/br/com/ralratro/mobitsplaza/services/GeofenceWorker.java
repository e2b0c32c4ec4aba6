/*
 * Runs in WorkManager after a geofencing event and, on entering the area, turns that event into a
 * proximity notification. doWork reads the packed error flag, error code and transition, and
 * re-registers the geofence for one error code. On an enter transition it starts beacon monitoring
 * or asks the user to turn Bluetooth on, then sends an AlertRequest with this worker as its
 * listener. The success callback chooses a notification from the returned Alert: an update prompt,
 * a store, promotion, coupon or event screen over a back stack of list screens, or a plain
 * highlights notice. The context field is set in doWork and the channels field in the success
 * callback, and both must be set before showNotification runs.
 */
package br.com.ralratro.mobitsplaza.services;

import android.os.Parcelable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.network.AlertRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;

import app.session.AccountStorage;
import app.session.GeofenceManager;
import app.session.IntentLauncher;

import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import integration.CartaoIntentFactory;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.Alert;
import app.model.Cupom;
import app.model.Evento;
import app.model.Loja;
import app.model.Promocao;

import analytics.AnalyticsTracker;

import androidx.core.app.NotificationCompat;

import permission.PermissionChecker;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceWorker extends Worker implements ConnectionListener {
    /**
     * Shared by all workers in the process and bumped once per alert. The new value serves as the
     * PendingIntent request code and, in showNotification, as the notification id, so one alert
     * does not replace the notification or pending intent of an earlier one. It starts at 0 and is
     * not stored, so it restarts with the process.
     */
    public static int notificationCounter;
    /**
     * Set from the application context at the start of doWork. The callbacks and showNotification
     * read it, so they depend on doWork having run first.
     */
    public Context context;
    /**
     * Notification channels to register before posting. It is filled only in
     * conexaoRetornouComSucesso, and showNotification passes it to createNotificationChannels.
     */
    public ArrayList channels;

    /**
     * Makes an image path absolute. Null or empty gives null, and anything starting with "http"
     * (so also "https") is kept as it is. Any other path is appended to the base URL, so
     * "img/x.png" becomes the base URL followed by "img/x.png".
     */
    public static String absoluteUrl(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        if (!str.startsWith("http")) {
            str = RalratroApp.getBaseUrl().concat(str);
        }
        return str;
    }

    public GeofenceWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * Handles the alert returned by AlertRequest, and a null result shows nothing. Otherwise an
     * available update takes priority over the alert type. After that, tipo is matched, ignoring
     * case, against loja, promo, cupom and evento; any other tipo shows nothing, and a null tipo
     * gives a plain highlights notification.
     */
    @Override
    public final void conexaoRetornouComSucesso(HttpTask httpTask) {
        Alert alert = (Alert) httpTask.getResult();
        if (alert != null) {
            this.channels = new ArrayList();
            // One general channel built from string resources. It is registered again each time a
            // notification is posted, just before notify.
            NotificationChannel notificationChannel = new NotificationChannel(this.context.getString(R.string.id_channel_geral), this.context.getString(R.string.label_channel_geral), 3);
            this.channels.add(notificationChannel);
            String versao = alert.versao;
            // Used only as the array index in the store branch, where it is still 0.
            int i = 0;
            // IntentLauncher decides from the alert's version whether an update prompt replaces
            // the regular content.
            if (IntentLauncher.isUpdateAvailable(versao)) {
                // Opens the update URL. It is the last intent in the stack, so it is the screen
                // the user sees, with the splash screen under it.
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(alert.urlAtualizacao));
                Context stackContext = this.context;
                ArrayList stack = new ArrayList();
                Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                splashIntent.putExtra("veioDePush", true);
                splashIntent.putExtra("textoNotificacao", alert.mensagemAtualizacao);
                stack.add(splashIntent);
                stack.add(viewIntent);
                // Increments the shared counter before the PendingIntent is built, so this alert
                // gets request code and notification id equal to the old value plus one.
                int requestCode = notificationCounter + 1;
                notificationCounter = requestCode;
                if (!stack.isEmpty()) {
                    Intent[] intents = (Intent[]) stack.toArray(new Intent[stack.size()]);
                    // Only the root intent gets the task flags, and they go on a copy so the list
                    // element itself is not changed. The later intents open on top of it in array
                    // order.
                    intents[0] = new Intent(intents[0]).addFlags(268484608);
                    // Posted right away without an image. The channels were set at the top of this
                    // method, which showNotification needs.
                    showNotification(PendingIntent.getActivities(stackContext, requestCode, intents, 201326592, null), alert.mensagemAtualizacao, null, this.context.getString(R.string.id_channel_geral));
                    return;
                }
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            } else if (alert.tipo != null) {
                if (alert.tipo.equalsIgnoreCase("loja")) {
                    Bundle bundle = new Bundle();
                    // Two ver_item events are logged under the proximity category, one named by
                    // the alert message and one by the store name.
                    bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                    bundle.putString("item_nome", AnalyticsTracker.sanitize(alert.mensagem));
                    FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", bundle);
                    // The payload is cast according to tipo, so a loja alert must carry a Loja or
                    // this cast fails.
                    Loja loja = (Loja) alert.objeto;
                    Bundle lojaBundle = new Bundle();
                    lojaBundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                    lojaBundle.putString("item_nome", AnalyticsTracker.sanitize(loja.nome));
                    FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", lojaBundle);
                    // Each target class is the class of the object that sdkManager.resolve returns
                    // for the given activity class, not the given class itself.
                    Class lojaClass = RalratroApp.sdkManager.resolve(LojaActivity.class).getClass();
                    Intent lojaIntent = new Intent(getApplicationContext(), lojaClass);
                    lojaIntent.putExtra("loja", (Parcelable) loja);
                    // The area goes to the store screen and, below, to the list screen as well.
                    lojaIntent.putExtra("area", loja.area);
                    Context stackContext = this.context;
                    ArrayList stack = new ArrayList();
                    Intent destaquesIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
                    Intent listaIntent;
                    // Food stores get the food list under them and other stores get the general
                    // list, so Back from the store leads to the matching list.
                    if (loja.alimentacao) {
                        listaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
                    } else {
                        listaIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
                    }
                    listaIntent.putExtra("area", loja.area);
                    stack.add(destaquesIntent);
                    stack.add(listaIntent);
                    // Order: highlights at the bottom, then the list, then the store on top.
                    stack.add(lojaIntent);
                    int requestCode = notificationCounter + 1;
                    notificationCounter = requestCode;
                    if (!stack.isEmpty()) {
                        Intent[] intents = (Intent[]) stack.toArray(new Intent[stack.size()]);
                        // i is still 0 here, so this flags the root intent, as in the other
                        // branches.
                        intents[i] = new Intent(intents[0]).addFlags(268484608);
                        showNotification(PendingIntent.getActivities(stackContext, requestCode, intents, 201326592, null), alert.mensagem, null, this.context.getString(R.string.id_channel_geral));
                        return;
                    }
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                } else if (alert.tipo.equalsIgnoreCase("promo")) {
                    // Stays empty unless the stored client data has a non-null cpf.
                    String cpf = "";
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                    bundle.putString("item_nome", AnalyticsTracker.sanitize(((Promocao) alert.objeto).titulo));
                    FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", bundle);
                    Promocao promocao = (Promocao) alert.objeto;
                    Intent cartaoIntent = null;
                    Class promocaoClass;
                    // A promotion that requires a card may open the flow built by
                    // CartaoIntentFactory instead of the promotion screen.
                    if (promocao.exigeCartao) {
                        try {
                            SharedPreferences sharedPreferences = this.context.getSharedPreferences("cliente", 0);
                            JSONObject cliente;
                            try {
                                // A missing entry defaults to "", which JSONObject rejects. With
                                // no stored client, this therefore falls back to an empty object
                                // and no cpf.
                                cliente = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
                            } catch (JSONException e) {
                                cliente = new JSONObject();
                            }
                            String accountCookie = AccountStorage.getAccountCookie(this.context);
                            try {
                                if (!cliente.isNull("cpf")) {
                                    cpf = cliente.getString("cpf");
                                }
                            } catch (JSONException e) {
                                // the cpf stays empty
                            }
                            cartaoIntent = CartaoIntentFactory.criarIntent(this.context, promocao.id, promocao.exigeCartao, accountCookie, cpf);
                            // The factory's intent is kept only if some activity resolves it, and
                            // that activity's class is then loaded by name. No intent, no match or
                            // a class that cannot be loaded each fall back to the promotion screen
                            // and clear cartaoIntent.
                            if (cartaoIntent != null && cartaoIntent.resolveActivityInfo(this.context.getPackageManager(), 1) != null) {
                                promocaoClass = Class.forName(cartaoIntent.resolveActivityInfo(this.context.getPackageManager(), 1).name);
                            } else {
                                promocaoClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
                                cartaoIntent = null;
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            promocaoClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
                            cartaoIntent = null;
                        }
                    } else {
                        promocaoClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
                    }
                    Intent intent;
                    // The promotion is attached only for the app's own screen. A card intent is
                    // used exactly as the factory built it.
                    if (cartaoIntent == null) {
                        intent = new Intent(getApplicationContext(), promocaoClass);
                        intent.putExtra("promocao", (Parcelable) (Promocao) alert.objeto);
                    } else {
                        intent = cartaoIntent;
                    }
                    Context stackContext = this.context;
                    ArrayList stack = new ArrayList();
                    // Promotion stack: highlights, then the promotions list, then the chosen
                    // screen on top.
                    stack.add(new Intent(this.context, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
                    stack.add(new Intent(this.context, RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass()));
                    stack.add(intent);
                    int requestCode = notificationCounter + 1;
                    notificationCounter = requestCode;
                    if (!stack.isEmpty()) {
                        Intent[] intents = (Intent[]) stack.toArray(new Intent[stack.size()]);
                        intents[0] = new Intent(intents[0]).addFlags(268484608);
                        PendingIntent activities = PendingIntent.getActivities(stackContext, requestCode, intents, 201326592, null);
                        String title = alert.mensagem;
                        // The image path is made absolute before download. A null or empty path
                        // leaves no URL, so the download fails and the notification posts without
                        // a picture.
                        String imageUrl = absoluteUrl(((Promocao) alert.objeto).imagem);
                        String channelId = this.context.getString(R.string.id_channel_geral);
                        // Posting moves to NotificationTask, which downloads the image in the
                        // background and then calls showNotification. All inputs go in through
                        // fields first, which is why execute gets an empty array.
                        NotificationTask notificationTask = new NotificationTask();
                        notificationTask.pendingIntent = activities;
                        notificationTask.title = title;
                        notificationTask.imageUrl = imageUrl;
                        notificationTask.channelId = channelId;
                        notificationTask.execute(new String[0]);
                        return;
                    }
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                } else if (alert.tipo.equalsIgnoreCase("cupom")) {
                    // Loyalty coupons need the loyalty program and its coupons; other coupons need coupons enabled
                    if ((((Cupom) alert.objeto).funcionamento != null && ((Cupom) alert.objeto).funcionamento.equals("fidelidade")) || !RalratroApp.isCouponEnabled()) {
                        // Example: a "padrao" coupon while coupons are disabled returns here. A
                        // "fidelidade" coupon passes only when both the loyalty program and
                        // loyalty coupons are on, whatever the general coupon setting.
                        if (((Cupom) alert.objeto).funcionamento == null || !((Cupom) alert.objeto).funcionamento.equals("fidelidade") || !RalratroApp.hasLoyaltyProgram() || !RalratroApp.isCouponLoyaltyEnabled()) {
                            return;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                    bundle.putString("item_nome", AnalyticsTracker.sanitize(((Cupom) alert.objeto).titulo));
                    FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", bundle);
                    Class cupomClass = RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass();
                    Intent cupomIntent = new Intent(getApplicationContext(), cupomClass);
                    cupomIntent.putExtra("cupom", (Parcelable) (Cupom) alert.objeto);
                    cupomIntent.putExtra("veioDePush", true);
                    Context stackContext = this.context;
                    ArrayList stack = new ArrayList();
                    stack.add(new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
                    // Only "padrao" coupons get the coupon list between highlights and the coupon.
                    // Any other coupon opens with the highlights screen alone under it.
                    if (((Cupom) alert.objeto).funcionamento != null && ((Cupom) alert.objeto).funcionamento.equals("padrao")) {
                        stack.add(new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass()));
                    }
                    stack.add(cupomIntent);
                    int requestCode = notificationCounter + 1;
                    notificationCounter = requestCode;
                    if (!stack.isEmpty()) {
                        Intent[] intents = (Intent[]) stack.toArray(new Intent[stack.size()]);
                        intents[0] = new Intent(intents[0]).addFlags(268484608);
                        PendingIntent activities = PendingIntent.getActivities(stackContext, requestCode, intents, 201326592, null);
                        String title = alert.mensagem;
                        // Same image handling as for promotions: a null or empty path posts
                        // without a picture.
                        String imageUrl = absoluteUrl(((Cupom) alert.objeto).imagem);
                        String channelId = this.context.getString(R.string.id_channel_geral);
                        NotificationTask notificationTask = new NotificationTask();
                        notificationTask.pendingIntent = activities;
                        notificationTask.title = title;
                        notificationTask.imageUrl = imageUrl;
                        notificationTask.channelId = channelId;
                        notificationTask.execute(new String[0]);
                        return;
                    }
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                } else if (alert.tipo.equalsIgnoreCase("evento")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                    bundle.putString("item_nome", AnalyticsTracker.sanitize(((Evento) alert.objeto).titulo));
                    FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", bundle);
                    Class eventoClass = RalratroApp.sdkManager.resolve(EventoActivity.class).getClass();
                    Intent eventoIntent = new Intent(getApplicationContext(), eventoClass);
                    eventoIntent.putExtra("evento", (Parcelable) (Evento) alert.objeto);
                    // The event screen also gets the alert text as textoNotificacao.
                    eventoIntent.putExtra("textoNotificacao", alert.mensagem);
                    Context stackContext = this.context;
                    ArrayList stack = new ArrayList();
                    stack.add(new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass()));
                    // Event stack: highlights, then the events list, then the event on top.
                    stack.add(new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass()));
                    stack.add(eventoIntent);
                    int requestCode = notificationCounter + 1;
                    notificationCounter = requestCode;
                    if (!stack.isEmpty()) {
                        Intent[] intents = (Intent[]) stack.toArray(new Intent[stack.size()]);
                        intents[0] = new Intent(intents[0]).addFlags(268484608);
                        PendingIntent activities = PendingIntent.getActivities(stackContext, requestCode, intents, 201326592, null);
                        String title = alert.mensagem;
                        String imageUrl = absoluteUrl(((Evento) alert.objeto).imagem);
                        String channelId = this.context.getString(R.string.id_channel_geral);
                        NotificationTask notificationTask = new NotificationTask();
                        notificationTask.pendingIntent = activities;
                        notificationTask.title = title;
                        notificationTask.imageUrl = imageUrl;
                        notificationTask.channelId = channelId;
                        notificationTask.execute(new String[0]);
                        return;
                    }
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
            } else {
                // With no type, a single highlights screen opens with the message. The
                // notification is built inline rather than through showNotification, so it never
                // carries an image.
                String channelId = this.context.getString(R.string.id_channel_geral);
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsTracker.sanitize(alert.mensagem));
                FirebaseAnalytics.getInstance(this.context).logEvent("ver_item", bundle);
                Intent destaquesIntent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
                destaquesIntent.putExtra("veioDePush", true);
                destaquesIntent.putExtra("textoNotificacao", alert.mensagem);
                // The flags are set on the intent itself, since there is no stack to copy.
                destaquesIntent.setFlags(603979776);
                // The pre-increment gives the request code, and that same new counter value is the
                // notification id passed to notify below.
                PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), ++notificationCounter, destaquesIntent, 335544320);
                NotificationCompat.Builder builder = createNotificationBuilder(channelId);
                builder.setContentText(alert.mensagem);
                builder.setContentIntent(activity);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(alert.mensagem);
                builder.setStyle(bigTextStyle);
                NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
                notificationManager.createNotificationChannels(this.channels);
                notificationManager.notify(notificationCounter, builder.build());
            }
        }
    }

    /** Downloads the notification image in the background, then shows the notification. */
    public final class NotificationTask extends AsyncTask {
        /**
         * Result of the download, left null when it failed. onPostExecute reads it.
         */
        public Bitmap bitmap;
        /**
         * This field and the three below it are set by the caller before execute and read after
         * the download.
         */
        public String channelId;
        public String imageUrl;
        public PendingIntent pendingIntent;
        public String title;

        /**
         * Runs after doInBackground and always posts, so a failed download still shows the text
         * notification. The incoming object is always null because doInBackground returns null.
         */
        @Override
        public final void onPostExecute(Object obj) {
            String str = (String) obj;
            GeofenceWorker.this.showNotification(this.pendingIntent, this.title, this.bitmap, this.channelId);
            super.onPostExecute(str);
        }

        /**
         * Fetches imageUrl and decodes it into a bitmap, and try-with-resources closes the stream.
         * Any exception, including one from a null or malformed URL, leaves bitmap null.
         */
        @Override
        public final Object doInBackground(Object[] objArr) {
            try {
                try (InputStream inputStream = (InputStream) new URL(this.imageUrl).getContent()) {
                    this.bitmap = BitmapFactory.decodeStream(inputStream);
                }
                return null;
            } catch (Exception e) {
                this.bitmap = null;
                return null;
            }
        }
    }

    /**
     * Shows the text both as the expanded big text and, when a picture exists, as the picture's
     * summary; the picture style replaces the text style. It relies on context and channels
     * already being set, and uses the counter's current value as the id, so the caller must have
     * incremented it for this alert.
     */
    public final void showNotification(PendingIntent pendingIntent, String text, Bitmap bitmap, String channelId) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
        notificationManager.createNotificationChannels(this.channels);
        NotificationCompat.Builder builder = createNotificationBuilder(channelId);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);
        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setSummaryText(text);
            builder.setStyle(bigPictureStyle);
        }
        notificationManager.notify(notificationCounter, builder.build());
    }

    /**
     * Base for the alert notifications: app name as title, a small icon, auto-cancel so a tap
     * dismisses it, and the default sound, vibration and lights. The Bluetooth reminder in doWork
     * builds its own builder without setDefaults.
     */
    public final NotificationCompat.Builder createNotificationBuilder(String channelId) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, channelId);
        notificationBuilder.setSmallIcon(br.com.ralratro.mobitsplaza.integradoreasypromo.R.drawable.ico_notification);
        notificationBuilder.setContentTitle(this.context.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        return notificationBuilder;
    }

    /**
     * On a failed request no notification is posted; only an analytics event is logged that marks
     * the proximity flow as finished.
     */
    @Override
    public final void conexaoRetornouComErro(HttpTask httpTask) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
        FirebaseAnalytics.getInstance(this.context).logEvent("aproximacao_shopping_concluido", bundle);
    }

    /**
     * Always returns success, so WorkManager does not retry the event. Missing input keys default
     * to an error flag of true, an error code of 0 and a transition of 0, so empty input logs an
     * unknown error and does nothing else.
     */
    @Override
    public final ListenableWorker.Result.Success doWork() {
        // Must come first, since every callback and notification path reads context.
        this.context = RalratroApp.appContext;
        String gcmToken = RalratroApp.getGcmToken(getApplicationContext());
        Object hasErrorValue = getInputData().getKeyValueMap().get("geofencing_event_has_error");
        boolean hasError = hasErrorValue instanceof Boolean ? ((Boolean) hasErrorValue).booleanValue() : true;
        Object errorCodeValue = getInputData().getKeyValueMap().get("geofencing_event_error_code");
        int errorCode = errorCodeValue instanceof Integer ? ((Integer) errorCodeValue).intValue() : 0;
        if (hasError) {
            StringBuilder sb = new StringBuilder("Erro ai iniciar serviço");
            sb.append(errorCode);
            Log.e("geofence", sb.toString());
            String errorName;
            // Maps the code to a name for the log: 1000, 1001 and 1002 have names, and every other
            // code becomes UNKNOWN_GEOFENCE_ERROR.
            if (errorCode != 1000) {
                errorName = errorCode != 1001 ? errorCode != 1002 ? "UNKNOWN_GEOFENCE_ERROR" : "GEOFENCE_TOO_MANY_PENDING_INTENTS" : "GEOFENCE_TOO_MANY_GEOFENCES";
            } else {
                errorName = "GEOFENCE_NOT_AVAILABLE";
            }
            Log.e("geofence", errorName);
            // Only 1000 re-registers the geofence; other errors are just logged. Either way,
            // processing continues to the transition check.
            if (errorCode == 1000) {
                Log.e("geofence", "vai registrar o Geofence novamente");
                new GeofenceManager().addShoppingGeofence(this.context);
            }
        }
        Object transitionValue = getInputData().getKeyValueMap().get("geofencing_event_transition");
        // 1 is the enter transition
        if ((transitionValue instanceof Integer ? ((Integer) transitionValue).intValue() : 0) == 1) {
            // Beacon handling needs both permission checks. Without them, the alert request below
            // is still sent.
            if (PermissionChecker.hasBluetoothPermission(getApplicationContext()) && PermissionChecker.hasBeaconPermissions(this.context)) {
                // With Bluetooth on, beacon monitoring starts; otherwise the user gets a reminder
                // to turn it on.
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    ((RalratroApp) getApplicationContext()).startBeaconMonitoring();
                } else {
                    Context notificationContext = this.context;
                    Intent intent = new Intent(notificationContext, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
                    intent.setFlags(67108864);
                    intent.putExtra("notificacaoBluetoothFullLab", true);
                    // 9999 is both the request code and the notification id, so repeated entries
                    // replace one reminder instead of stacking up.
                    PendingIntent activity = PendingIntent.getActivity(notificationContext, 9999, intent, 335544320);
                    NotificationManager notificationManager = (NotificationManager) notificationContext.getSystemService("notification");
                    // The channel is created here directly, because channels is only filled later,
                    // in the success callback.
                    NotificationChannel notificationChannel = new NotificationChannel(notificationContext.getString(R.string.id_channel_geral), notificationContext.getString(R.string.label_channel_geral), 3);
                    notificationManager.createNotificationChannel(notificationChannel);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationContext, notificationContext.getString(R.string.id_channel_geral));
                    notificationBuilder.setSmallIcon(br.com.ralratro.mobitsplaza.integradoreasypromo.R.drawable.ico_notification);
                    notificationBuilder.setContentTitle(notificationContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentText(notificationContext.getString(R.string.fulllab_mensagem_notificacao_bluetooth));
                    notificationBuilder.setContentIntent(activity);
                    notificationManager.notify(9999, notificationBuilder.build());
                }
            }
            Log.i("geofence", "chegou no shopping");
            Bundle bundle = new Bundle();
            bundle.putString("categoria", AnalyticsTracker.sanitize(this.context.getString(R.string.ga_proximidade)));
            FirebaseAnalytics.getInstance(this.context).logEvent("aproximacao_shopping_iniciado", bundle);
            // Sent on every enter, with the cookie read at this moment. This worker is passed as
            // the listener, so the result arrives in conexaoRetornouComSucesso or
            // conexaoRetornouComErro.
            String accountCookie = AccountStorage.getAccountCookie(this.context);
            AlertRequest alertRequest = new AlertRequest(this, gcmToken, accountCookie);
            alertRequest.start();
        }
        return new ListenableWorker.Result.Success();
    }
}
