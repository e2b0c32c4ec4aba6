package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;

/**
 * "Cancelar" of the notice shown before the partner's card page: only closes the notice.
 */
public final class CancelarRedirecionamentoListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
