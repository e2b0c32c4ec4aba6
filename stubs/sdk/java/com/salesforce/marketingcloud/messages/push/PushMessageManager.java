/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): keeps the push
 * token and the push on/off state, recognises Marketing Cloud pushes ("_sid" = "SFMC") and builds
 * and posts the notification of a message handed to it (NotificationCompat).
 */
package com.salesforce.marketingcloud.messages.push;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import java.util.Map;

public final class PushMessageManager {

    public static final String DEFAULT_CHANNEL_ID = "com.salesforce.marketingcloud.DEFAULT_CHANNEL";

    private static final String KEY_TOKEN = "push_token";
    private static final String KEY_ENABLED = "push_enabled";

    private final Context context;
    private final MarketingCloudConfig config;
    private final SharedPreferences prefs;

    public PushMessageManager(Context context, MarketingCloudConfig config, SharedPreferences prefs) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.prefs = prefs;
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && isMarketingCloudPush(message.getData());
    }

    private static boolean isMarketingCloudPush(Map<String, String> data) {
        return data != null && "SFMC".equals(data.get("_sid"));
    }

    public void setPushToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getPushToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void enablePush() {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disablePush() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    /**
     * Shows the notification of a Marketing Cloud push while push is on. Returns false for a push
     * that is not from Marketing Cloud.
     */
    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        if (isPushEnabled()) {
            notify(new NotificationMessage(message.getData()));
        }
        return true;
    }

    private void notify(NotificationMessage message) {
        NotificationCustomizationOptions options = config.notificationCustomizationOptions();

        String channelId = DEFAULT_CHANNEL_ID;
        if (options != null && options.channelIdProvider != null) {
            channelId = options.channelIdProvider.getNotificationChannelId(context, message);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager system = context.getSystemService(android.app.NotificationManager.class);
            if (system != null && system.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                system.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Marketing",
                        android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        PendingIntent contentIntent = null;
        if (options != null && options.launchIntentProvider != null) {
            contentIntent = options.launchIntentProvider.getNotificationPendingIntent(context, message);
        }
        // With no launch provider, a tap opens the app's launch activity. The message's open URL
        // and the config's UrlHandler are not consulted here, whereas the real SDK opens a
        // message's URL through that handler.
        if (contentIntent == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                contentIntent = PendingIntent.getActivity(context, 0, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        String title = message.title();
        if (title == null || title.isEmpty()) {
            ApplicationInfo info = context.getApplicationInfo();
            title = String.valueOf(context.getPackageManager().getApplicationLabel(info));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(options != null && options.smallIconResId != 0 ? options.smallIconResId
                        : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message.alert())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.alert()))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        String id = message.id();
        int notificationId = id != null ? id.hashCode() : (int) System.currentTimeMillis();
        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted: the message is dropped, as the real SDK does
        }
    }
}
