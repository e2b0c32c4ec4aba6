/*
 * The host's side of a run on this machine: drives the app under Robolectric the way Android would
 * (launch intent from the manifest, the activities each screen starts), lets the app's background
 * requests reach the replacement server, and takes PNG pictures of the screens.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AppDriver {

    /** Every activity started so far, oldest first. */
    public final List<Activity> screens = new ArrayList<>();

    /** The phone the app runs on: see prepareDevice. */
    public AppDriver() {
        prepareDevice();
    }

    /** Runs the main looper until the condition holds or the time is up (background requests included). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** A finger's tap on a row of a list (lists that listen to touches, not clicks). */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10_000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true, 0);
    }

    /**
     * The device the app runs on: the app installed with its manifest's permissions granted (as
     * `adb install -g` does), free storage (the splash checks for 100 MB), and the manifest's
     * image-loader provider, which Android creates with the app and Robolectric does not.
     */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /** The launcher intent of the manifest. */
    public static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest declares no launcher activity");
        return intent;
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        screens.add(activity);
        return activity;
    }

    /** The next activity the given one started, started in turn; null when it started none in time. */
    public Activity follow(Activity from, long millis) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        // Robolectric logs each start in its for-result queue too: the start taken here leaves that queue as well
        if (next[0] != null && shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().intent == next[0]) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        return next[0] == null || next[0].getComponent() == null ? null : start(next[0]);
    }

    /** Follows started activities from the launcher until one of the given class is reached. */
    public Activity startAppUntil(Class<?> target, long millis) throws ClassNotFoundException {
        Activity current = start(launchIntent());
        long end = System.currentTimeMillis() + millis;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            Activity next = follow(current, Math.max(1, end - System.currentTimeMillis()));
            if (next == null) break;
            current = next;
        }
        return current;
    }

    /** Writes a PNG of the activity's window. */
    public static File picture(Activity activity, String path) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
