/*
 * Fills an event's header date. When getTipoData() equals "?", only the formatted end date is
 * shown; otherwise both dates go into the periodo string resource. The text is lower-cased either
 * way, and a ParseException leaves the date view unchanged.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.util.DateFormatter;

import java.text.ParseException;

public class EventoFragment extends br.com.ralratro.mobitsplaza.EventoFragment {

  @Override
  public void preencherCabecalho(View v) {
    TextView data = (TextView) v.findViewById(R.id.evento_data);

    try {
      if (this.evento.getTipoData().equals("?"))
        data.setText(DateFormatter.formatDate(this.evento.dataFim).toLowerCase());
      else
        data.setText(getString(R.string.periodo, DateFormatter.formatDate(this.evento.dataInicio), DateFormatter.formatDate(this.evento.dataFim)).toLowerCase());
    } catch (ParseException e) {
    }
  }

}
