package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.VerCupomActivity;

import app.parking.ui.ConsultaHolder;

/** Listener para click de dialogs, com a ação escolhida pelo tipo recebido */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * actionType picks the onClick branch. target must have the type that branch casts to, or
     * onClick throws ClassCastException.
     */
    public final int          actionType;
    public final Object       target;

    public DialogActionListener(final int actionType, final Object target) {
        this.actionType = actionType;
        this.target     = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionType) {
            case 0: { /** Fecha a BarcodeActivity do framework de estacionamento */
                Activity barcodeActivity = (BarcodeActivity) target;
                // Dismissed before finish so the dialog is detached before its activity window
                // goes away.
                dialogInterface.dismiss();
                barcodeActivity.finish();
                break;
            }
            case 1: { /** Cancela a dialog do fragment */
                androidx.fragment.app.DialogFragment parkingDialogFragment = (androidx.fragment.app.DialogFragment) target;
                // cancel rather than dismiss, so the dialog's cancel listener also runs.
                parkingDialogFragment.getDialog().cancel();
                break;
            }
            case 2: { /** Fecha a BarcodeActivity do plaza */
                Activity barcodeActivity = (br.com.ralratro.mobitsplaza.BarcodeActivity) target;
                dialogInterface.dismiss();
                barcodeActivity.finish();
                break;
            }
            case 3: { /** Repassa o click para o fragment de estacionamento NEPOS */
                EstacionamentoNEPOSFragment fragment = (EstacionamentoNEPOSFragment) target;
                fragment.irParaInicio(fragment.getActivity());
                break;
            }
            case 4: { /** Cupom */
                VerCupomActivity verCupomActivity = (VerCupomActivity) target;
                // The coupon could not be loaded: OK closes the dialog and the coupon screen.
                dialogInterface.cancel();
                verCupomActivity.finish();
                break;
            }
            // Any actionType outside 0 to 4 lands here and needs a ConsultaHolder target.
            default: {
                ConsultaHolder consultaHolder = (ConsultaHolder) target;
                consultaHolder.showValidaCpfDialog(consultaHolder);
            }
        }
    }
}
