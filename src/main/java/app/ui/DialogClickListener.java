package app.ui;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import app.network.ConnectionListener;
import app.session.AccountStorage;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    // Selects which screen's dialog this listener serves
    public final int mode;
    public final ConnectionListener target;
    public final boolean closeOnSuccess;

    public DialogClickListener(ConnectionListener target, boolean closeOnSuccess, int mode) {
        this.mode = mode;
        this.target = target;
        this.closeOnSuccess = closeOnSuccess;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Mode 0 requires target to be an ExcluirContaActivity. Any other mode requires an
        // IntegradorCadastroAntecipado, and a mismatch throws ClassCastException.
        switch (this.mode){
            case 0:
                final ExcluirContaActivity activity = ((ExcluirContaActivity) this.target);
                boolean closeOnSuccess = this.closeOnSuccess;
                // When closeOnSuccess is false, mode 0 does nothing.
                if (closeOnSuccess) {
                    // Result code 1 equals RESULT_FIRST_USER, not RESULT_OK.
                    activity.setResult(1);
                    activity.finish();
                }
                break;
            default:
                // Error dialog of the early sign-up: when the session needs a new login
                // (closeOnSuccess carries that flag here), OK logs the user out.
                IntegradorCadastroAntecipado integrador = (IntegradorCadastroAntecipado) this.target;
                if (this.closeOnSuccess) {
                    AccountStorage.logout(integrador.activity);
                }
                break;
            }
        }
}
