/*
 * Dialog button handler that opens the system application settings screen from DestaquesActivity
 * through the APPLICATION_SETTINGS intent action, whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

public final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    public final DestaquesActivity destaquesActivity;

    public AppSettingsClickListener(DestaquesActivity destaquesActivity) {
        this.destaquesActivity = destaquesActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.destaquesActivity.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
    }
}
