/*
 * Fills the loyalty statement layout from a Cliente built from the host activity. preencherTela
 * inflates one item_extrato_fidelidade row per statement entry into fidelidade_layout_extrato,
 * then sets the final balance. preencherRodape then fills the footer: plan, optional validity,
 * expiration date, points about to expire, and the accumulated, expired and used totals read from
 * the client's JSON. All numbers share one DecimalFormat.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.model.Cliente;
import app.model.ExtratoFidelidadeItem;

import org.json.JSONException;

public class ExtratoFidelidadeFragment extends RalratroPlazaFragment
{
	/**
	 * Kept as a field; it is assigned in preencherRodape each time the view is built.
	 */
	public TextView validade;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return preencherTela(inflater.inflate(R.layout.extrato_fidelidade_frag, container, false));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private View preencherTela(View view)
	{
		LayoutInflater layoutInflater;
		View itemView;
		
		ArrayList<ExtratoFidelidadeItem> extratoItem;
		LinearLayout extratoLayout;
		TextView extratoData;
		TextView extratoDescricao;
		TextView extratoPontos;
		TextView saldoFinal;
		
		Cliente cliente;
		
		// Up to two decimals, grouped thousands, no trailing zeros: in an English locale 1234.5
		// becomes "1,234.5", 1234.0 becomes "1,234" and 0 becomes "0"; separators follow the
		// default locale.
		DecimalFormat df = new DecimalFormat("#,##0.##");

		cliente = new Cliente(getActivity());

		extratoLayout = (LinearLayout) view.findViewById(R.id.fidelidade_layout_extrato);

		extratoItem = cliente.getExtrato();

		// A null statement list leaves the rows area empty, but the balance and footer are still
		// filled.
		if(extratoItem != null)
		{
			for (ExtratoFidelidadeItem extrato : cliente.getExtrato()) 
			{
				layoutInflater = LayoutInflater.from(getActivity());
				// Each row is inflated without a parent and attached by the addView call at the
				// end of the loop.
				itemView = layoutInflater.inflate(R.layout.item_extrato_fidelidade, null);

				extratoDescricao = (TextView) itemView.findViewById(R.id.fidelidade_extrato_item);
				if (extrato.descricao != null && !extrato.descricao.isEmpty()) {
					extratoDescricao.setText(extrato.descricao);
				} else {
					extratoDescricao.setText(R.string.erro_extrato_sem_descricao);
				}

				// The date text is data alone, or data followed by " | ", the expira_em string, a
				// space and dataExpiracao when an expiration date exists.
				StringBuilder data = new StringBuilder(extrato.data);
				if (extrato.dataExpiracao != null) {
					data.append(" | ");
					data.append(getString(R.string.expira_em));
					data.append(" ");
					data.append(extrato.dataExpiracao);
				}

				extratoData = (TextView) itemView.findViewById(R.id.fidelidade_extrato_data);
				extratoData.setText(data.toString());

				extratoPontos = (TextView) itemView.findViewById(R.id.fidelidade_extrato_pontos);
				// A null point value shows "-" instead of a number.
				if (extrato.pontos != null) {
					extratoPontos.setText(df.format(extrato.pontos));
				} else {
					extratoPontos.setText("-");
				}

				extratoLayout.addView(itemView);
			}
		}

		saldoFinal = (TextView) view.findViewById(R.id.fidelidade_saldo_final);
		// A null balance shows "-", matching the per-row points.
		if (cliente.getSaldo() == null) {
			saldoFinal.setText("-");
		} else {
			saldoFinal.setText(df.format(cliente.getSaldo()));
		}
		
		preencherRodape(view, df, cliente);
		
		return view;
	}
	
	public void preencherRodape(View view, DecimalFormat df, Cliente cliente)
	{
		TextView plano = (TextView) view.findViewById(R.id.fidelidade_plano);
		plano.setText(cliente.getPlano());

		validade = (TextView) view.findViewById(R.id.fidelidade_validade);
		View layoutValidade = view.findViewById(R.id.validadeLayout);

		// Exibe a data de validade, se houver
		if (cliente.getValidade() != null && !cliente.getValidade().isEmpty()) 
		{
			layoutValidade.setVisibility(View.VISIBLE);
			validade.setText(cliente.getValidade());
		} 
		else 
		{
			layoutValidade.setVisibility(View.GONE);
		}

		TextView dataExpiracao = (TextView) view.findViewById(R.id.fidelidade_data_expiracao);
		dataExpiracao.setText(cliente.getDataExpiracao());

		TextView saldoExpirar = (TextView) view.findViewById(R.id.fidelidade_saldo_expirar);
		// Unlike the balance, this value is formatted without a null check.
		saldoExpirar.setText(df.format(cliente.getSaldoExpirar()));

		TextView totalAcumulado = (TextView) view.findViewById(R.id.fidelidade_total_acumulado);
		// Each total starts at 0.0: isNull is true for a missing key as well as a JSON null, and a
		// value that getDouble cannot turn into a number throws JSONException, which is caught, so
		// "0" is shown in all three cases.
		Double totalAcumuladoEx = 0.0;
		try
		{
			if(!(cliente.json.isNull("pontos_acumulados")))
				totalAcumuladoEx = cliente.json.getDouble("pontos_acumulados");
		}
		catch(JSONException e) {}
		totalAcumulado.setText(df.format(totalAcumuladoEx));
		
		TextView totalExpirado = (TextView) view.findViewById(R.id.fidelidade_total_expirado);
		Double totalExpiradoEx = 0.0;
		try
		{
			if(!(cliente.json.isNull("pontos_expirados")))
				totalExpiradoEx = cliente.json.getDouble("pontos_expirados");
		}
		catch(JSONException e) {}
		totalExpirado.setText(df.format(totalExpiradoEx));
		
		TextView totalUtilizado = (TextView) view.findViewById(R.id.fidelidade_total_utilizado);
		Double totalUtilizadoEx = 0.0;
		try
		{
			if(!(cliente.json.isNull("pontos_utilizados")))
				totalUtilizadoEx = cliente.json.getDouble("pontos_utilizados");
		}
		catch(JSONException e) {}
		totalUtilizado.setText(df.format(totalUtilizadoEx));
	}
}
