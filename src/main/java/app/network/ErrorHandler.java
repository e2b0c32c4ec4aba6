package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.logging.Logger;

import java.util.Set;

/**
 * Listener of the beacon list request (DevicesListRequest): keeps the "major#minor" keys of the
 * beacons that have campaigns in the preference "listaBeacons", which BeaconRangingCallback
 * reads. A failure keeps the list saved before and is only logged.
 */
public final class ErrorHandler implements ConnectionListener {
    public Context context;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask resp) {
        @SuppressWarnings("unchecked")
        Set<String> beacons = (Set<String>) resp.getResult();

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        editor.putStringSet("listaBeacons", beacons);
        editor.apply();
    }

    @Override
    public void conexaoRetornouComErro(HttpTask resp) {
        Logger.logError("Beacon list not updated (" + resp.error.getCode() + ")", resp.error);
    }
}
