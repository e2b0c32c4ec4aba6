package app.session;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Callback utilizada como resposta do registro da geofence.
 *
 */
public final class GeofenceCallback implements OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void result) {
        // geofence registrada
    }
}
