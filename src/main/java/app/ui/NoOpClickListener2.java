/*
 * Dialog button handler with an empty body, so any effect of the click comes from the dialog
 * itself.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
