/*
 * Gives a RedirectActivity its partner-specific text, image and values. Labels, description and
 * terms path come from foodstop_ string resources, and the item and screen names for analytics
 * come from ga_ strings. getTelaIndex returns the fixed value 112 and getGenderCode returns 1.
 * authorizeClient grants access only when the client's getOnyoAceito time is later than its
 * getOnyoRevogado time.
 */
package br.com.ralratro.mobitsplaza.ancar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cliente;

import app.ui.RedirectActivity;

public class IntervencaoFoodstopActivity extends RedirectActivity {

  @Override
  public final String getDadosLabel() {
    return getString(R.string.foodstop_dados);
  }

  @Override
  public final String getDescription() {
    return getString(R.string.intervencao_parceiro_foodstop_descricao, getDadosLabel(), getParceiroLabel());
  }

  @Override
  public final String getNomeLabel() {
    return getString(R.string.foodstop_nome);
  }

  @Override
  public final String getParceiroLabel() {
    return getString(R.string.foodstop_parceiro);
  }

  @Override
  public final String getPartnerPath() {
    return getString(R.string.foodstop_termos_de_uso);
  }

  @Override
  public final String getItemNome() {
    return getString(R.string.ga_onyo_web);
  }

  @Override
  public final int getTelaIndex() {
    return 112;
  }

  @Override
  public final String getScreenName() {
    return getString(R.string.ga_intervencao_parceiro_redirecionamento, getString(R.string.ga_onyo_web));
  }

  @Override
  public final int getImageResId() {
    return R.drawable.apresentacao_parceiro_foodstop;
  }

  @Override
  public final int getGenderCode() {
    return 1;
  }

  @Override
  public final boolean authorizeClient() {
    Cliente cliente = new Cliente(this);
    // after is a strict comparison, so equal acceptance and revocation times give false.
    return cliente.getOnyoAceito().after(cliente.getOnyoRevogado());
  }

}
