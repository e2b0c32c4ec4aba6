/*
 * Dialog button handler that does nothing, so a click has no effect beyond what the dialog does by
 * itself.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
