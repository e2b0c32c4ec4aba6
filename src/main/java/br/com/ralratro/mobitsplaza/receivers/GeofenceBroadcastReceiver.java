/*
 * Turns a geofencing event intent into background work. It reads the error code and the
 * transition, packs them with an error flag into WorkManager input data, and enqueues a one-time
 * GeofenceWorker that does the slow part after onReceive has returned.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;

import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.GeofencingEvent;

import java.util.Collections;
import java.util.HashMap;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // When no event can be read from the intent, the receiver only logs it and enqueues no
        // work.
        if (geofencingEvent == null) {
            Log.e("geofence", "geofencingEvent esta null");
            return;
        }
        int errorCode = geofencingEvent.getErrorCode();
        int transition = geofencingEvent.getGeofenceTransition();
        // Any code other than -1 sets the flag. GeofenceWorker reads these three keys by the same
        // names, so renaming one here breaks it there.
        boolean hasError = errorCode != -1;
        HashMap hashMap = new HashMap();
        hashMap.put("geofencing_event_error_code", Integer.valueOf(errorCode));
        hashMap.put("geofencing_event_transition", Integer.valueOf(transition));
        hashMap.put("geofencing_event_has_error", Boolean.valueOf(hasError));
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
        Data data = new Data(hashMap);
        data.toByteArray();
        builder.setInputData(data);
        OneTimeWorkRequest workRequest = builder.build();
        WorkManager workManager = WorkManager.getInstance(context);
        // Each event becomes its own one-time request. Nothing is deduplicated, so two quick
        // events run two workers.
        workManager.enqueue(Collections.singletonList(workRequest));
    }
}
