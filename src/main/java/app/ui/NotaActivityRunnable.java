/*
 * Selects the tab at the activity's posicao in its tabLayout when run; posicao must be a valid tab
 * index at that time.
 */
package app.ui;

import br.com.ralratro.mobitsplaza.NotaActivity;

public final class NotaActivityRunnable implements Runnable {
    public final NotaActivity activity;

    public NotaActivityRunnable(NotaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        NotaActivity notaActivity = this.activity;
        notaActivity.tabLayout.getTabAt(notaActivity.posicao).select();
    }
}
