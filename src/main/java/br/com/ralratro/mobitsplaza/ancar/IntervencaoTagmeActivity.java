package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.Calendar;

import model.Cliente;

import app.ui.RedirectActivity;

/**
 * Partner intervention screen for Tagme, built the same way as the Scardlet one.
 */
public class IntervencaoTagmeActivity extends RedirectActivity
{
	/**
	 * Acceptance holds only when expiry is strictly later than signup; equal times give false.
	 */
	@Override
	public final boolean isAcceptanceValid()
	{
		Cliente cliente = new Cliente(this);
		final Calendar vencimento = cliente.getVencimentoTagme();
		final Calendar cadastro = cliente.getCadastroTagme();
		return vencimento.after(cadastro);
	}

	@Override
	public final String getPartnerData()
	{
		return getString(R.string.tagme_dados);
	}

	@Override
	public final String getPartnerName()
	{
		return getString(R.string.tagme_nome);
	}

	@Override
	public final String getPartner()
	{
		return getString(R.string.tagme_parceiro);
	}

	/**
	 * Differs from the Scardlet screen's 113 so results stay apart.
	 */
	@Override
	public final int getRequestCode()
	{
		return 111;
	}

	@Override
	public final int getPartnerType()
	{
		return 2;
	}

	@Override
	public final int getPresentationImage()
	{
		return R.drawable.apresentacao_parceiro_tagme;
	}

	@Override
	public final String getPartnerPath()
	{
		return getString(R.string.tagme_termos_de_uso);
	}
}
