/*
 * Dialog for picking a card expiry as a month and a two-digit year from dropdowns, prefilled from
 * the validade argument when that holds month/four-digit-year text. The host must implement
 * ValidadeCartaoDialogListener; onAttach stores it, and the host's onValidadeSelected reads
 * monthField, yearField, shortYears and fullYears straight from this fragment. Both dropdown lists
 * put a placeholder at position zero, which the month and year click listeners turn back into an
 * empty field.
 */
package app.parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MBValidadeCartaoDialogFragment extends DialogFragment
{
    /**
     * The host receives this fragment itself and reads the chosen values from its public fields.
     */
    public interface ValidadeCartaoDialogListener
    {
        void onValidadeSelected(MBValidadeCartaoDialogFragment dialogFragment);
    }

    public static final int FIRST_INDEX = 0;

    public View dialogView;
    public AutoCompleteTextView monthField;
    public AutoCompleteTextView yearField;

    /**
     * Placeholder label followed by the last two digits of each year; entry i+1 here matches entry
     * i in fullYears.
     */
    public ArrayList<String> shortYears;

    /**
     * The same years as four-digit text with no placeholder, so this list is one shorter than
     * shortYears.
     */
    public ArrayList<String> fullYears;

    public String expiry;
    public ValidadeCartaoDialogListener listener;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails for any host that does not implement the listener; it is rethrown
            // with the host's name so the cause is clear at attach time.
            listener = (ValidadeCartaoDialogListener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement ValidadeCartaoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mb_validade));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.mb_validade_cartao_dialog, null);

        monthField = dialogView.findViewById(R.id.validade_cartao_mes);
        yearField = dialogView.findViewById(R.id.validade_cartao_ano);

        ArrayList<String> months = new ArrayList<>();
        // Placeholder first, then the twelve months zero-padded as 01 to 12 by the 00 pattern.
        months.add(getString(R.string.mb_mes));
        NumberFormat nf = new DecimalFormat("00");
        for(int i = 1; i < 13; i++){
            months.add(nf.format(i));
        }

        ArrayAdapter<String> monthsAdapter =
                new ArrayAdapter<>(getContext(), R.layout.mb_lista_item, months);
        monthField.setAdapter(monthsAdapter);
        monthField.setOnItemClickListener(new MonthItemClickListener(this));

        // Popular list year
        shortYears = new ArrayList<>();
        fullYears = new ArrayList<>();
        shortYears.add(getString(R.string.mb_ano));

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Eleven years, from the current year through ten years ahead.
        for(int i = currentYear ; i <= (currentYear + 10); i++)
        {
            String year = Integer.toString(i);
            shortYears.add(year.substring(year.length() - 2));
            fullYears.add(Integer.toString(i));
        }

        ArrayAdapter<String> yearsAdapter =
                new ArrayAdapter<>(getContext(), R.layout.mb_lista_item,shortYears);
        yearField.setAdapter(yearsAdapter);
        yearField.setOnItemClickListener(new YearItemClickListener(this));

        // Prefills month and year from an existing expiry; text that does not parse is logged and
        // leaves both fields empty.
        if (getArguments() != null)
        {
            // preencher alguns campos caso existam
            String validade = getArguments().getString("validade");
            if (!validade.equalsIgnoreCase(""))
            {
                try
                {
                    // Reads the month from the MM/yyyy text, then reparses and formats the year
                    // with yy so it matches the two-digit entries in shortYears.
                    Date data = new SimpleDateFormat("MM/yyyy").parse(validade);
                    String mes = new SimpleDateFormat("MM").format(data);
                    data = new SimpleDateFormat("MM/yy").parse(validade);
                    String ano = new SimpleDateFormat("yy").format(data);
                    // Passing false keeps the dropdowns from filtering and opening while
                    // prefilling.
                    monthField.setText(mes, false);
                    yearField.setText(ano, false);
                }
                catch (Exception e)
                {
                    Log.e("", "Erro ao recuperar mês e ano da validade passada como parametro");
                }
            }
        }

        builder.setView(dialogView);
        // onResume replaces this positive-button listener; the negative button keeps its own.
        builder.setPositiveButton(R.string.mb_ok, new MultiClickListener(1));
        builder.setNegativeButton(R.string.mb_cancelar, new DialogActionListener(1, this));
        return builder.create();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The button exists only once the dialog is shown, which happens before onResume.
        // Replacing its click listener also stops AlertDialog from closing the dialog
        // automatically when that button is pressed.
        AlertDialog dialog = (AlertDialog)getDialog();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new FragmentClickListener(this, 2));
    }
}
