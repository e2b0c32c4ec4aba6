package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.Calendar;

import model.Cliente;

import app.ui.RedirectActivity;

/**
 * Partner intervention screen for Scardlet; supplies the texts, image, request code and acceptance
 * check that the shared redirect flow uses.
 */
public class IntervencaoScardletActivity extends RedirectActivity
{
	/**
	 * True only when the stored expiry is strictly after the stored signup; equal instants count
	 * as not valid.
	 */
	@Override
	public final boolean isAcceptanceValid()
	{
		Cliente cliente = new Cliente(this);
		final Calendar vencimento = cliente.getVencimentoScardlet();
		final Calendar cadastro = cliente.getCadastroScardlet();
		return vencimento.after(cadastro);
	}

	@Override
	public final String getPartnerData()
	{
		return getString(R.string.scardlet_dados);
	}

	@Override
	public final String getDescription()
	{
		return getString(R.string.intervencao_parceiro_scardlet_descricao);
	}

	@Override
	public final int getPartnerType()
	{
		return 1;
	}

	@Override
	public final String getPartnerName()
	{
		return getString(R.string.scardlet_nome);
	}

	@Override
	public final String getPartner()
	{
		return getString(R.string.scardlet_parceiro);
	}

	@Override
	public final String getInterventionTitle()
	{
		return getString(R.string.intervencao_parceiro_scardlet_titulo, getString(R.string.nome_extenso_shopping));
	}

	@Override
	public final int getPresentationImage()
	{
		return R.drawable.apresentacao_parceiro_scardlet;
	}

	/**
	 * Kept distinct from the Tagme screen's 111 so their results are not confused.
	 */
	@Override
	public final int getRequestCode()
	{
		return 113;
	}

	@Override
	public final String getPartnerPath()
	{
		return getString(R.string.scardlet_termos_de_uso);
	}
}
