/*
 * Dialog button handler that logs the user out through AccountStorage.logout, but only when built
 * with flag true; with false, the click does nothing here.
 */
package app.ui;

import android.content.DialogInterface;

import app.session.AccountStorage;

import br.com.ralratro.mobitsplaza.ParceirosActivity;

public final class ParceirosFlagClickListener implements DialogInterface.OnClickListener {
    public final ParceirosActivity activity;
    public final boolean flag;

    public ParceirosFlagClickListener(ParceirosActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParceirosActivity parceiros = activity;
        boolean flagFlag = flag;
        if (flagFlag) {
            AccountStorage.logout(parceiros);
        }
    }
}
