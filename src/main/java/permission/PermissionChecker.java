package permission;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Device features, runtime permissions and the user's consent that the FullLab beacon offers
 * depend on. The consent flags live in the app's preferences file (R.string.shared_pref_prefix).
 */
public final class PermissionChecker {
    /** Preference: the user accepted ("true") or refused ("false") the general beacon offers. */
    public static final String ACEITAR_OFERTAS_GERAIS = "aceitarOfertasGerais";

    private PermissionChecker() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The device has Bluetooth LE and this app is set up for FullLab beacons. */
    public static boolean isBeaconFeatureAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && !context.getString(R.string.uuid_beacon_fulllab).trim().isEmpty();
    }

    /** The device can tell its location. */
    public static boolean hasLocationFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /** Beacons are available and the permissions needed to scan for them are granted. */
    public static boolean hasBeaconPermissions(Context context) {
        if (!isBeaconFeatureAvailable(context) || !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** The device has a Bluetooth adapter and the app may use it. */
    public static boolean hasBluetoothPermission(Context context) {
        if (BluetoothAdapter.getDefaultAdapter() == null) return false;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? granted(context, Manifest.permission.BLUETOOTH_CONNECT)
                : granted(context, Manifest.permission.BLUETOOTH);
    }

    /** The user accepted the general beacon offers. */
    public static boolean isFullLabAuthorized(Context context) {
        return prefs(context).getBoolean(ACEITAR_OFERTAS_GERAIS, false);
    }

    /** The user explicitly refused the general beacon offers. */
    public static boolean isFullLabDenied(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(ACEITAR_OFERTAS_GERAIS) && !prefs.getBoolean(ACEITAR_OFERTAS_GERAIS, false);
    }

    /** Stores a flag in the app's preferences (e.g. MOSTRAR_ALERTA_FULLLAB, aceitarOfertasGerais). */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
