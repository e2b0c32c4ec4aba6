/*
 * On dialog cancel, calls cancel(true) on the activity's presenter and clears the field, so the
 * stop runs only once; a presenter that is already null is left alone.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;

public final class ExtratoWpsCancelListener implements DialogInterface.OnCancelListener
{
    public final ExtratoWPSActivity activity;

    public ExtratoWpsCancelListener(ExtratoWPSActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity.presenter != null)
        {
            activity.presenter.cancel(true);
            activity.presenter = null;
        }
    }
}
