/*
 * Asks for a security code in a dialog and hands it back to the host activity. onAttach requires
 * the host to implement OnCodigoConfirmedListener, onCreateDialog inflates the input field, and
 * onResume replaces the OK button's click handler so that an empty code shows an inline error and
 * keeps the dialog open. After a valid entry the code is stored, the listener is called with this
 * fragment, and the dialog is dismissed.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.textfield.TextInputLayout;

public class CodigoSegurancaDialogFragment extends RalratroPlazaDialogFragment {


    private OnCodigoConfirmedListener mListener;
    private String codigoSeguranca;
    private EditText editTextCodigo;
    private View view;
    private String erro;

    /**
     * Reports whether the field is empty and sets erro to the message shown in the
     * TextInputLayout; erro is reset to "" on every call.
     */
    private boolean codigoComErro() {
        boolean error = false;
        erro = "";
        if (editTextCodigo.length() == 0) {
            error = true;
            erro = getString(R.string.cod_seguranca_vazio);
        }
        return error;
    }

    /**
     * Null until the user confirms a non-empty code, so the listener's onCodigoConfirmed is the
     * place to read it.
     */
    public String getCodigoSeguranca() {
        return codigoSeguranca;
    }

    public static abstract interface OnCodigoConfirmedListener
    {
        void onCodigoConfirmed (CodigoSegurancaDialogFragment dialogFragment);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise the cast failure is rethrown with a
            // message naming the host.
            mListener = (OnCodigoConfirmedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCodigoConfirmedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String codigo = getString(R.string.codigo_seguranca);

        builder.setTitle(codigo);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.codigo_seguranca_cartao_dialog, null);
        editTextCodigo = (EditText) view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.numero_codigo_seguranca);
        builder.setView(view);
        // Add action buttons
        builder.setPositiveButton(R.string.ok, new PositiveButtonClickListener());
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CodigoSegurancaDialogFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }

    private class PositiveButtonClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // The click is handled in onResume so the dialog stays open on invalid input
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AlertDialog d = (AlertDialog) getDialog();

        // The button is fetched here because it exists only once the dialog is showing; setting
        // its own listener replaces the dialog's default handling, so a click no longer closes the
        // dialog by itself.
        final Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (codigoComErro()) {
                    TextInputLayout etCodigo = (TextInputLayout) CodigoSegurancaDialogFragment.this.view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.codigo_seguranca_layout);
                    etCodigo.setErrorEnabled(true);
                    etCodigo.setError(CodigoSegurancaDialogFragment.this.erro);
                } else {
                    codigoSeguranca = editTextCodigo.getText().toString();
                    mListener.onCodigoConfirmed(CodigoSegurancaDialogFragment.this);
                    CodigoSegurancaDialogFragment.this.getDialog().dismiss();
                }
            }

        });
    }
}
