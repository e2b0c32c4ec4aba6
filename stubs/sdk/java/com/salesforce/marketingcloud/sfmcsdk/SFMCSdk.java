/*
 * STAND-IN for the Salesforce Marketing Cloud SDK (not served by any registry): the SFMCSdk facade.
 * It is ready once MarketingCloudSdk is initialised; tracked events are kept in memory (the
 * stand-in sends nothing).
 */
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.sfmcsdk.components.events.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SFMCSdk {

    public static final Companion Companion = new Companion();

    private static final SFMCSdk INSTANCE = new SFMCSdk();

    private final List<Event> trackedEvents = new ArrayList<>();

    private SFMCSdk() {
    }

    public synchronized void track(Event... events) {
        if (events != null) {
            trackedEvents.addAll(Arrays.asList(events));
        }
    }

    public synchronized List<Event> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    public static final class Companion {
        private Companion() {
        }

        /** Runs the listener once the Marketing Cloud SDK is initialised. */
        public void requestSdk(final SFMCSdkReadyListener listener) {
            MarketingCloudSdk.requestSdk(sdk -> listener.ready(INSTANCE));
        }

        /** Tracks the events once the SDK is ready. */
        public void track(final Event... events) {
            requestSdk(sdk -> sdk.track(events));
        }
    }
}
