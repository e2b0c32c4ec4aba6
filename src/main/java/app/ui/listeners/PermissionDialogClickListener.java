/*
 * Handles dialog clicks for several activities: the action picks the branch, and the activity is
 * cast to the class that branch expects. Unlike the other listeners here, the constructor takes
 * the activity first and the action second. Actions 0 to 3 each finish their activity. Every other
 * action asks a SplashActivity for permissions chosen by the device's API level.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.PalpiteActivity;
import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;

import androidx.core.content.ContextCompat;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public PermissionDialogClickListener(AppCompatActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                Activity barcodeActivity = (BarcodeActivity) this.activity;
                dialog.dismiss();
                barcodeActivity.finish();
                break;
            }
            case 1: {
                PalpiteActivity palpiteActivity = (PalpiteActivity) this.activity;
                Intent intent = new Intent();
                intent.putExtra("promocao", palpiteActivity.promocao);
                // The caller gets result 401 together with the promocao under "promocao".
                palpiteActivity.setResult(401, intent);
                palpiteActivity.finish();
                break;
            }
            case 2: {
                Activity espetaculoActivity = (EspetaculoActivity) this.activity;
                dialog.cancel();
                espetaculoActivity.finish();
                break;
            }
            case 3: {
                Activity frameworkActivity = (FrameworkEstacionamentoFragmentActivity) this.activity;
                // The dialog is left alone here; only the activity is finished.
                frameworkActivity.finish();
                break;
            }
            default: {
                Activity splashActivity = (SplashActivity) this.activity;
                int sdk = Build.VERSION.SDK_INT;
                // For example, on API 34 with notifications granted, fine and coarse location are
                // requested with code 1, and without that grant only notifications are requested,
                // with code 3. On API 31 or 32, fine and coarse use code 1. On API 29, fine and
                // background use code 2. API 30 and anything below 29 request fine location alone,
                // with code 1.
                if (sdk >= 33) {
                    // Notification permission is asked first; location once it is granted
                    if (ContextCompat.checkSelfPermission(splashActivity, "android.permission.POST_NOTIFICATIONS") == 0) {
                        splashActivity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"}, 1);
                    } else {
                        // Answers reach SplashActivity's onRequestPermissionsResult tagged with
                        // these request codes.
                        splashActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
                    }
                } else if (sdk >= 31) {
                    splashActivity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"}, 1);
                } else if (sdk == 29) {
                    splashActivity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_BACKGROUND_LOCATION"}, 2);
                } else {
                    splashActivity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                }
                break;
            }
        }
    }
}
