package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import model.Cliente;

import app.ui.RedirectActivity;

/**
 * Settings for the redirect screen shown before the Foodstop partner. All texts come from string
 * resources.
 */
public class IntervencaoFoodstopActivity extends RedirectActivity {

  @Override
  public final String getDadosFoodstop() {
    return getString(R.string.foodstop_dados);
  }

  @Override
  public final String getDescricao() {
    return getString(R.string.intervencao_parceiro_foodstop_descricao, getDadosFoodstop(), getParceiro());
  }

  @Override
  public final String getNome() {
    return getString(R.string.foodstop_nome);
  }

  @Override
  public final String getParceiro() {
    return getString(R.string.foodstop_parceiro);
  }

  @Override
  public final String getPartnerPath() {
    return getString(R.string.foodstop_termos_de_uso);
  }

  @Override
  public final String getRedirectTag() {
    return getString(R.string.ga_onyo_web);
  }

  @Override
  public final int getRequestCode() {
    return 112;
  }

  @Override
  public final String getPartnerAnalyticsLabel() {
    // Reuses ga_onyo_web, the same value getRedirectTag returns.
    return getString(R.string.ga_intervencao_parceiro_redirecionamento, getString(R.string.ga_onyo_web));
  }

  @Override
  public final int getImagem() {
    return R.drawable.apresentacao_parceiro_foodstop;
  }

  @Override
  public final int getTipoIntervencao() {
    return 1;
  }

  @Override
  public final boolean isIntervencaoAtiva() {
    // Active only while the client's limit date is strictly after its reference date; equal dates
    // count as inactive.
    Cliente cliente = new Cliente(this);
    return cliente.getDataLimite().after(cliente.getDataReferencia());
  }

}
