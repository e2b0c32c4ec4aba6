package app.ui;

import android.app.Activity;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Partner screens whose authorization is an acceptance of the partner's terms (the page at
 * base_url + the partner path): authorizing returns RESULT_OK with the acceptance time.
 */
public abstract class RedirectActivity extends PartnerAuthorizationBaseActivity {
    @Override
    public final void startAuthorization() {
        Intent data = new Intent();
        data.putExtra("tempoAceite", System.currentTimeMillis());
        // -1 is Activity.RESULT_OK. "tempoAceite" carries the acceptance time in epoch
        // milliseconds.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public String getItemNome() {
        return getNomeLabel().toLowerCase();
    }

    @Override
    public final String getCategoria() {
        return getString(R.string.ga_redirecionamento);
    }

    @Override
    public String getScreenName() {
        // Spaces become underscores before lowercasing, e.g. partner "Ab Cd" gives "ab_cd".
        return getString(R.string.ga_intervencao_parceiro_redirecionamento, getNomeLabel().replace(' ', '_').toLowerCase());
    }

    @Override
    public final String getTermosUrl() {
        // An empty partner path yields "" rather than the bare base URL.
        return getPartnerPath().isEmpty() ? "" : getString(R.string.base_url) + getPartnerPath();
    }

    public abstract String getPartnerPath();
}
