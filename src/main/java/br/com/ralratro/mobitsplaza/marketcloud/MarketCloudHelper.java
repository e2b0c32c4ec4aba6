/*
 * Wraps the Marketing Cloud SDK in a process-wide singleton. The constructor builds the SDK
 * configuration from a Bundle of keys, starts asynchronous SDK initialization and queues
 * registration of the push token. Later operations (push toggle, contact key, token update,
 * message handling) are each queued through requestSdk, so they run once the SDK is ready and
 * callers need not wait for init. getInstance must run first, since the instance methods rely on
 * the SDK init done in the constructor. The config Bundle is read only on the first getInstance
 * call; bundles passed later are ignored.
 */
package br.com.ralratro.mobitsplaza.marketcloud;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.ralratro.mobitsplaza.SplashActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Random;

public class MarketCloudHelper {
    /**
     * Holds the single helper; it is set once inside the synchronized getInstance and never
     * cleared.
     */
    private static MarketCloudHelper instance;

    /**
     * Expects the string keys read below plus an int drawable id under "ic_notificacao". Because
     * registration is delayed until a contact key is set, the device registers only after
     * atualizarContactKey commits one.
     */
    private MarketCloudHelper(Context context, Bundle config) {
        MarketingCloudConfig cloudConfig = MarketingCloudConfig.builder()
                .setApplicationId(config.getString("mkt_cloud_app_id"))
                .setAccessToken(config.getString("mkt_cloud_access_token"))
                .setSenderId(config.getString("fcm_sender_id"))
                .setMarketingCloudServerUrl(config.getString("mkt_cloud_server_url"))
                .setMid(config.getString("mkt_cloud_mid"))
                .setAnalyticsEnabled(true)
                .setPiAnalyticsEnabled(true)
                .setDelayRegistrationUntilContactKeyIsSet(true)
                .setNotificationCustomizationOptions(NotificationCustomizationOptions.create(config.getInt("ic_notificacao"),
                        new NotificationManager.NotificationLaunchIntentProvider() {
                            @Override
                            public PendingIntent getNotificationPendingIntent(
                                    Context context, NotificationMessage notificationMessage) {
                                // Builds the tap intent for each notification. A random request
                                // code gives each notification its own PendingIntent, so
                                // FLAG_UPDATE_CURRENT does not overwrite the intent of an earlier
                                // one still shown.
                                PendingIntent pendingIntent;
                                Random random = new Random();
                                int requestCode = random.nextInt();
                                String url = notificationMessage.url();
                                // TextUtils.isEmpty treats both null and "" as no URL, so such
                                // messages fall back to launching the splash screen.
                                if (!TextUtils.isEmpty(url)) {
                                    Uri uri = Uri.parse(url);
                                    pendingIntent = PendingIntent.getActivity(context, requestCode, new Intent(Intent.ACTION_VIEW, uri),
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                } else {
                                    try {
                                        int test = SplashActivity.initialState;
                                        pendingIntent = PendingIntent.getActivity(context, requestCode,
                                                new Intent(context, Class.forName(SplashActivity.class.getName())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    } catch (ClassNotFoundException e) {
                                        // When the class lookup fails, the provider returns a null
                                        // PendingIntent.
                                        pendingIntent = null;
                                        e.printStackTrace();
                                    }
                                }

                                return pendingIntent;
                            }
                        },
                        null))
                .setUrlHandler((ctx, url, urlSource) -> PendingIntent.getActivity(ctx, new Random().nextInt(),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build(context);


        // Init completes asynchronously; this listener only inspects and logs the resulting status
        // and changes no state.
        MarketingCloudSdk.init(context, cloudConfig, status -> {
            switch (status.status()) {
                case INITIALIZING:
                    break;
                case COMPLETED_WITH_DEGRADED_FUNCTIONALITY:
                    if (status.locationsError()) {
                        GoogleApiAvailability.getInstance().getErrorString(status.playServicesStatus());
                    } else {
                        status.messagingPermissionError();
                    }
                    break;
                case SUCCESS:
                    Log.v("MyApp", "Marketing Cloud init was successful");
                    break;
                // Logs the full status together with the unrecoverable exception the SDK reports.
                case FAILED:
                    Log.e("MyApp", String.format("Marketing Cloud failed to initialize.  Status: %s", status), status.unrecoverableException());
                    break;
            }

        });

        // Registers the token captured in the config Bundle once the SDK is ready; atualizarToken
        // can replace it later.
        MarketingCloudSdk.requestSdk(sdk -> sdk.getPushMessageManager().setPushToken(config.getString("token")));
    }

    /**
     * Synchronized so that concurrent first calls build one helper and start SDK init only once.
     */
    public static synchronized MarketCloudHelper getInstance(Context context, Bundle bundle) {
        if (instance == null)
            instance = new MarketCloudHelper(context, bundle);
        return instance;
    }

    /**
     * true enables push and false disables it; the change waits in requestSdk until the SDK is
     * ready.
     */
    public void ativaPush(boolean ligar) {
        MarketingCloudSdk.requestSdk(sdk -> {
            if (ligar) {
                sdk.getPushMessageManager().enablePush();
            } else {
                sdk.getPushMessageManager().disablePush();
            }
        });
    }

    public void atualizarContactKey(final String cc) {
        // commit applies the registration edit; with delayed registration this is the step that
        // lets the device register.
        MarketingCloudSdk.requestSdk(sdk -> sdk.getRegistrationManager().edit().setContactKey(cc).commit());
    }

    public void atualizarToken(final String token) {
        MarketingCloudSdk.requestSdk(sdk -> sdk.getPushMessageManager().setPushToken(token));

    }

    public String getContactKey() {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. Once the SDK is ready the key is read directly; otherwise the method returns
        // whatever is in k[0] when requestSdk returns.
        final String k[] = {""};
        if (MarketingCloudSdk.isReady()) {
            k[0] = MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey();
        } else {
            MarketingCloudSdk.requestSdk(sdk -> k[0] = sdk.getRegistrationManager().getContactKey());
        }
        return k[0];
    }

    public void handleMessage(final RemoteMessage message) {
        // The message is handed to the SDK only after it is ready, so early messages are queued
        // rather than dropped here.
        MarketingCloudSdk.requestSdk(sdk -> sdk.getPushMessageManager().handleMessage(message));
    }

    public boolean isMarketingCloudPush(final RemoteMessage message) {
        // A static SDK check on the message itself; it uses no instance state and does not wait
        // for SDK readiness.
        return PushMessageManager.isMarketingCloudPush(message);

    }

}
