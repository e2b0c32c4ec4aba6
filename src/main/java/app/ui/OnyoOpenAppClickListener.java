/*
 * On click, logs an abrir_aplicativo event with three truncated parameters, tries to open the
 * market link through the activity's activityRef, falls back to the store web link if that start
 * throws, and then finishes the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class OnyoOpenAppClickListener implements View.OnClickListener {
    public final IntervencaoOnyoActivity activity;

    public OnyoOpenAppClickListener(IntervencaoOnyoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Bundle parametros = new Bundle();
        parametros.putString("categoria", this.activity.truncate(this.activity.getString(R.string.ga_onyo)));
        parametros.putString("aplicativo", this.activity.truncate(this.activity.getString(R.string.ga_loja_de_apps)));
        parametros.putString("origem", this.activity.truncate(this.activity.getString(R.string.ga_tela_inicial)));
        this.activity.analytics.logEvent("abrir_aplicativo", parametros);
        // Both intents are started from activityRef rather than from this activity itself.
        Activity host = this.activity.activityRef;
        String marketUrl = this.activity.getString(R.string.url_onyo_market);
        String playUrl = this.activity.getString(R.string.url_onyo_google_play);
        try {
            host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(marketUrl)));
        } catch (Exception e) {
            // No app handles the market link; open the store page instead.
            host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(playUrl)));
        }
        // finish runs after either branch, so the screen closes once the link has been handed off.
        this.activity.finish();
    }
}
