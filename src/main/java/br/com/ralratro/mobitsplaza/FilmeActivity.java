/*
 * Shows a film's details in R.id.filmes_detalhes_frag. The film comes from the "filme" intent
 * extra. When "veioDeDeep" is set, only its chave is used to fetch the full film with MovieRequest
 * behind a loading dialog, and the fragment is added once the response arrives. Otherwise the
 * fragment is added at once. After recreation the restored fragment is kept and its film is copied
 * back into filme. The activity also handles FilmeFragment's ticket-purchase callback, forwards
 * the share menu item to the fragment, and opens the trailer player.
 */
package br.com.ralratro.mobitsplaza;


import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.listeners.ActivityDialogClickListener;
import app.ui.listeners.DialogActionListener;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.parking.ui.MultiCancelListener;
import app.parking.ui.MultiClickListener;
import app.parking.ui.SimpleDialogListener;

import app.model.Filme;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.MovieRequest;

import app.session.AccountStorage;

public class FilmeActivity extends NavigationActivity implements FilmeFragment.FilmeFragmentListener, ConnectionListener
{
	public Filme filme;
	public ProgressDialog loadingDialog;
	public MovieRequest filmeRequest;
	/**
	 * True when the intent carried "veioDeDeep"; it selects the fetch path in onCreate and the
	 * deep-link analytics event on success.
	 */
	public boolean cameFromDeepLink;
	public static final int FILME_REQUEST_CODE = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filme);
		
		Intent intent = getIntent();
		
		if(intent != null)
		{
			filme = intent.getParcelableExtra("filme");
			cameFromDeepLink = intent.getBooleanExtra("veioDeDeep", false);
		}
		
		// After recreation the restored fragment is already shown, with the film it was given.
		Fragment restaurado = getSupportFragmentManager().findFragmentById(R.id.filmes_detalhes_frag);
		if(savedInstanceState != null && restaurado != null)
		{
			// Returning here prevents showFilmeFragment from adding a second fragment on top of
			// the restored one, because it uses add rather than replace.
			filme = restaurado.getArguments().getParcelable("filme");
			return;
		}
		
		// Even on the deep-link path the "filme" extra must be present, because its key is read
		// here.
		if(cameFromDeepLink)
		{
			if(cameFromDeepLink)
			{
				filmeRequest = new MovieRequest(this, AccountStorage.getAccountCookie(this), filme.chave);
				loadingDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
				// The back key cannot dismiss this dialog; it closes only when a request callback
				// dismisses it.
				loadingDialog.setCancelable(false);
				loadingDialog.setOnCancelListener(new MultiCancelListener(1, this));
				filmeRequest.start();
			}
		}
		else
			showFilmeFragment();
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask request) 
	{
		// On the non-deep-link path no request is made and loadingDialog stays null, hence the
		// null check.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		
		if(request instanceof MovieRequest)
		{
			// The fetched film replaces the one from the intent before the fragment is built, so
			// the fragment and comprarIngresso see the full data.
			filme = (Filme) request.getResult();
			
			if(cameFromDeepLink)
			{
				Bundle bundle = new Bundle();
				// Each value is passed through truncate before logging; the event is only logged
				// for deep-link arrivals.
				bundle.putString("categoria", truncate(getString(R.string.ga_categoria_deeplink_analytics)));
				bundle.putString("item_tipo", truncate(getString(R.string.ga_filme)));
				bundle.putString("item_nome", truncate(filme.nome));
				analytics.logEvent("ver_item", bundle);
			}
				
			showFilmeFragment();
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask request) 
	{
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		
		if(request instanceof MovieRequest)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			builder.setTitle(getString(R.string.aviso));
			builder.setMessage(getString(R.string.erro_ao_buscar_filme));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new ActivityDialogClickListener(4, this));
			builder.create().show();
		}
	}
	
	@Override
	public final void onBackPressed() 
	{
		// RESULT_OK is set on every back press, whatever happened on the screen.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * The film is passed in the "filme" argument, which FilmeFragment.onCreate reads and which
	 * onCreate here reads back after recreation.
	 */
	public final void showFilmeFragment()
	{
		Bundle args = new Bundle();
		FilmeFragment filmeFragment = (FilmeFragment) RalratroApp.sdkManager.resolve(FilmeFragment.class);
		args.putParcelable("filme", filme);
		filmeFragment.setArguments(args);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.filmes_detalhes_frag, filmeFragment);
		fragmentTransaction.commit();
	}
	
	@Override
   	public final boolean onCreateOptionsMenu(Menu menu)
   	{  
   		MenuInflater inflater = getMenuInflater();
   	    inflater.inflate(R.menu.menu_bt_compartilhar, menu);
   	    return true;
   	}
   
   	@Override
   	public final boolean onOptionsItemSelected(MenuItem item) 
   	{
   	    // Identificar qual botao foi clicado
   	    int itemId = item.getItemId();
   	    if (itemId == R.id.menu_bt_compartilhar) 
   	    {
   	    	// The fragment is absent while the deep-link request is still loading; the tap is then
   	    	// consumed without sharing.
   	    	FilmeFragment fragment = ((FilmeFragment)getSupportFragmentManager().findFragmentById(R.id.filmes_detalhes_frag));
   	    	
   	    	if (fragment != null)
   	    		fragment.compartilhar();
   	    	return true;
   	    } 
   	    else 
   	    {
   	        return super.onOptionsItemSelected(item);
   	    }
   	}
   	
   	@Override
	public final void comprarIngresso()
	{
		// Logs an "abrir_navegador" event with the ticket URL, then opens the same URL through
		// helper.
		String url = getString(R.string.url_ingresso_ponto_com);
		Bundle data = new Bundle();
		data.putString("categoria", truncate(getString(R.string.ga_filme)));
		data.putString("url", truncate(url));
		data.putString("mini_browser", truncate(getString(R.string.ga_sucesso_nao)));
		data.putString("item_nome", truncate(filme.nome));
		analytics.logEvent("abrir_navegador", data);
		helper.openLink(url);
	}

	public void executarTrailer(View v)
	{
        PackageManager pm = this.getPackageManager();
        
        try
        {
        	// The player is started only when the WebView package is installed and enabled;
        	// disabled gets a dialog with yes and no buttons, and not installed raises
        	// NameNotFoundException, handled below.
        	ApplicationInfo info = pm.getApplicationInfo("com.google.android.webview", 0);
            if (info.enabled) 
            {
            	Intent i = new Intent(this, YoutubeVideoPlayer.class);
            	i.putExtra("videoId", filme.idTrailer);
            	this.startActivity(i);
            } 
            else 
            {
            	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
    			builder.setTitle(getString(R.string.atencao));
    			builder.setMessage(getString(R.string.erro_sem_webview));
    			builder.setCancelable(false);
    			builder.setPositiveButton(android.R.string.yes, new DialogActionListener(5, this));
    			builder.setNegativeButton(android.R.string.no, new MultiClickListener(2));
    			builder.create().show();
            }
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			builder.setTitle(getString(R.string.aviso));
			builder.setMessage(getString(R.string.erro_youtube_player));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new SimpleDialogListener(2));
			builder.create().show();
        }
	}
}
