package app.ui;

import android.content.Intent;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public abstract class RedirectActivity extends PartnerAuthorizationBaseActivity {
    @Override
    public final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("tempoAceite", System.currentTimeMillis());
        // -1 is Activity.RESULT_OK. "tempoAceite" carries the acceptance time in epoch
        // milliseconds.
        setResult(-1, data);
        finish();
    }

    @Override
    public String getRedirectTag() {
        return getPartnerName().toLowerCase();
    }

    @Override
    public final String getRedirectLabel() {
        return getString(R.string.ga_redirecionamento);
    }

    @Override
    public String getPartnerAnalyticsLabel() {
        // Spaces become underscores before lowercasing, e.g. partner "Ab Cd" gives "ab_cd".
        return getString(R.string.ga_intervencao_parceiro_redirecionamento, getPartnerName().replace(' ', '_').toLowerCase());
    }

    @Override
    public final String getRedirectUrl() {
        // An empty partner path yields "" rather than the bare base URL.
        return getPartnerPath().isEmpty() ? "" : getString(R.string.base_url) + getPartnerPath();
    }

    public abstract String getPartnerPath();
}
