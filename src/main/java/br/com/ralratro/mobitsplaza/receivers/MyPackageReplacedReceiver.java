/*
 * Re-registers the shopping geofence on every broadcast it receives, without checking any
 * permission first.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.GeofenceManager;

public class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        new GeofenceManager().addShoppingGeofence(context);
    }
}
