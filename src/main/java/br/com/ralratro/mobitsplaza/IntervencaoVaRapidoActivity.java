/*
 * Asks whether coupons from a partner may be used and stores the answer per client. The coupon
 * comes in the "cupom" parcelable extra, and its parceiro value names the partner. Both buttons
 * find the client id in the "cliente" preferences JSON, falling back to 0, and write
 * "autorizouCuponagem_" plus the partner into a preferences file named by that id. Cancel stores
 * false with RESULT_CANCELED, authorize stores true with RESULT_OK, and both finish.
 */
package br.com.ralratro.mobitsplaza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cupom;

import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervencaoVaRapidoActivity extends NavigationActivity {
	
	public Cupom cupom;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervencao_varapido);
		
		// Read once here; both click handlers build their preference key from this coupon's
		// parceiro.
		this.cupom = getIntent().getParcelableExtra("cupom");
		
		((TextView) findViewById(R.id.cancelar_varapido)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final SharedPreferences cliente = getSharedPreferences("cliente", 0);
				JSONObject objetoCliente;
				// An empty or unparseable "cliente_objeto" becomes an empty object, so the id
				// below stays 0.
				try {objetoCliente = new JSONObject(cliente.getString("cliente_objeto", ""));} catch (JSONException e) {objetoCliente = new JSONObject();}

				int cliente_id = 0;
				try {cliente_id = objetoCliente.getInt("id");} catch (JSONException e) {}
				
				final SharedPreferences cliente_cod = getSharedPreferences(String.valueOf(cliente_id), 0);
				final SharedPreferences.Editor editor = cliente_cod.edit();
				// Cancel writes an explicit false, which replaces any earlier true for this
				// partner rather than removing it.
				editor.putBoolean("autorizouCuponagem_" + cupom.parceiro, false);
				editor.apply();
				
				setResult(RESULT_CANCELED);

				finish();
			}
		});
		
		((TextView) findViewById(R.id.autorizar_varapido)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences cliente = getSharedPreferences("cliente", 0);
				JSONObject objetoCliente;
				try {objetoCliente = new JSONObject(cliente.getString("cliente_objeto", ""));} catch (JSONException e) {objetoCliente = new JSONObject();}

				int cliente_id = 0;
				try {cliente_id = objetoCliente.getInt("id");} catch (JSONException e) {}

				final SharedPreferences cliente_cod = getSharedPreferences(String.valueOf(cliente_id), 0);
				final SharedPreferences.Editor editor = cliente_cod.edit();
				// The same key as the cancel handler, set to true, so the caller can check one key
				// per partner.
				editor.putBoolean("autorizouCuponagem_" + cupom.parceiro, true);
				editor.apply();
				
				setResult(RESULT_OK);

				finish();
			}
		});
		// Tracked in onCreate, so it is counted once per creation rather than on every resume.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_intervecao_parceiro_cuponagem));
	}
}
