/*
 * Lists the parking discounts available for one ticket and passes the outcome of the chosen
 * discount back to the caller. onCreate reads a ParkingTicketState from the "ticket" extra.
 * carregarPromocoes then shows a cancelable progress dialog and runs a PromotionsRequest with the
 * ticket code; onSucesso shows a PromocaoEstacionamentoFragment or the empty-list layout. Choosing
 * a discount opens PromocaoEstacionamentoWPSActivity with request code 101. An OK reply is
 * forwarded as this activity's own result, and back press reports RESULT_CANCELED. The ticket must
 * be set before any load, because carregarPromocoes, the refresh item and selection all read
 * ticket.codigo.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.snackbar.Snackbar;

import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;

import app.requests.ConexaoListener;
import app.requests.PromotionsRequest;
import app.requests.TaskResult;

import analytics.AnalyticsEvent;

import app.parking.ui.BaseActivity;
import app.parking.ui.PromocoesWpsCancelListener;

import java.util.ArrayList;

public class ListarPromocoesEstacionamentoWPSActivity extends BaseActivity implements ConexaoListener, PromocaoEstacionamentoFragment.OnPromocaoSelecionadaListener
{
	public ArrayList<PromocaoEstacionamentoWPS> promocoes;
	public ProgressDialog progressDialog;
	public PromotionsRequest presenter;
	/**
	 * Read once from the launching Intent. Its codigo keys the request and labels the analytics
	 * events.
	 */
	public ParkingTicketState ticket;

	/**
	 * Unlike the receipt list, the dialog is shown before the request starts. Each reload replaces
	 * both the dialog and the presenter references.
	 */
	public final void carregarPromocoes()
	{
		showErrorLayout(R.id.promocoes_estacionamento_wrapper_layout);
		hideEmptyListLayout();

		this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		this.progressDialog.setMessage(getString(R.string.mb_carregando));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(true);
		// Cancelling the dialog hands control to PromocoesWpsCancelListener with this activity.
		this.progressDialog.setOnCancelListener(new PromocoesWpsCancelListener(this));
		this.progressDialog.show();

		final String ticketCode = ticket.codigo;
		MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
		presenter = new PromotionsRequest(this, this, ticketCode);
		presenter.execute();
	}

	@Override
	public final void onErro(TaskResult taskResult)
	{
		if (this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
		}

		// The error code picks the feedback: -1000 or -1002 switch to the no-internet view, and
		// any other code shows the message in a short Snackbar.
		final int code = taskResult.erro.codigo;
		// Erros de conexão exibem o aviso de falta de internet no lugar da lista
		if (code == -1000 || code == -1002)
		{
			Integer layoutWrapper = R.id.promocoes_estacionamento_wrapper_layout;
			if ((null != layoutWrapper) && (layoutWrapper!=0))
			{
				View relativeLayout = findViewById(layoutWrapper);
				// The list wrapper is hidden so that the no-internet view takes its place.
				relativeLayout.setVisibility(View.GONE);
			}

			View semInternetLayout = findViewById(R.id.sem_internet_layout);
			semInternetLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// For other errors the current layout stays as it is and only the message is shown.
			Snackbar.make(findViewById(R.id.lista_promocoes_estacionamento_layout), taskResult.erro.getMensagem(), Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onSucesso(TaskResult taskResult)
	{
		// The data is cast without a check. Here the dialog is closed only after the list or the
		// empty layout is in place.
		promocoes = (ArrayList<PromocaoEstacionamentoWPS>) taskResult.data;

		if (promocoes.size() == 0)
		{
			showErrorLayout(null);
			showEmptyListLayout(R.id.promocoes_estacionamento_wrapper_layout);
		}
		else
		{
			final Fragment fragment = new PromocaoEstacionamentoFragment();

			final Bundle args = new Bundle();
			args.putParcelableArrayList("promocoesEstacionamento", promocoes);
			fragment.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.promocoes_estacionamento_lista_frag, fragment).commit();
		}
		
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 with RESULT_OK is forwarded. The data Intent is passed on unchanged,
		// and any other outcome keeps the list open for another choice.
		if (requestCode == 101 && resultCode == RESULT_OK)
		{
			// Repassa o resultado para a activity chamadora
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public final void onBackPressed()
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller sees
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_lista_promocoes_estacionamento);

		showToolbarTitle(R.string.mb_actionbar_descontos);

		promocoes = new ArrayList<PromocaoEstacionamentoWPS>();

		final Intent intent = getIntent();
		if (intent != null)
		{
			ticket = intent.getParcelableExtra("ticket");
		}

		setEmptyListText(R.string.mb_nao_ha_descontos);

		carregarPromocoes();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.mb_menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy()
	{
		if (presenter != null)
		{
			presenter.cancel(true);
			presenter = null;
		}

		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.menu_bt_atualizar)
		{
			final AnalyticsEvent analytics = new AnalyticsEvent(this, "recarregar_lista",
					R.string.mb_fb_cat_desconto_estacionamento);
			Analytics.trackEvent(this, getString(R.string.mb_ga_promocoes),
					getString(R.string.mb_ga_recarregar), null, ticket.codigo + "", analytics);
			carregarPromocoes();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume()
	{
		Analytics.trackScreen(this, R.string.mb_ga_descontos_estacionamento,
				R.string.mb_fb_sw_descontos_estacionamento);
		super.onResume();
	}

	@Override
	public final void onPromocaoSelecionada(final PromocaoEstacionamentoWPS promocao)
	{
		// The id is turned into text for the event; for example, an id of 42 becomes "42".
		String promocaoID = String.valueOf(promocao.getIdPromocao());
		String placa = ticket.codigo;
		final AnalyticsEvent analytics = new AnalyticsEvent(this, "aplicar_desconto",
				R.string.mb_fb_cat_desconto_estacionamento);
		analytics.setItemType(R.string.mb_fb_item_tipo_desconto_simples);
		analytics.setItemId(promocaoID);
		// The item name field carries the ticket code, stored here as placa.
		analytics.setItemName(placa);
		Analytics.trackEvent(this, getString(R.string.mb_ga_promocoes),
				getString(R.string.mb_ga_selecionou_desconto_estacionamento), promocao.getTitulo(), ticket.codigo,
				null, String.valueOf(promocao), analytics);

		Intent intent = new Intent(this, PromocaoEstacionamentoWPSActivity.class);
		intent.putExtra("promocaoEstacionamento", promocao);
		intent.putExtra("ticket", ticket);
		// The ticket goes along with the promotion. 101 is the code that onActivityResult matches.
		startActivityForResult(intent, 101);
	}
}
