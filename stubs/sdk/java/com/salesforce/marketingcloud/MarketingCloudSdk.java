/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which no
 * registry serves. Only the members the app calls: init with a config, isReady, getInstance,
 * requestSdk, the push manager (token, on/off, building the notification of a message handed to
 * it) and the registration manager (contact key). It talks to no server.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.List;

public final class MarketingCloudSdk {

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> pending = new ArrayList<>();

    private final PushMessageManager pushMessageManager;
    private final RegistrationManager registrationManager;

    private MarketingCloudSdk(MarketingCloudConfig config) {
        SharedPreferences prefs = config.context().getSharedPreferences(
                "sfmc_standin_" + config.applicationId(), Context.MODE_PRIVATE);
        this.pushMessageManager = new PushMessageManager(config.context(), config, prefs);
        this.registrationManager = new RegistrationManager(prefs);
    }

    /**
     * Keeps the configuration and reports SUCCESS; listeners waiting in requestSdk then run.
     * A second init keeps the first configuration, as the real SDK does while initialised.
     */
    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        InitializationStatus status;
        List<WhenReadyListener> toRun = new ArrayList<>();
        synchronized (MarketingCloudSdk.class) {
            try {
                if (instance == null) {
                    instance = new MarketingCloudSdk(config);
                }
                status = new InitializationStatus(InitializationStatus.Status.SUCCESS, null);
                toRun.addAll(pending);
                pending.clear();
            } catch (RuntimeException e) {
                status = new InitializationStatus(InitializationStatus.Status.FAILED, e);
            }
        }
        if (listener != null) {
            listener.complete(status);
        }
        for (WhenReadyListener l : toRun) {
            l.ready(instance);
        }
    }

    /** Runs the listener now when the SDK is initialised, otherwise once init completes. */
    public static void requestSdk(WhenReadyListener listener) {
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null) {
                pending.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    public static synchronized boolean isReady() {
        return instance != null;
    }

    /** The initialised SDK, or null before init. */
    public static synchronized MarketingCloudSdk getInstance() {
        return instance;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }
}
