/*
 * Opens home, taps the tile tagged "moda" and checks that the store list screen shows, in order,
 * the two store names the freshly seeded stub server holds for that tag, after the app asked it
 * for the stores list. The stores helper reads the names straight from the list fragment's
 * adapter, and the test polls it until the list is loaded.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.Loja;
import br.com.ralratro.mobitsplaza.ListarLojasComTagActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Home's tag tile: the active stores the server has under the tile's tag. */
@RunWith(RobolectricTestRunner.class)
public class StoresByTagTest {

    /** The stores the list shows, by name. */
    static List<String> stores(Activity screen) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.lojas_lista_frag);
        List<String> names = new ArrayList<>();
        // Returns an empty list instead of failing while the fragment or its view is not yet
        // created, so the helper can be polled inside waitFor.
        if (fragment == null || fragment.getView() == null) return names;
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only Loja rows count; any other kind of adapter item is skipped.
            if (adapter.getItem(i) instanceof Loja) names.add(((Loja) adapter.getItem(i)).nome);
        }
        return names;
    }

    @Test
    public void homesTagTileListsTheStoresOfThatTag() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Mall.home(driver);
        // Checks the tile's tag first, so tapping the wrong tile fails here and not later as a
        // puzzling list mismatch.
        assertEquals("moda", home.findViewById(R.id.destaque_tile_moda).getTag());
        home.findViewById(R.id.destaque_tile_moda).performClick();
        Activity screen = driver.follow(home, 5_000);
        assertTrue("opened " + screen, screen instanceof ListarLojasComTagActivity);

        // The server log is the failure message, so a timeout shows which requests the app made.
        assertTrue(server.log.toString(), AppDriver.waitFor(() -> !stores(screen).isEmpty(), 10_000));
        assertTrue(server.log.contains("GET /lojas.json"));
        assertEquals(List.of("Arte & Moda", "moda jovem"), stores(screen));
    }
}
