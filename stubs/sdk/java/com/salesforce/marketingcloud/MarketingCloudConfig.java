/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which no
 * registry serves. Only the members the app calls. It keeps the configuration it is built with.
 */
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

public final class MarketingCloudConfig {

    private final Builder values;
    private final Context context;

    private MarketingCloudConfig(Builder values, Context context) {
        this.values = values;
        this.context = context.getApplicationContext();
    }

    public static Builder builder() {
        return new Builder();
    }

    public String applicationId() { return values.applicationId; }
    public NotificationCustomizationOptions notificationCustomizationOptions() { return values.notificationOptions; }
    Context context() { return context; }

    /**
     * Only the application id and the notification options can be read back from the built config.
     * The access token, sender id, server URL, MID, analytics flags, delayed registration and URL
     * handler stay in the builder and are not exposed, unlike the real SDK, which acts on them.
     */
    public static final class Builder {
        String applicationId;
        String accessToken;
        String senderId;
        String serverUrl;
        String mid;
        boolean analyticsEnabled;
        boolean piAnalyticsEnabled;
        boolean delayRegistration;
        NotificationCustomizationOptions notificationOptions;
        UrlHandler urlHandler;

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }
        public Builder setAccessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder setSenderId(String senderId) { this.senderId = senderId; return this; }
        public Builder setMarketingCloudServerUrl(String url) { this.serverUrl = url; return this; }
        public Builder setMid(String mid) { this.mid = mid; return this; }
        public Builder setAnalyticsEnabled(boolean enabled) { this.analyticsEnabled = enabled; return this; }
        public Builder setPiAnalyticsEnabled(boolean enabled) { this.piAnalyticsEnabled = enabled; return this; }
        public Builder setDelayRegistrationUntilContactKeyIsSet(boolean delay) { this.delayRegistration = delay; return this; }
        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) { this.notificationOptions = options; return this; }
        public Builder setUrlHandler(UrlHandler handler) { this.urlHandler = handler; return this; }

        public MarketingCloudConfig build(Context context) {
            if (applicationId == null || accessToken == null) {
                throw new IllegalStateException("applicationId and accessToken are required");
            }
            return new MarketingCloudConfig(this, context);
        }
    }
}
