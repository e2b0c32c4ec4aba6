/*
 * Robolectric tests of store favourites. The first test stars a store from its screen and closes
 * the database so the list is read again. It then lists the store from the menu, opens it from the
 * list (which fetches it from the server) and unstars it there. The second test saves a favourite
 * the server does not have, taps it, and confirms the removal dialog. Both end with no favourites
 * stored.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.EntityLoader;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A store added to the favourites from its screen, listed, kept across a restart, and removed. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Finds the favourites list through the helper shared with the store detail tests.
     */
    static ListView favorites(Activity screen) {
        return StoreDetailTest.list(screen, R.id.favoritos_lista_frag);
    }

    @Test
    public void aFavouriteIsAddedListedKeptAfterARestartAndRemoved() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();

        // no favourites yet
        Activity empty = Mall.fromMenu(driver, R.id.menu_favoritos);
        assertTrue("opened " + empty, empty instanceof ListarFavoritosActivity);
        // With no favourites, the empty-list layout is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lista_vazia_layout).getVisibility());

        // the star of the store's screen
        LojaActivity loja = StoreDetailTest.openStore(driver, "Zoom Calçados");
        // The star button appears only after the store screen has loaded, hence the wait.
        AppDriver.waitFor(() -> loja.findViewById(R.id.loja_frag_bt_favorito) != null, 5_000);
        Button favorito = loja.findViewById(R.id.loja_frag_bt_favorito);
        assertEquals(loja.getString(R.string.loja_favoritar), favorito.getText().toString());
        favorito.performClick();
        // The button text switches to "unfavourite" at once on the click.
        assertEquals(loja.getString(R.string.loja_desfavoritar), favorito.getText().toString());

        // Closing the database makes the next screen read the favourite back from storage.
        Mall.closeDatabase();

        // listed from the menu, after the restart
        Activity lista = Mall.fromMenu(driver, R.id.menu_favoritos);
        // On timeout, the message shows the number of saved entities, to tell an unsaved favourite
        // apart from a list that never filled.
        assertTrue("opened " + lista + " " + new EntityLoader(RuntimeEnvironment.getApplication()).listarTodos().size(),
                AppDriver.waitFor(() -> favorites(lista) != null && favorites(lista).getAdapter() != null, 5_000));
        ListView rows = favorites(lista);
        // Two rows with the store at position 1, so position 0 holds another row.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Zoom Calçados", ((app.model.Loja) rows.getAdapter().getItem(1)).nome);
        // Saves a picture of the filled list to the given path.
        AppDriver.picture(lista, "target/screens/stores-favourites.png");

        // a tap fetches the store and opens it; there the star removes it
        Mall.clickRow(rows, 1);
        Activity aberta = driver.follow(lista, 10_000);
        assertTrue("opened " + aberta, aberta instanceof LojaActivity);
        // Opening a favourite fetches the store from the server by id rather than using only the
        // saved copy.
        assertTrue(server.log.contains("GET /lojas/11.json"));
        assertTrue(AppDriver.waitFor(() -> aberta.findViewById(R.id.loja_frag_bt_favorito) != null, 5_000));
        assertEquals("Zoom Calçados", ((TextView) aberta.findViewById(R.id.loja_frag_nome)).getText().toString());
        ((Button) aberta.findViewById(R.id.loja_frag_bt_favorito)).performClick();
        // Unstarring on the opened screen deletes the saved favourite.
        assertTrue(new EntityLoader(RuntimeEnvironment.getApplication()).listarTodos().isEmpty());
    }

    @Test
    public void aFavouriteWhoseStoreIsGoneIsOfferedForRemoval() throws Exception {
        MallServer server = Servers.fresh();
        Mall.device();
        AppDriver driver = new AppDriver();
        app.model.Loja fechada = new app.model.Loja();
        // An id the server has no store for, so opening it is answered with a 404.
        fechada.id = 15;
        fechada.nome = "Loja Fechada";
        // Saved straight through the loader, as a star tap would save it.
        new EntityLoader(RuntimeEnvironment.getApplication()).salvar(fechada);

        Activity lista = Mall.fromMenu(driver, R.id.menu_favoritos);
        assertTrue(AppDriver.waitFor(() -> favorites(lista) != null && favorites(lista).getAdapter() != null, 5_000));
        // Position 1 again, as in the first test, is the saved store's row.
        Mall.clickRow(favorites(lista), 1);
        // the server no longer has it (404): the app asks whether to remove it; OK removes it
        assertTrue(AppDriver.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10_000));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds; this gives the removal 200 ms to finish before the checks.
        AppDriver.waitFor(() -> false, 200);
        assertTrue(new EntityLoader(RuntimeEnvironment.getApplication()).listarTodos().isEmpty());
        // After the removal, the list screen shows its empty layout again.
        assertEquals(View.VISIBLE, lista.findViewById(R.id.lista_vazia_layout).getVisibility());
    }
}
