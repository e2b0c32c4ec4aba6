/*
 * Checks the stores tab list and two narrower lists by reading every row the adapter builds. Loja
 * rows give their name; any other row is read as section header text with a leading "#". The tab
 * test drives the sort dialog and the search box and compares the whole row list after each
 * change. The offline test stops the server and removes the network, then expects the same rows
 * from what was kept. The last test checks that the food list and the table-booking list hold only
 * their own stores.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.model.Loja;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ancar.ListarLojasComReservaMesaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The store lists: loaded from the server, kept offline, sorted and searched. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /** The rows the list shows: section titles as "#title", stores by name. */
    static List<String> rows(Activity screen) {
        // Assumes the fragment and its view exist; callers that poll use listed, which checks both
        // first.
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.lojas_lista_frag);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter yields an empty list rather than an exception, which lets listed keep
        // returning false while the data is still loading.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Any non-Loja row is cast to TextView as getView builds it with no recycled view; a
            // header of another view type would throw here.
            rows.add(item instanceof Loja ? ((Loja) item).nome : "#" + ((android.widget.TextView) adapter.getView(i, null, list)).getText());
        }
        return rows;
    }

    static boolean listed(Activity screen) {
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.lojas_lista_frag);
        // The checks short-circuit, so rows is reached only once the fragment and its view exist,
        // and polling before attachment returns false instead of throwing.
        return fragment != null && fragment.getView() != null && !rows(screen).isEmpty();
    }

    @Test
    public void theStoresTabListsTheStoresOfTheAreaSortedAndSearched() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity screen = Mall.fromBottomBar(driver, R.id.menu_lojas);
        assertTrue("opened " + screen, screen instanceof ListarLojasActivity);
        ListarLojasActivity lojas = (ListarLojasActivity) screen;
        assertTrue(AppDriver.waitFor(() -> listed(lojas), 10_000));
        assertTrue(server.log.contains("GET /lojas.json"));

        // A-Z by initial letter, accents and case aside; the expansion stores (another area) are not there
        assertEquals(List.of("#A", "Arte & Moda", "#B", "Bazar Oriental", "#M", "moda jovem", "#Z", "Zoom Calçados"), rows(lojas));
        AppDriver.picture(lojas, "target/screens/stores-list.png");

        // by floor, through the sort dialog of the toolbar
        shadowMenuClick(lojas, R.id.menu_bt_filtrar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the sort dialog orders by floor, as the next assertion shows; the clicked
        // view is passed as null.
        dialog.getListView().performItemClick(null, 1, 1);
        // An always-false condition: a 200 ms pause for the re-sorted rows to reach the list.
        AppDriver.waitFor(() -> false, 200);
        assertEquals(List.of("#Térreo", "Arte & Moda", "moda jovem", "#Piso 1", "Bazar Oriental", "Zoom Calçados"), rows(lojas));

        // by category (segment)
        shadowMenuClick(lojas, R.id.menu_bt_filtrar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        AppDriver.waitFor(() -> false, 200);
        assertEquals(List.of("#Calçados", "Zoom Calçados", "#Casa", "Bazar Oriental", "#Moda", "Arte & Moda", "moda jovem"), rows(lojas));

        // the search keeps the order and filters by name, any case
        lojas.searchView.setQuery("MODA", false);
        AppDriver.waitFor(() -> false, 200);
        assertEquals(List.of("#Moda", "Arte & Moda", "moda jovem"), rows(lojas));
    }

    @Test
    public void withoutConnectionTheListComesFromTheStoresKeptOnTheDevice() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        ListarLojasActivity first = (ListarLojasActivity) Mall.fromBottomBar(driver, R.id.menu_lojas);
        assertTrue(AppDriver.waitFor(() -> listed(first), 10_000));

        // the phone goes offline; the list opened again shows what was kept
        Mall.offline();
        // A new activity instance, started directly, so nothing from the first screen's views can
        // carry over.
        Activity again = driver.start(new Intent(RuntimeEnvironment.getApplication(), ListarLojasActivity.class));
        assertTrue(AppDriver.waitFor(() -> listed(again), 10_000));
        // The rows match the online result exactly, order and sections included.
        assertEquals(List.of("#A", "Arte & Moda", "#B", "Bazar Oriental", "#M", "moda jovem", "#Z", "Zoom Calçados"), rows(again));
    }

    @Test
    public void theFoodCourtAndTheTableBookingListsShowTheirOwnStores() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity food = Mall.fromMenu(driver, R.id.menu_alimentacao);
        assertTrue("opened " + food, food instanceof ListarLojasAlimentacaoActivity);
        assertTrue(AppDriver.waitFor(() -> listed(food), 10_000));
        // Only food stores are listed, under their own initial-letter sections.
        assertEquals(List.of("#A", "Açaí Tropical", "#C", "Cantina da Praça"), rows(food));

        Intent booking = new Intent(RuntimeEnvironment.getApplication(), ListarLojasComReservaMesaActivity.class);
        // Started with veio_de_reserva set to true; only the store that takes table bookings is
        // listed, the same store whose detail shows the booking section in StoreDetailTest.
        booking.putExtra("veio_de_reserva", true);
        Activity reserva = driver.start(booking);
        assertTrue(AppDriver.waitFor(() -> listed(reserva), 10_000));
        assertEquals(List.of("#C", "Cantina da Praça"), rows(reserva));
    }

    /**
     * Goes through Robolectric's shadow of the activity, which dispatches the item as a toolbar
     * tap would; the dialog it opens is then read with ShadowDialog.getLatestDialog.
     */
    static void shadowMenuClick(Activity activity, int itemId) {
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(itemId);
    }
}
