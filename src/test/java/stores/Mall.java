package stores;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;

/** The ways into the store screens a user takes: home, its bottom bar and the full menu. */
final class Mall {

    private Mall() {
    }

    /**
     * The phone as Android sets it up at the app's start: its providers (Picasso takes its Context
     * from its own) and the runtime permissions granted.
     */
    static void device() throws Exception {
        // a new process: Robolectric keeps static state between tests, the app's database included
        closeDatabase();
        AppDriver.prepareDevice();
    }

    static DestaquesActivity home(AppDriver driver) throws Exception {
        device();
        return testing.App.home(driver);
    }

    /** Home, then the bottom bar's item. */
    static Activity fromBottomBar(AppDriver driver, int itemId) throws Exception {
        return testing.App.barra(driver, home(driver), itemId);
    }

    /** Home, the bottom bar's "menu", then the menu's item. */
    static Activity fromMenu(AppDriver driver, int itemId) throws Exception {
        Activity menu = fromBottomBar(driver, R.id.menu_menu);
        assertTrue("opened " + menu, menu instanceof MenuActivity);
        NavigationView list = menu.findViewById(R.id.navigation_view);
        assertTrue(AppDriver.waitFor(() -> list.getMenu().findItem(itemId) != null && list.getMenu().findItem(itemId).isVisible(), 3_000));
        View row = itemView(list, itemId);
        if (row != null) {
            row.performClick();
        } else {
            // a row further down the list than the screen shows: what its tap does
            list.getMenu().performIdentifierAction(itemId, 0);
        }
        return driver.follow(menu, 5_000);
    }

    static View itemView(View root, int itemId) {
        if (root instanceof MenuView.ItemView) {
            MenuItemImpl data = ((MenuView.ItemView) root).getItemData();
            if (data != null && data.getItemId() == itemId) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = itemView(group.getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the list out so its rows exist, then clicks the row at position. */
    static void clickRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The phone loses its connection: no active network, the server out of reach. */
    static void offline() throws Exception {
        Object running = System.getProperties().get("testing.Servers.running");
        running.getClass().getMethod("stop").invoke(running);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The app's process ends: its open database goes with it; the next use opens the file again. */
    static void closeDatabase() throws Exception {
        java.lang.reflect.Field instance = app.database.DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object open = instance.get(null);
        if (open != null) ((app.database.DatabaseHelper) open).close();
        instance.set(null, null);
    }
}
