/*
 * Loads the signed-in customer's loyalty statement and shows it. onCreate starts a
 * LoyaltyStatementRequest with the stored account cookie and shows a cancellable loading dialog.
 * The ConnectionListener callbacks then either save the returned Cliente and put
 * ExtratoFidelidadeFragment into R.id.extrato_frag, or report the error by its code. onDestroy
 * cancels a request that is still pending.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.ExtratoCancelListener;

import app.model.Cliente;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.LoyaltyStatementRequest;

import app.session.AccountStorage;

public class ExtratoFidelidadeActivity extends NavigationActivity implements ConnectionListener 
{
	/**
	 * Holds this activity so the anonymous OK-button listener below can pass it to setupHelper,
	 * since inside that listener `this` is the listener.
	 */
	public ExtratoFidelidadeActivity activity = this;
	public ProgressDialog loadingDialog;
	public LoyaltyStatementRequest extratoRequest;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.extrato_fidelidade);
		
		// The request reports back through conexaoRetornouComSucesso or conexaoRetornouComErro,
		// which both dismiss loadingDialog, so the dialog must exist before a callback can run.
		extratoRequest = new LoyaltyStatementRequest(this, AccountStorage.getAccountCookie(this));
		extratoRequest.start();
		
		loadingDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new ExtratoCancelListener(this));
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask request) 
	{	
		if(request instanceof LoyaltyStatementRequest)
		{
			// The user may already have cancelled the dialog through ExtratoCancelListener, so it
			// is dismissed only while still showing.
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			// The result is saved before the fragment is created because the fragment builds its
			// own Cliente from the activity context rather than receiving this object.
			Cliente cliente = (Cliente) request.getResult();
			cliente.save(this);
			ExtratoFidelidadeFragment extratoFidelidadeFragment = (ExtratoFidelidadeFragment)
			RalratroApp.sdkManager.resolve(ExtratoFidelidadeFragment.class);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.extrato_frag, extratoFidelidadeFragment);
			// Allowing state loss lets the replace go through even when the response arrives after
			// the activity's state was saved, at the cost of the transaction possibly not being
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask request) 
	{
		if(request instanceof LoyaltyStatementRequest)
		{
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			// On -401 (expired session) the user is logged out as soon as the dialog is shown, not
			// when OK is pressed; OK then runs setupHelper.
			if(request.error.getCode() == -401)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.aviso);
	    		builder.setMessage(R.string.erro_sessao_expirada);
	    		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    		{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{					
						setupHelper(activity);
					}
				});
	    		builder.show();
	    		
	    		AccountStorage.logout(this);
			}
			
			else if(request.error.getCode() == -1000 || request.error.getCode() == -1002)
			{
				// Codes -1000 and -1002 show the no-internet layout as well as the snackbar; a
				// Snackbar duration of -1 is LENGTH_SHORT.
				findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.sem_internet_layout).setVisibility(View.VISIBLE);
				Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, -1).show();
			}
			
			else if(!request.error.getMessage().equals(""))
			{
				// A non-empty server message is shown as is; an empty one falls through to the
				// generic connection message.
				Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), request.error.getMessage(), -1).show();
			}
			
			else
				Snackbar.make(findViewById(R.id.extrato_fidelidade_layout), R.string.erro_conexao_fidelidade, -1).show();
		}	
	}
	
	@Override
	public final void onDestroy() 
	{
		// Cancels a pending request and drops the reference before the activity goes away.
		if(extratoRequest != null)
		{
			extratoRequest.cancelRequest();
			extratoRequest = null;
		}
		super.onDestroy();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		// The screen is reported to analytics on every resume, not only on creation.
		AnalyticsTracker.trackScreen(this, getString(R.string.ga_extrato_fidelidade));
	}
}
