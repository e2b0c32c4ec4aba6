/*
 * Builds a plate prompt as an AlertDialog around a single EditText. The OK handler normalizes and
 * checks the entry, saves it on the framework singleton, and then tells a ConsultaHolder parent
 * fragment to show its query. Shown under any other parent, the plate is still saved but no
 * follow-up happens.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.parking.ui.ConsultaHolder;
import app.ui.listeners.ActivityDialogClickListener;

import java.util.Locale;

/**
 * Asks the car's plate before a WPS ticket lookup and stores it in the framework
 * (MBFrameworkEstacionamento.setPlaca); the lookup form then shows. Cancel only closes it.
 */
public class SalvarPlacaDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText campoPlaca = new EditText(requireContext());
        campoPlaca.setHint("ABC1D23");
        // Limits input to seven characters, uppercased as typed, which is the exact length the
        // pattern below requires.
        campoPlaca.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter.AllCaps()});
        return new AlertDialog.Builder(requireContext())
                .setTitle("Placa do veículo")
                .setView(campoPlaca)
                .setPositiveButton(br.com.ralratro.mobitsplaza.integradorestacionamento.R.string.mb_ok, (dialog, which) -> {
                    String placa = campoPlaca.getText().toString().trim().toUpperCase(Locale.ROOT);
                    // Accepts both ABC1234 and ABC1D23: three letters, a digit, a letter or digit,
                    // then two digits. Invalid input returns silently, and the button still closes
                    // the dialog without saving.
                    if (!placa.matches("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}")) {
                        return;
                    }
                    MBFrameworkEstacionamento.getInstance(requireContext()).setPlaca(placa);
                    Fragment pai = getParentFragment();
                    // Only a parent fragment implementing ConsultaHolder is told to show the
                    // query.
                    if (pai instanceof ConsultaHolder) {
                        ((ConsultaHolder) pai).exibirConsulta(true);
                    }
                })
                .setNegativeButton(br.com.ralratro.mobitsplaza.integradorestacionamento.R.string.mb_cancelar, new ActivityDialogClickListener(2, this))
                .create();
    }
}
