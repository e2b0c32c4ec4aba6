/*
 * Runnable that focuses DestaquesActivity's searchView and then opens the soft keyboard for it.
 * Focus comes first because showSoftInput acts on the view that holds focus.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

public final class FocusSearchRunnable implements Runnable {

    public final DestaquesActivity destaquesActivity;

    public FocusSearchRunnable(DestaquesActivity destaquesActivity) {
        this.destaquesActivity = destaquesActivity;
    }

    @Override
    public final void run() {
        this.destaquesActivity.searchView.requestFocus();
        ((InputMethodManager) this.destaquesActivity.getSystemService("input_method")).showSoftInput(this.destaquesActivity.searchView, 0);
    }
}
