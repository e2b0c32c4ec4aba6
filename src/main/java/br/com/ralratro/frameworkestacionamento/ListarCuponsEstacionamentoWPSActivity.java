/*
 * Shows the parking coupons the caller passes in and returns the one the user applies. The list
 * arrives in the launching Intent under "cuponsEstacionamento" and is handed to a
 * CupomEstacionamentoFragment. Selecting a coupon opens VerCupomActivity for a result. A RESULT_OK
 * reply carrying data goes through onCupomAplicado, which logs the event, returns the coupon under
 * "cupom" with RESULT_OK and finishes.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import analytics.AnalyticsEvent;

import app.parking.ui.BaseActivity;

import java.util.ArrayList;

public class ListarCuponsEstacionamentoWPSActivity extends BaseActivity implements CupomEstacionamentoFragment.OnCupomSelecionadoListener
{
	public ArrayList<MBCupomEstacionamentoWPS> cupons;

	@Override
	public final void onCupomAplicado(final MBCupomEstacionamentoWPS cupom)
	{
		// String.valueOf on a null id gives the text "null" rather than throwing.
		final String carrinhoId = cupom.getIdCupom();
		final AnalyticsEvent analytics = new AnalyticsEvent(this, "aplicar_desconto",
				R.string.mb_fb_cat_cupom_estacionamento);
		analytics.params.putString("cupom_id", String.valueOf(carrinhoId));
		Analytics.trackEvent(this, getString(R.string.mb_ga_cupons_estacionamento),
				getString(R.string.mb_ga_aplicou_cupom_estacionamento), null, null, null, null, cupom.getIdCupom()
						+ "", analytics);

		// The result goes to whichever activity started this one for a result.
		final Intent wpsRetorno = new Intent();
		wpsRetorno.putExtra("cupom", cupom);
		setResult(RESULT_OK, wpsRetorno);
		finish();
	}

	@Override
	public final void onCupomSelecionado(final MBCupomEstacionamentoWPS cupom)
	{
		final String carrinhoId = cupom.getIdCupom();
		final AnalyticsEvent analytics = new AnalyticsEvent(this, "selecionar_item_na_lista",
				R.string.mb_fb_cat_cupom_estacionamento);
		analytics.params.putString("cupom_id", String.valueOf(carrinhoId));
		Analytics.trackEvent(this, getString(R.string.mb_ga_cupons_estacionamento),
				getString(R.string.mb_ga_selecionou_cupom_estacionamento), null, null, null, cupom.getIdCupom() + "",
				analytics);

		final Intent intent = new Intent(this, VerCupomActivity.class);
		intent.putExtra("cupom", cupom);
		// 1001 is the request code that onActivityResult checks for.
		startActivityForResult(intent, 1001);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent retorno)
	{
		super.onActivityResult(requestCode, resultCode, retorno);
		// A non-OK result, another request code or missing data leaves this list open.
		if (requestCode == 1001 && resultCode == RESULT_OK && retorno != null)
		{
			final MBCupomEstacionamentoWPS cupom = retorno.getParcelableExtra("cupom");
			onCupomAplicado(cupom);
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_lista_promocoes_estacionamento);

		showToolbarTitle(R.string.mb_actionbar_cupons);

		cupons = new ArrayList<MBCupomEstacionamentoWPS>();

		final Intent intent = getIntent();
		if (intent != null)
		{
			// getParcelableArrayListExtra returns null when the extra is absent, which replaces
			// the empty list set above; the null check below covers that case.
			cupons = intent.getParcelableArrayListExtra("cuponsEstacionamento");
		}

		setEmptyListText(R.string.mb_nao_ha_cupons);
		// A null or empty list shows the "no coupons" message in place of the fragment.
		if (null == cupons || cupons.size() == 0)
		{
			showErrorLayout(null);
			showEmptyListLayout(R.id.promocoes_estacionamento_wrapper_layout);
		}
		else
		{
			final Fragment fragment = new CupomEstacionamentoFragment();

			final Bundle args = new Bundle();
			args.putParcelableArrayList("cuponsEstacionamento", cupons);
			fragment.setArguments(args);

			final FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.promocoes_estacionamento_lista_frag, fragment).commit();
		}
	}

	@Override
	public final void onResume()
	{
		// The screen is tracked before super.onResume here, the reverse of the order used in the
		// receipt list.
		Analytics.trackScreen(this, R.string.mb_ga_cupons_estacionamento, R.string.mb_fb_sw_cupons_estacionamento);
		super.onResume();
	}
}
