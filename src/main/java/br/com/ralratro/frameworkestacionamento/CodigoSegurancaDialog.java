/*
 * Shows a non-cancellable dialog that collects a card security code, limiting the input to 4
 * digits for Amex and to 3 for any other brand read from the "bandeira" argument. The host
 * activity must implement CodigoSegurancaDialogListener and is captured in onAttach.
 * onCreateDialog builds the view and buttons, and onResume then puts the working click handlers on
 * the real buttons.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.parking.ui.FragmentClickListener;
import app.parking.ui.ParkingClickListener;
import app.parking.ui.SimpleDialogListener;

import app.parking.ui.DialogActionListener;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.session.CartaoUtil;

/**
 * Diálogo que pede o código de segurança do cartão.
 */
public class CodigoSegurancaDialog extends DialogFragment {

    public String numeroCartao, dataValidade, bandeira;
    public static final int DEFAULT_CODE = 0;
    public View dialogView;
    public CodigoSegurancaDialogListener listener;
    public EditText campoCodigo;

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // A host that lacks the interface makes attachment fail with a ClassCastException.
            listener = (CodigoSegurancaDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ValidadeCartaoDialogListener");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mb_codigo_seguranca_titulo));
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.mb_codigo_seguranca_cartao_dialog, null);
        campoCodigo = (EditText) dialogView.findViewById(R.id.numero_codigo_seguranca);

        // When arguments exist they overwrite the public bandeira field, with null if the key is
        // missing; the literal-first comparison below treats null as non-Amex, so null gives a
        // 3-digit limit and "AMEX" gives 4.
        if (getArguments() != null) {
            bandeira = getArguments().getString("bandeira");
        }

        if("Amex".equalsIgnoreCase(bandeira)){
            // Amex usa código de segurança de 4 dígitos
            CartaoUtil.setMaxLength(campoCodigo, 4);
        }else{
            CartaoUtil.setMaxLength(campoCodigo, 3);
        }

        builder.setView(dialogView)
                .setPositiveButton(R.string.mb_ok, new SimpleDialogListener(0)) // será sobrescrito após criado na ui thread
                .setNegativeButton(R.string.mb_cancelar, new DialogActionListener(1, this));

        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The buttons are fetched here because AlertDialog creates them only once it is shown;
        // setting each button's own click listener replaces the builder's listener, so a tap no
        // longer closes the dialog by itself.
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getWindow().setSoftInputMode(5);
        dialog.setCancelable(false);

        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new ParkingClickListener(this, 0));

        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new FragmentClickListener(this, 0));
    }

    public interface CodigoSegurancaDialogListener {
        public void confirmarCodigo(CodigoSegurancaDialog dialog);
    }
}
