/*
 * Dialog button listener that does nothing; the dialog still closes through its default button
 * handling.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    public NoOpDialogClickListener() { }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
