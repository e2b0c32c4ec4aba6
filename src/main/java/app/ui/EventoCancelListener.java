/*
 * Cancelling a dialog on the event screen stops the activity's pending request for the event.
 */
package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EventoActivity;

public final class EventoCancelListener implements DialogInterface.OnCancelListener {
    public final EventoActivity activity;

    public EventoCancelListener(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        EventoActivity activity = this.activity;
        // This runs only while a request is held, and nulling the field keeps a second cancel from
        // touching the same request again.
        if (activity.conexaoObterEvento != null) {
            activity.conexaoObterEvento.cancelRequest();
            activity.conexaoObterEvento = null;
        }
    }
}
