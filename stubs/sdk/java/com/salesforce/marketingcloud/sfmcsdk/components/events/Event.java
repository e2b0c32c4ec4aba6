/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): a named event with
 * its attributes.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Event {

    private final String name;
    private final Map<String, Object> attributes;

    public Event(String name, Map<String, Object> attributes) {
        this.name = name;
        this.attributes = attributes == null ? Collections.<String, Object>emptyMap() : new HashMap<>(attributes);
    }

    public String name() { return name; }

    public Map<String, Object> attributes() { return Collections.unmodifiableMap(attributes); }
}
