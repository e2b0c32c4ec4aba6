/*
 * Whatever broadcast it receives, this receiver restarts beacon monitoring through the application
 * object, but only while beacon permissions are held. After that it always re-registers the
 * shopping geofence.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.GeofenceManager;

import app.ui.RalratroApp;

import permission.PermissionChecker;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PermissionChecker.hasBeaconPermissions(context)) {
            ((RalratroApp) context.getApplicationContext()).startBeaconMonitoring();
        }
        new GeofenceManager().addShoppingGeofence(context);
    }
}
