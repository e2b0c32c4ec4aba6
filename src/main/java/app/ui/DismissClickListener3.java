/*
 * Dialog button handler that only dismisses the dialog it is attached to.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
