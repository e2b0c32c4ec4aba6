/*
 * Shows the NFE text passed in the "nfe" extra in a TextView and logs a screen view on every
 * resume.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import analytics.Analytics;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.parking.ui.BaseActivity;

public class NFEActivity extends BaseActivity
{

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_recibo_nfe);

		showToolbarTitle(R.string.mb_actionbar_nfe);

		final Intent intent = getIntent();
		if (null != intent)
		{
			final String nfe = intent.getStringExtra("nfe");
			final TextView textView = (TextView) findViewById(R.id.nfe);
			// trim removes leading and trailing whitespace, so "  abc\n" is displayed as "abc".
			textView.setText(nfe.trim());
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		Analytics.trackScreen(this, R.string.mb_ga_comprovante_estacionamento_nfe,
				R.string.mb_fb_sw_comprovante_estacionamento_nfe_completa);
	}
}
