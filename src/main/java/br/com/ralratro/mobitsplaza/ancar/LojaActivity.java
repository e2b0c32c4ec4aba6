/*
 * Store screen that remembers whether it was opened from the reservation list. In that case the
 * action bar's home button closes the screen instead of taking the inherited route.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class LojaActivity extends br.com.ralratro.mobitsplaza.LojaActivity
{
	public boolean veioDeReserva;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to false when the extra is missing, so the inherited home behaviour stays in
		// effect.
		if (intent != null)
			veioDeReserva = intent.getBooleanExtra("veio_de_reserva", false);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home && veioDeReserva)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
