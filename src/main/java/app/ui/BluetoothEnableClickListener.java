/*
 * Dialog button handler that asks the system to turn on Bluetooth by launching the REQUEST_ENABLE
 * intent through DestaquesActivity's activity field.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

public final class BluetoothEnableClickListener implements DialogInterface.OnClickListener {

    public final DestaquesActivity destaquesActivity;

    public BluetoothEnableClickListener(DestaquesActivity destaquesActivity) {
        this.destaquesActivity = destaquesActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        // The reply comes back to that activity's onActivityResult with request code 3002.
        this.destaquesActivity.activity.startActivityForResult(intent, 3002);
    }
}
