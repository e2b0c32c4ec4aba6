package push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaFirebaseMessagingService;
import stubs.host.AppDriver;

/** What the push tests share: a push as FCM hands it over, and the notifications it left. */
final class PushTestSupport {

    private PushTestSupport() {
    }

    /**
     * Each test is a fresh start of the app's process: the process-wide singletons the app keeps
     * (WorkManager, its database helper, the marketing SDK) start anew, and the process carries
     * the package's name, as on a phone (WorkManager runs work only in the default process).
     */
    static void newProcess() throws Exception {
        reset(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        reset(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        reset(app.database.DatabaseHelper.class, "instance");
        reset(br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper.class, "instance");
        reset(com.salesforce.marketingcloud.MarketingCloudSdk.class, "instance");
        // the start's token fetch (no Google Play services on this host: it fails and clears the
        // saved token) is over before a test keeps its own token
        com.google.android.gms.tasks.Task<String> start = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken();
        AppDriver.waitFor(start::isComplete, 20_000);
        AppDriver.waitFor(() -> true, 0);
        app().getApplicationInfo().processName = app().getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app().getPackageName());
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A signed-in client, as sign-in leaves it: the session cookie and the client's data. */
    static void signIn(org.json.JSONObject cliente) {
        app().getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit()
                .putString("cookie_conta_shopping", "_mall_session=0123abcd").commit();
        new app.model.Cliente(cliente).save(app());
    }

    /** The first notification whose text is the given one, waiting for it. */
    static Notification waitForNotification(String text, long millis) {
        Notification[] found = new Notification[1];
        AppDriver.waitFor(() -> {
            for (Notification n : notifications()) {
                if (text.equals(text(n))) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        }, millis);
        return found[0];
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's messaging service, created as Android creates it. */
    static RalratroPlazaFirebaseMessagingService service() {
        return Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class);
    }

    /** A data message with the given key/value pairs. */
    static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Waits (running the main looper and background work) for the n-th notification. */
    static Notification waitForNotification(int count, long millis) {
        AppDriver.waitFor(() -> notifications().size() >= count, millis);
        List<Notification> all = notifications();
        return all.size() >= count ? all.get(count - 1) : null;
    }

    /** The intents the notification's tap starts, in back-stack order. */
    static Intent[] stack(Notification notification) {
        PendingIntent pending = notification.contentIntent;
        List<Intent> saved = java.util.Arrays.asList(shadowOf(pending).getSavedIntents());
        return saved.toArray(new Intent[0]);
    }

    static String text(Notification notification) {
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }

    static String className(Intent intent) {
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
