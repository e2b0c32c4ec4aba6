/*
 * When the dialog is cancelled, cancels the activity's pending loader request and clears the
 * field; a null loader means nothing is pending, so nothing happens.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.HttpTask;

import br.com.ralratro.mobitsplaza.ShoppingActivity;

public final class ShoppingCancelListener implements DialogInterface.OnCancelListener {
    public final ShoppingActivity activity;

    public ShoppingCancelListener(ShoppingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HttpTask httpTask = this.activity.loader;
        if (httpTask != null) {
            httpTask.cancelRequest();
            this.activity.loader = null;
        }
    }
}
