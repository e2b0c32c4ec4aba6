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
