/*
 * Shows the loyalty-program screen as a FragmentTabHost whose tabs are picked in onCreate from
 * resource flags and app settings. Before that, it opens the rules-acceptance screen when the
 * stored client JSON lacks a true "regulamento_aceito". Child fragments call back into it:
 * choosing a coupon opens the coupon screen, and the reader key they report is kept in
 * chaveLeitorMobile and forwarded when invoices are sent or listed. Results with codes 103, 104
 * and 105 decide whether to log out or close, and other codes go to the early-registration
 * integrator, if one was created. The TIPO_FIDELIDADE manifest metadata switches on CRMAll
 * behaviour in both onCreate and onClickUltimasNotas.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Parcelable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import analytics.AnalyticsTracker;
import app.model.Cupom;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramaDeFidelidadeActivity extends NavigationActivity
		implements TabHost.OnTabChangeListener,
		ListarCuponsFragment.CouponListener, MeusDadosFidelidadeFragment.MeusDadosListener {
	/**
	 * Configured in onCreate; addTab and the tab listener rely on it, so addTab cannot run before
	 * setup has been called.
	 */
	public FragmentTabHost tabHost;

    public LayoutInflater inflater;

    public IntegradorCadastroAntecipado integrador;

	/**
	 * Null until MeusDadosListener reports a key; it is then passed on as the
	 * "chave_leitor_mobile" extra by both invoice actions.
	 */
	public String chaveLeitorMobile;

	@Override
	public final void onCouponSelected(Cupom cupom) {
        // Only the runtime class of the resolved instance is used, so whatever subclass the
        // sdkManager supplies is the activity that gets launched.
        VerCupomActivity verCupomActivity = RalratroApp.sdkManager.resolve(VerCupomActivity.class);
		Intent i = new Intent(getApplicationContext(), verCupomActivity.getClass());
        i.putExtra("cupom", (Parcelable) cupom);
		startActivity(i);
	}

    @Override
    public final void onReaderIdReceived(String chaveLeitorMobile) {
        this.chaveLeitorMobile = chaveLeitorMobile;
    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For code 103 (the invoice list opened by onClickUltimasNotas) and 105, a cancel carrying
		// sessaoExpirada clears the stored account and closes this screen.
		if (requestCode == 105 || requestCode == 103){
			if (resultCode == RESULT_CANCELED && data != null
					&& data.getBooleanExtra("sessaoExpirada", false)){
				AccountStorage.logout(this);
				finish();
			}
		}else if (requestCode == 104){
			// Code 104 is the rules acceptance started in onCreate; cancelling without
			// aceiteRegulamento true closes the program screen. A cancel with null data leaves it
			// open.
			if (resultCode == RESULT_CANCELED && data != null){
				if (!data.getBooleanExtra("aceiteRegulamento", false)){
					finish();
				}
			}
		}else if(integrador != null){
            // Any other code is delegated to the integrator, which exists only after
            // onClickUltimasNotas ran in CRMAll mode.
            integrador.onActivityResult(requestCode, resultCode);
        }
	}

	public void onClickNovaNota(View v) {
        TipoEnvioNotasActivity tipoEnvioNotasActivity = RalratroApp.sdkManager.resolve(TipoEnvioNotasActivity.class);
		Intent i = new Intent(getApplicationContext(), tipoEnvioNotasActivity.getClass());
		i.putExtra("chave_leitor_mobile", chaveLeitorMobile);
		startActivity(i);
	}

	public void onClickUltimasNotas(View v) {
      // Stays 0 when the metadata lookup fails; a missing metadata bundle throws a
      // NullPointerException, which the catch also absorbs.
      int fidelidadeCRMAll = 0;
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            fidelidadeCRMAll = ai.metaData.getInt("TIPO_FIDELIDADE", 0);
        } catch (Exception e) {
        }

        // In CRMAll mode, the analytics event is logged and the integrator (mode 2) handles
        // invoices. Otherwise the list opens with code 103, so an expired session can be detected
        // in onActivityResult.
        if (fidelidadeCRMAll == getResources().getInteger(R.integer.fidelidade_crmall)){

            Bundle params = new Bundle();
            params.putString("categoria", truncate(getString(R.string.ga_nota_parceiros)));
            analytics.logEvent("ver_lista_de_itens", params);

            integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 2);
            integrador.iniciar();
        } else {
            ListarNotasActivity listarNotasActivity = RalratroApp.sdkManager.resolve(ListarNotasActivity.class);
            Intent i = new Intent(getApplicationContext(), listarNotasActivity.getClass());
            i.putExtra("chave_leitor_mobile", chaveLeitorMobile);
            startActivityForResult(i, 103);
        }
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.programa_de_fidelidade);
		
		SharedPreferences myPrefs = getSharedPreferences("cliente", MODE_PRIVATE);
		JSONObject clienteJson;
		
		
		try {
			// An absent preference yields "", which fails to parse and falls back to an empty
			// object, so the acceptance check below sees no flag.
			clienteJson = new JSONObject(myPrefs.getString("cliente_objeto", ""));
		} catch (JSONException e) {
			clienteJson = new JSONObject();
		}
		
		boolean aceiteRegulamento = false;
		try {
			// A missing or non-boolean value throws, leaving false, and the acceptance screen is
			// then shown.
			aceiteRegulamento = clienteJson.getBoolean("regulamento_aceito");
		} catch (JSONException e) {
		}
		
		// Tab setup still continues below; the acceptance screen opens on top with code 104.
		if (!aceiteRegulamento){
            AceiteRegulamentoFidelidadeActivity aceiteRegulamentoFidelidadeActivity = RalratroApp.sdkManager.resolve(AceiteRegulamentoFidelidadeActivity.class);

            Intent i = new Intent(getApplicationContext(), aceiteRegulamentoFidelidadeActivity.getClass());
            i.putExtra("autenticado", true);
            startActivityForResult(i, 104);
		}
		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Must precede every addTab call; the fragments for each tab are placed in realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.setOnTabChangedListener(this);
		tabHost.getTabWidget().setDividerDrawable(null);
		
		inflater = LayoutInflater.from(this);

        // Tabs appear in the order added, and the "MEUS_DADOS" and "BENEFICIOS" tags must match
        // the strings checked in onTabChanged.
        addTab(inflater, RalratroApp.sdkManager.resolve(MeusDadosFidelidadeFragment.class).getClass(), "MEUS_DADOS", R.string.fidelidade_aba_meus_dados);

        if (RalratroApp.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)){
            addTab(inflater, RalratroApp.sdkManager.resolve(BeneficiosFidelidadeFragment.class).getClass(), "BENEFICIOS", R.string.fidelidade_aba_beneficios);
        }

        if (RalratroApp.isCouponLoyaltyEnabled()) {
            addTab(inflater, RalratroApp.sdkManager.resolve(ListarCuponsFidelidadeFragment.class).getClass(), "CUPONS_FIDELIDADE", R.string.fidelidade_aba_cupons);
        }
        int fidelidadeCRMAll = 0;
        try {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            fidelidadeCRMAll = ai.metaData.getInt("TIPO_FIDELIDADE", 0);
        } catch (Exception e) {
        }

        // Same metadata check as onClickUltimasNotas; in CRMAll mode the new-invoice button is
        // removed from the layout with GONE.
        if (fidelidadeCRMAll == getResources().getInteger(R.integer.fidelidade_crmall)){

            View btnNovaNotaInvisivel = findViewById(R.id.nova_nota_button);
            btnNovaNotaInvisivel.setVisibility(View.GONE);
        }

        if (RalratroApp.isCouponLoyaltyModeEnabled()) {
            // Added after the metadata check, so when enabled this tab is always last.
            addTab(inflater, RalratroApp.sdkManager.resolve(ListarCuponsDeModalidadeFidelidadeFragment.class).getClass(), "CUPONS_BENEFICIOS_FIDELIDADE", R.string.fidelidade_aba_cupons_beneficios);
        }
	}

    public final void addTab(LayoutInflater inflater, Class<?> fragmentClass, String tag, int title){
        // attachToRoot is false because the tab widget attaches the indicator itself through
        // setIndicator.
        final View tabIndicator = inflater.inflate(R.layout.tab_indicator_holo, tabHost.getTabWidget(), false);
        final TextView title1 = tabIndicator.findViewById(android.R.id.title);
        title1.setText(title);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabIndicator);
        tabHost.addTab(tabSpec, fragmentClass, null);
    }

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_regulamento_fidelidade, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public final void onDestroy() {
        // Releases the integrator before super.onDestroy, and only if onClickUltimasNotas created
        // one.
        if (integrador != null){
            integrador.onDestroy();
        }
        super.onDestroy();
    }

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_bt_regulamento_fidelidade) {

            AnalyticsTracker.trackScreen(this, getApplication().getString(R.string.ga_regulamento_fidelidade));

            // The rules page is fetched from the app's base URL with the Android platform query,
            // and shown with the rules title.
            String url = RalratroApp.getBaseUrl()+"/api/v1/fidelidade/regulamento?plataforma=android";

            openSiteWithTitle(url, getString(R.string.actionbar_fidelidade_regulamento));

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onTabChanged(String tabId) {
		// Only the two tagged fragments already in the manager are re-placed into realtabcontent;
		// other tabs, or ones not yet created, are left to the FragmentTabHost.
		Fragment meusDados = getSupportFragmentManager().findFragmentByTag("MEUS_DADOS");
        Fragment beneficios = getSupportFragmentManager().findFragmentByTag("BENEFICIOS");
		if (meusDados != null && tabId.equals("MEUS_DADOS")) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.realtabcontent, meusDados);
			ft.commit();
		}else if (beneficios != null && tabId.equals("BENEFICIOS")) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.realtabcontent, beneficios);
            ft.commit();
        }
	}
}
