/*
 * Shows the client's loyalty card fields from a Cliente built on this activity, and hides the
 * expiry row when there is no expiry value.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import analytics.AnalyticsTracker;
import app.model.Cliente;
import app.ui.NavigationActivity;

public class MeuCartaoActivity extends NavigationActivity {
	public TextView planoText;
	public TextView titularText;
	public TextView cpfText;
	public TextView validadeText;
	public Cliente cartao;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meu_cartao_fidelidade);
		planoText = (TextView) findViewById(R.id.meu_cartao_plano);
		titularText = (TextView) findViewById(R.id.meu_cartao_titular);
		cpfText = (TextView) findViewById(R.id.meu_cartao_cpf);
		validadeText = (TextView) findViewById(R.id.meu_cartao_validade);
		cartao = new Cliente(this);
		planoText.setText(cartao.getPlano());
		titularText.setText(cartao.getTitular());
		cpfText.setText(cartao.getCpf());
		final View validadeLayout = findViewById(R.id.validadeLayout);
		// Both a null and an empty expiry count as absent, so the whole row is hidden rather than
		// shown blank.
		if (cartao.getValidade() != null && !cartao.getValidade().isEmpty()) {
			validadeLayout.setVisibility(View.VISIBLE);
			validadeText.setText(cartao.getValidade());
		} else {
			validadeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Records the screen view on each resume, not just on first creation.
		AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_cartao_fidelidade));
	}
}
