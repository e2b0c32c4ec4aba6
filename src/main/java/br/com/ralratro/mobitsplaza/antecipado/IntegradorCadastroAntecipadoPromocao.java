/*
 * Configures the promotion flow, which the factory also returns for unknown type codes. It uses
 * screen index 103, the promo registration path, and the app id and secret from string resources,
 * with no campaign id.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public class IntegradorCadastroAntecipadoPromocao extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoPromocao(NavigationActivity activity) {
        super(activity);
    }

    @Override
    public int escolherFonte() {
        return 103;
    }

    @Override
    public String getUrl() {
        return "/api/v1/prizor/promo/registrar.json";
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_secret);
    }

    @Override
    public String getCampaignID() {
        return null;
    }
}
