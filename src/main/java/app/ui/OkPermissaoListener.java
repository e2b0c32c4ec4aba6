package app.ui;

import android.content.DialogInterface;

/**
 * OK of the home screen's location-permission notice: it only closes the notice; the other button
 * opens the app settings.
 */
public final class OkPermissaoListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
