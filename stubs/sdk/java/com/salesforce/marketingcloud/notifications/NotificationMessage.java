/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): the message of a
 * Marketing Cloud push, read from the push's data ("_m" id, "title", "alert", "_od" open URL).
 */
package com.salesforce.marketingcloud.notifications;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NotificationMessage {

    private final Map<String, String> payload;

    public NotificationMessage(Map<String, String> payload) {
        this.payload = Collections.unmodifiableMap(new HashMap<>(payload));
    }

    public String id() { return payload.get("_m"); }
    public String title() { return payload.get("title"); }
    public String alert() { return payload.get("alert"); }
    public String url() { return payload.get("_od"); }
}
