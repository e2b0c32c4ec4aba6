/*
 * STAND-IN for the Prizor partner SDK (early-registration campaigns), which no registry serves.
 * It only keeps the session the app starts: the campaign configuration and the user data handed
 * over by the app's integrator (br.com.ralratro.mobitsplaza.integradorantecipado.Integrador).
 * It opens no partner screen and talks to no server.
 */
package com.prizor.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PrizorSdk {

    /** Prizor's own flow, or the Iris campaign flow. */
    public enum Flow { PRIZOR, IRIS }

    /** A started session: the flow, the app configuration and the user. */
    public static final class Session {
        public final Flow flow;
        public final Map<String, Object> config;
        public final Map<String, Object> user;

        Session(Flow flow, Map<String, Object> config, Map<String, Object> user) {
            this.flow = flow;
            this.config = Collections.unmodifiableMap(new HashMap<>(config));
            this.user = Collections.unmodifiableMap(new HashMap<>(user));
        }
    }

    private static Session lastSession;

    private PrizorSdk() {
    }

    /**
     * Starts a session. The configuration needs "appId" and "secret" (and "campaignId" for IRIS);
     * the user needs "name" and "documentNumber".
     */
    public static synchronized Session start(Context context, Flow flow, Map<String, Object> config,
                                             Map<String, Object> user) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        require(config, "appId");
        require(config, "secret");
        if (flow == Flow.IRIS) {
            require(config, "campaignId");
        }
        if (user == null) {
            throw new IllegalArgumentException("user");
        }
        require(user, "name");
        require(user, "documentNumber");
        lastSession = new Session(flow, config, user);
        return lastSession;
    }

    public static synchronized Session getLastSession() {
        return lastSession;
    }

    private static void require(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value == null || value.toString().isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
    }
}
