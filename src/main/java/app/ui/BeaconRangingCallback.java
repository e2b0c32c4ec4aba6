/*
 * Reacts to each batch of ranged beacons by sending at most one campaign request per listed beacon
 * within a cooldown window. For each beacon it looks in the listaBeacons set in shared preferences
 * for a matching major#minor entry. It then reads when a campaign was last sent for that pair.
 * When none was sent, or the window has passed, it stores the current time under the key
 * major#minor and starts a CampanhaRequest with the beacon's UUID, major, minor and computed
 * distance.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.beacon.BeaconDistance;
import app.beacon.BeaconInfo;
import app.beacon.BeaconManager;
import app.network.BeaconStore;
import app.network.CampanhaRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listener de retorno que executa a partir da proximidade com Beacons.
 */
public final class BeaconRangingCallback implements BeaconManager.RangingListener {
    public BeaconRangingCallback() {
    }

    @Override
    public void onBeaconsDiscovered(List beaconInfos) {
        // Built once per batch; its context serves every shared-preferences read and write below.
        final BeaconStore beaconStore = new BeaconStore(RalratroApp.getAppContext());

        /* Captura o retorno da proximidade com algum Beacon. */
        if ((beaconInfos != null) && !beaconInfos.isEmpty()) {
            /* Percorre os beacons encontrados. */
            for (final BeaconInfo beacon : (List<BeaconInfo>) beaconInfos) {
                boolean contem = false;
                // The set is re-read for every beacon. A missing key gives an empty set, which
                // leaves contem false and skips the beacon.
                final Set<String> definitions =
                  beaconStore.context.getSharedPreferences(beaconStore.context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                    .getStringSet("listaBeacons", new HashSet<String>());

                if ((definitions != null) && !definitions.isEmpty()) {
                    for (final String elemento : definitions) {
                        // Each entry needs at least two numeric parts split on #. For example
                        // "100#7" gives {100, 7} and matches major 100, minor 7. Extra parts are
                        // parsed but ignored, and a non-numeric part throws NumberFormatException.
                        final String[] transformado = elemento.split("#");
                        final int[] valores = new int[transformado.length];

                        for (int i = 0; i < transformado.length; i++) {
                            valores[i] = Integer.valueOf(transformado[i]);
                        }

                        if (valores[0] == beacon.major && valores[1] == beacon.minor) {
                            contem = true;

                            break;
                        }
                    }
                }

                if (contem) {
                    // The last send time uses the same major#minor key; 0 means no campaign was
                    // sent yet for this pair.
                    final long tempoBeacon =
                      beaconStore.context.getSharedPreferences(beaconStore.context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                        .getLong(beacon.major + "#" + beacon.minor, 0);
                    boolean deveEnviarCampanha = true;

                    if (tempoBeacon != 0) {
                        final long diferencaTempo = System.currentTimeMillis() - tempoBeacon;
                        final int tempoMax =
                          beaconStore.context.getResources().getInteger(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.tempo_contingencia_beacon);

                        // Both sides are in milliseconds. Sent at 1,000,000 and now 1,030,000
                        // gives 30,000, which is skipped if tempo_contingencia_beacon is 60,000. A
                        // difference equal to the limit sends again.
                        if (diferencaTempo < tempoMax) {
                            deveEnviarCampanha = false;
                        }
                    }

                    if (deveEnviarCampanha) {
                        final SharedPreferences.Editor editor =
                          beaconStore.context.getSharedPreferences(beaconStore.context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE)
                            .edit();
                        final Long tsLong = System.currentTimeMillis();

                        // The timestamp is saved before the request starts, so the window applies
                        // even if the request fails.
                        editor.putLong(beacon.major + "#" + beacon.minor, tsLong);
                        editor.apply();

                        final Double distancia =
                          BeaconDistance.calculate(beacon);

                        new CampanhaRequest(
                          beaconStore,
                          beaconStore.context,
                          beacon.proximityUuid.toString(),
                          String.valueOf(beacon.major),
                          String.valueOf(beacon.minor),
                          String.valueOf(distancia)).start();

                    }
                }
            }
        }
    }
}
