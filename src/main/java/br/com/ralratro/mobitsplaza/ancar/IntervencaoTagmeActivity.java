/*
 * Supplies the Tagme partner screen for the RedirectActivity flow, taking its labels, image and
 * terms text from resources. authorizeClient decides access by comparing the Tagme accept and
 * revoke dates read through Cliente.
 */
package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.Calendar;

import app.model.Cliente;

import app.ui.RedirectActivity;

public class IntervencaoTagmeActivity extends RedirectActivity
{
	/**
	 * Gives true only if acceptance is strictly after revocation; identical dates give false, so a
	 * revocation recorded at the same instant still blocks.
	 */
	@Override
	public final boolean authorizeClient()
	{
		Cliente cliente = new Cliente(this);
		final java.util.Date vencimento = cliente.getTagmeAceito();
		final java.util.Date cadastro = cliente.getTagmeRevogado();
		return vencimento.after(cadastro);
	}

	@Override
	public final String getDadosLabel()
	{
		return getString(R.string.tagme_dados);
	}

	@Override
	public final String getNomeLabel()
	{
		return getString(R.string.tagme_nome);
	}

	@Override
	public final String getParceiroLabel()
	{
		return getString(R.string.tagme_parceiro);
	}

	@Override
	public final int getTelaIndex()
	{
		return 111;
	}

	@Override
	public final int getGenderCode()
	{
		return 2;
	}

	@Override
	public final int getImageResId()
	{
		return R.drawable.apresentacao_parceiro_tagme;
	}

	@Override
	public final String getPartnerPath()
	{
		return getString(R.string.tagme_termos_de_uso);
	}
}
