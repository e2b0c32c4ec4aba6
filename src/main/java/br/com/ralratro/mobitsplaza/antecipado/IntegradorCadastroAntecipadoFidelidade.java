/*
 * Configures the loyalty flow with screen index 102, the loyalty registration path, and the
 * loyalty app id and secret from string resources. There is no campaign id, and success uses the
 * inherited Prizor handoff.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public class IntegradorCadastroAntecipadoFidelidade extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoFidelidade(NavigationActivity activity) {
        super(activity);
    }

    @Override
    public int escolherFonte() {
        return 102;
    }

    @Override
    public String getUrl() {
        return "/api/v1/prizor/fidelidade/registrar.json";
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_fidelidade_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_fidelidade_app_secret);
    }

    @Override
    public String getCampaignID() {
        return null;
    }
}
