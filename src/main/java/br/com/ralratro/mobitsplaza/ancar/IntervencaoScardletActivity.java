/*
 * Supplies the Scardlet partner screen for the RedirectActivity flow: its labels, description,
 * title, image, terms text and fixed codes all come from resources or constants. The one piece of
 * logic, authorizeClient, compares two dates stored through Cliente.
 */
package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.Calendar;

import app.model.Cliente;

import app.ui.RedirectActivity;

public class IntervencaoScardletActivity extends RedirectActivity
{
	/**
	 * Returns true only when the accepted date is strictly later than the revoked date, so equal
	 * timestamps count as not authorized; for example, accepted at 10:05 and revoked at 10:00
	 * gives true.
	 */
	@Override
	public final boolean authorizeClient()
	{
		Cliente cliente = new Cliente(this);
		final java.util.Date vencimento = cliente.getScardletAceito();
		final java.util.Date cadastro = cliente.getScardletRevogado();
		return vencimento.after(cadastro);
	}

	@Override
	public final String getDadosLabel()
	{
		return getString(R.string.scardlet_dados);
	}

	@Override
	public final String getDescription()
	{
		return getString(R.string.intervencao_parceiro_scardlet_descricao);
	}

	@Override
	public final int getGenderCode()
	{
		return 1;
	}

	@Override
	public final String getNomeLabel()
	{
		return getString(R.string.scardlet_nome);
	}

	@Override
	public final String getParceiroLabel()
	{
		return getString(R.string.scardlet_parceiro);
	}

	/**
	 * The shopping center's full name is passed in as the format argument of the title string.
	 */
	@Override
	public final String getTituloIntervencao()
	{
		return getString(R.string.intervencao_parceiro_scardlet_titulo, getString(R.string.nome_extenso_shopping));
	}

	@Override
	public final int getImageResId()
	{
		return R.drawable.apresentacao_parceiro_scardlet;
	}

	@Override
	public final int getTelaIndex()
	{
		return 113;
	}

	@Override
	public final String getPartnerPath()
	{
		return getString(R.string.scardlet_termos_de_uso);
	}
}
