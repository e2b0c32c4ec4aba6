/*
 * Shows the details of a show (Espetaculo) received through the intent, inside an
 * EspetaculoFragment placed in the layout container. When it is opened from a deep link, the
 * parcel only supplies its key; ShowByKeyRequest fetches the full record, and the fragment is
 * added in the success callback. Link openings are logged to analytics, and the share menu item
 * delegates to the fragment.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.EspetaculoCancelListener;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import app.ui.listeners.PermissionDialogClickListener;

import app.model.Espetaculo;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ShowByKeyRequest;

import app.session.AccountStorage;

/**
 * Tela de detalhes do espetáculo.
 * 
 */
public class EspetaculoActivity extends NavigationActivity implements ConnectionListener, EspetaculoFragment.EspetaculoFragmentListener {
	public static final int DEFAULT_ID = 0;
	public Espetaculo espetaculo;
	public ProgressDialog progressDialog;
	public boolean veioDeDeeplink = false;
	public ShowByKeyRequest espetaculoTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.espetaculo);
		Intent intent = getIntent();
		if (intent != null) {
			espetaculo = (Espetaculo) intent.getParcelableExtra("espetaculo");
			veioDeDeeplink = intent.getBooleanExtra("veioDeDeep", false);
		}
		// Outside a deep link, the parcelled Espetaculo is shown as-is; a deep link needs at least
		// its chave, which starts the lookup.
		if (veioDeDeeplink == false) {
			showDetalhesFragment();
		} else if (veioDeDeeplink) {
			espetaculoTask = new ShowByKeyRequest(this, AccountStorage.getAccountCookie(this), espetaculo.chave);
			progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(false);
			// The cancel listener is set even though the dialog is not cancellable.
			progressDialog.setOnCancelListener(new EspetaculoCancelListener(this));
			espetaculoTask.start();
		}
	}

	@Override
	public final void onBackPressed() {
		// Back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	//Criação do item de menu bt_compartilhar
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
		return true;
	}

	//Chama o método compartilhar
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) { 
		if (item.getItemId() == R.id.menu_bt_compartilhar) {
			// The fragment is absent while a deep-link lookup is still loading, in which case
			// sharing does nothing but the item still counts as handled.
			EspetaculoFragment frag = (EspetaculoFragment) getSupportFragmentManager().findFragmentById(R.id.espetaculos_detalhes_frag);
			if (frag != null)
				frag.compartilhar();
			return true;
	    }	
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Abre site no navegador externo para reservar o ingresso do espetáculo
	 */
	@Override
	public final void abrirSiteIngresso() {
		Bundle extras = new Bundle();
		extras.putString("categoria", truncate(getString(R.string.ga_espetaculo)));
		extras.putString("mini_browser", truncate(getString(R.string.ga_sucesso_nao)));
		extras.putString("item_nome", truncate(espetaculo.nome));
		analytics.logEvent("abrir_navegador", extras);
		// The ticket URL comes from a fixed resource, not from the Espetaculo, whose name is only
		// logged.
		String url = getResources().getString(R.string.url_ingresso_teatro_ponto_com);
		openLink(url);
	}

	@Override
	public final void abrirLinkExterno(String url) {
		Bundle extras = new Bundle();
		extras.putString("categoria", truncate(getString(R.string.ga_espetaculo)));
		extras.putString("url", truncate(url));
		extras.putString("mini_browser", truncate(getString(R.string.ga_sucesso_nao)));
		extras.putString("item_nome", truncate(espetaculo.nome));
		analytics.logEvent("abrir_navegador", extras);
		helper.openLink(url);
	}
	
	/**
	 * Cria o espetaculoFragment e passa para o fragment uma bundle com o {@link Espetaculo}.
	 */
	public final void showDetalhesFragment() {
		// Resolved through sdkManager and cast, so the resolved class must be an
		// EspetaculoFragment or a subclass of it.
		EspetaculoFragment frag = (EspetaculoFragment) RalratroApp.sdkManager.resolve(EspetaculoFragment.class);
		Bundle args = new Bundle();
		//! adiciona espetaculo a bundle passando, para que possam utilizar na execução do fragmento
		args.putParcelable("espetaculo", espetaculo);
		frag.setArguments(args);
		//! adiciona o fragmento ao container
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.espetaculos_detalhes_frag, frag);
		transaction.commit();
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (task instanceof ShowByKeyRequest) {
			// The fetched record replaces the deep-link parcel before the fragment receives it.
			espetaculo = (Espetaculo) task.getResult();
			if (veioDeDeeplink) {
				Bundle extras = new Bundle();
				extras.putString("categoria", truncate(getString(R.string.ga_categoria_deeplink_analytics)));
				extras.putString("item_tipo", truncate(getString(R.string.ga_espetaculo)));
				extras.putString("item_nome", truncate(espetaculo.nome));
				analytics.logEvent("ver_item", extras);
			}
			showDetalhesFragment();
		}
	}

	@Override
	public final void conexaoRetornouComErro(HttpTask task) {     
		if (progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}     
		if (task instanceof ShowByKeyRequest) {
			// The dialog cannot be dismissed by tapping outside it; its only button goes to
			// PermissionDialogClickListener with the value 2.
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			adBuilder.setTitle(getString(R.string.aviso));
			adBuilder.setMessage(getString(R.string.erro_ao_buscar_espetaculo));
			adBuilder.setCancelable(false);
			adBuilder.setPositiveButton(android.R.string.yes, 
			              new PermissionDialogClickListener(this, 2));
			adBuilder.create().show();
		}
	}

}
