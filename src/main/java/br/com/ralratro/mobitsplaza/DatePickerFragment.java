package br.com.ralratro.mobitsplaza;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.session.DateSource;

/**
 * Birth-date picker of the account forms. The host activity is its DateSource: it gives the start
 * date (getCalendar), the earliest (getDateTime) and latest (getLastUpdate) dates, checks the
 * chosen date (isValid) and receives it as dd/MM/yyyy (setTimeZoneId).
 */
public class DatePickerFragment extends RalratroPlazaDialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DateSource host = (DateSource) getActivity();
		Calendar calendario = host.getCalendar();

		DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
				calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMinDate(host.getDateTime().getTime());
		dialog.getDatePicker().setMaxDate(host.getLastUpdate().getTime());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int ano, int mes, int dia) {
		Calendar escolhida = Calendar.getInstance();
		escolhida.set(ano, mes, dia);
		String data = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(escolhida.getTime());

		DateSource host = (DateSource) getActivity();
		// A date refused by the host leaves the field as it was; the host shows why.
		if (host != null && host.isValid(data)) {
			host.setTimeZoneId(data);
		}
	}
}
