/*
 * Edits a card expiry date as month and year spinners inside an AlertDialog and hands the result
 * to the host activity. onCreateDialog fills both spinners, each with a placeholder label at
 * position 0. It then preselects any "MM/yyyy" value passed under the VALIDADE argument. onAttach
 * captures the host as the ValidadeListener. onResume replaces the positive button's click
 * handling, so the dialog stays open while validadeComErro finds an unselected spinner, and only a
 * valid choice reaches onValidadeConfirmada.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ValidadeCartaoDialogFragment extends RalratroPlazaDialogFragment {

	/**
	 * Argument key whose value must be in "MM/yyyy" form, matching what getValidadeString
	 * produces.
	 */
	public static String VALIDADE = "validade";

	private Spinner comboMes;
	private Spinner comboAno;
    /**
     * Message set by validadeComErro and shown in the dialog's error TextView; it is reset to
     * empty on every check.
     */
    private String erro;
	private ValidadeListener mListener;
    private View view;

    /**
     * Must be implemented by the host activity, or onAttach throws.
     */
    public interface ValidadeListener {
        public void onValidadeConfirmada(ValidadeCartaoDialogFragment dialog);
    }
	
	/**
	 * Parses the value as "MM/yyyy" and selects the spinner entries whose text matches the month
	 * and year. A year outside the current-year-to-plus-ten range finds no match, so that spinner
	 * keeps its default first entry. A parse failure leaves both spinners unchanged.
	 */
	private void popularCombos(String validade) {
		if (validade.equalsIgnoreCase(""))
			return;
			
			String mes;
			try {
				Date dateMes = new SimpleDateFormat("MM/yyyy").parse(validade);
				mes = new SimpleDateFormat("MM").format(dateMes);
				
				Date dateAno = new SimpleDateFormat("MM/yyyy").parse(validade);
				String ano = new SimpleDateFormat("yyyy").format(dateAno);
				
				for (int i=0; i < comboMes.getCount(); i++) {
					if (comboMes.getItemAtPosition(i).toString().equalsIgnoreCase(mes)) {
						comboMes.setSelection(i);
						break;
					}
				}
				
				for (int i=0; i < comboAno.getCount(); i++) {
					if (comboAno.getItemAtPosition(i).toString().equalsIgnoreCase(ano)) {
						comboAno.setSelection(i);
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
	}

    /**
     * Position 0 in each spinner is the placeholder label, so it counts as no choice. With neither
     * chosen, the month message is replaced by the combined month-and-year message; with only the
     * year missing, the year message is used.
     */
    private boolean validadeComErro() {
        boolean ret = false;
        erro = "";

        int itemSelecionadoMes = comboMes.getSelectedItemPosition();
        int itemSelecionadoAno = comboAno.getSelectedItemPosition();

        if (itemSelecionadoMes == 0) {
            ret = true;
            erro = getString(R.string.mes_vazio);
        }

        if (itemSelecionadoAno == 0) {
            ret = true;
            if (!erro.equalsIgnoreCase("")) {
                erro = getString(R.string.mes_ano_vazio);
            } else {
                erro = getString(R.string.ano_vazio);
            }
        }

        return ret;
    }

	/**
	 * Returns e.g. "03" + "/" + "2030"; it is meaningful only after validadeComErro returned
	 * false, otherwise placeholder labels would be joined.
	 */
	public String getValidadeString() {
		return comboMes.getSelectedItem() + "/"	+ comboAno.getSelectedItem();
	}

	/**
	 * Casting here fails fast when the host does not implement ValidadeListener, instead of
	 * failing later at confirmation.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (ValidadeListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ValidadeCartaoDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String alertTitle = getString(R.string.validade);
		builder.setTitle(alertTitle);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();

	    view = inflater.inflate(R.layout.validade_cartao_dialog, null);
	    
	    List<String> mes = new ArrayList<String>();
	    List<String> ano = new ArrayList<String>();
	    
	    // The placeholder at index 0 is what validadeComErro treats as an empty selection; months
	    // follow as "01" to "12", giving 13 entries.
	    mes.add(getString(R.string.mes));
	    
	    NumberFormat f = new DecimalFormat("00");
	    for (int m = 1; m < 13; m++) {
	    	mes.add(f.format(m));
	    }

	    ano.add(getString(R.string.ano));

	    // If the current year is Y, the list holds Y through Y+10 inclusive, 11 years after the
	    // placeholder.
	    int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
	    for (int a = anoAtual; a <= anoAtual + 10; a++) {
	    	ano.add(Integer.toString(a));
	    }
	    
	    comboMes = (Spinner)view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.validade_cartao_mes);
	    
	    ArrayAdapter<String> dataAdapterMes = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mes);
	    dataAdapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    comboMes.setAdapter(dataAdapterMes);

	    comboAno = (Spinner)view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.validade_cartao_ano);

	    ArrayAdapter<String> dataAdapterAno = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ano);
	    dataAdapterAno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    comboAno.setAdapter(dataAdapterAno);

	    // Stays empty when no arguments were given, which makes popularCombos return without
	    // selecting anything.
	    String validade = "";
	    
	    Bundle b = getArguments();
	    if (b != null) {
	    	validade = b.getString(VALIDADE);
	    }
	    
	    popularCombos(validade);
		
		builder.setView(view);
		
		builder.setPositiveButton(R.string.ok, new PositiveClickListener());

		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				ValidadeCartaoDialogFragment.this.getDialog().cancel();
			}
		});
		
		return builder.create();
		
	}

	/**
	 * A positive listener must be set for the builder to create the button that onResume later
	 * takes over.
	 */
	class PositiveClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int id) {
			// tratado no onResume
		}
	}

    /**
     * The dialog is already shown by this point, so getButton returns the real button. Setting its
     * own listener bypasses the dialog's automatic dismiss, which lets an error be shown without
     * closing.
     */
    @Override
    public void onResume(){
        super.onResume();
        AlertDialog d = (AlertDialog) getDialog();
        Button theButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On error the dialog remains open with the message; on success the listener is
                // notified before the dialog is dismissed.
                if (validadeComErro()) {
                    TextView mensagemErro = view.findViewById(R.id.validade_erro);
                    mensagemErro.setText(erro);
                } else {
                    mListener.onValidadeConfirmada(ValidadeCartaoDialogFragment.this);
                    getDialog().dismiss();
                }
            }
        });
    }

}
