/*
 * Dialog that asks the user to accept general offers; each of its three buttons records a choice
 * and then dismisses it. Refusing stores false for both MOSTRAR_ALERTA_FULLLAB and
 * aceitarOfertasGerais through PermissionChecker. Accepting stores false and true, then asks the
 * host, which must be a DestaquesActivity, to check location and Bluetooth. Later stores today's
 * formatted date under MAIS_TARDE_ALERTA in the app's private shared preferences. Touching outside
 * the dialog does not close it.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.AnalyticsTracker;
import permission.PermissionChecker;

import java.text.DateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class AlertaFullLabDialogFragment extends RalratroPlazaDialogFragment {

	/**
	 * Reference to this fragment that the click listeners use to dismiss it.
	 */
	public DialogFragment thisDialog = this;
	
	private View.OnClickListener recusar(){
		return new View.OnClickListener(){
			@Override
			public final void onClick(View v){
				PermissionChecker.putBoolean(getContext(),"MOSTRAR_ALERTA_FULLLAB",false);
				PermissionChecker.putBoolean(getContext(), "aceitarOfertasGerais", false);
				thisDialog.dismiss();
			}
		};
	}
	
	private View.OnClickListener maisTarde(){
		return new View.OnClickListener(){
			@Override
			public final void onClick(View v){
				Activity host = getActivity();
		    	SharedPreferences preferences = host.getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = preferences.edit();
		    	
		    	Date date = new Date();
		    	// getDateInstance uses the default locale's medium date style with no time part.
		    	// The saved string therefore changes at most once a day, and any reader has to
		    	// parse it with the same locale format.
		    	editor.putString("MAIS_TARDE_ALERTA", DateFormat.getDateInstance().format(date) );
		    	editor.apply();
		    	
				thisDialog.dismiss();
			}
		};
	}
	
	private View.OnClickListener aceitar(){
		return new View.OnClickListener(){
			@Override
			public final void onClick(View v){
				PermissionChecker.putBoolean(getContext(),"MOSTRAR_ALERTA_FULLLAB",false);
				PermissionChecker.putBoolean(getContext(), "aceitarOfertasGerais", true);
				
				// The cast throws ClassCastException if this dialog is hosted by any activity
				// other than DestaquesActivity.
				DestaquesActivity mainHost = (DestaquesActivity) getActivity();
				
				mainHost.verificarLocalizacaoEBluetooth();
				
				thisDialog.dismiss();
			}
		};
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because AlertDialog provides the container through setView.
		View view = inflater.inflate(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.layout.ofertas_beacon_dialog, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ButtonCustomFont btnNaoObrigado = view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fulllab_botao_nao);
		ButtonCustomFont btnMaisTarde = view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fulllab_botao_mais_tarde);
		ButtonCustomFont btnAceitar = view.findViewById(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.fulllab_botao_proximo);

		btnNaoObrigado.setOnClickListener(recusar());
		btnMaisTarde.setOnClickListener(maisTarde());
		btnAceitar.setOnClickListener(aceitar());
		
		builder.setView(view);
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
        return dialog;
        
    }
	
	@Override
	public void onResume(){
		super.onResume();
		AnalyticsTracker.trackScreen(getActivity(), getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.ga_ofertas_gerais_beacon));
	}
	
}
