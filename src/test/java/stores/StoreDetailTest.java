/*
 * Follows a store from the stores tab to its detail screen, then to its offers and an offer's
 * photo gallery, and also opens a store known only by its id. The helpers list and row find a
 * fragment's ListView and the position of a named entry. openStore combines them with
 * Mall.fromBottomBar, Mall.clickRow and driver.follow, so each step waits for the next activity
 * before going on. The picture check advances the paused main looper by hand inside its wait,
 * since the image load does not finish otherwise.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.model.Loja;
import br.com.ralratro.mobitsplaza.FotoVitrineZoomActivity;
import br.com.ralratro.mobitsplaza.GaleriaFotosOfertaActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarOfertasActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A store opened from the list, with its showcase (offers) and an offer's photo gallery. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    /**
     * Gives null rather than throwing while the fragment is not attached or has no view yet, so
     * callers can poll it inside waitFor; the list is the fragment's android.R.id.list child.
     */
    static ListView list(Activity screen, int container) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(container);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
    }

    /** Position of the list row holding the store or offer with this name. */
    static int row(ListView list, String name) {
        // Names are compared exactly, case and accents included, and the first match wins; rows
        // holding other types are passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Loja && name.equals(((Loja) item).nome)) return i;
            if (item instanceof app.model.Oferta && name.equals(((app.model.Oferta) item).nome)) return i;
        }
        // Throws rather than returning a sentinel, so a missing entry fails with its name instead
        // of clicking a wrong row.
        throw new AssertionError(name + " not listed");
    }

    /** Home, the stores tab, then a tap on the store. */
    static LojaActivity openStore(AppDriver driver, String name) throws Exception {
        ListarLojasActivity lojas = (ListarLojasActivity) Mall.fromBottomBar(driver, R.id.menu_lojas);
        // Waits for both the list and its adapter, because the list can exist before its data has
        // been set.
        assertTrue(AppDriver.waitFor(() -> list(lojas, R.id.lojas_lista_frag) != null && list(lojas, R.id.lojas_lista_frag).getAdapter() != null, 10_000));
        ListView list = list(lojas, R.id.lojas_lista_frag);
        Mall.clickRow(list, row(list, name));
        Activity loja = driver.follow(lojas, 5_000);
        assertTrue("opened " + loja, loja instanceof LojaActivity);
        return (LojaActivity) loja;
    }

    @Test
    public void aStoreOpensWithItsContactsAndItsShowcaseLeadsToTheOffersAndTheGallery() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        LojaActivity loja = openStore(driver, "Zoom Calçados");
        assertTrue(AppDriver.waitFor(() -> loja.findViewById(R.id.loja_frag_nome) != null, 5_000));
        assertEquals("Zoom Calçados", ((TextView) loja.findViewById(R.id.loja_frag_nome)).getText().toString());
        assertEquals("L1-020", ((TextView) loja.findViewById(R.id.loja_frag_localizacao)).getText().toString());
        assertEquals("(11) 2045-1100", ((Button) loja.findViewById(R.id.loja_frag_bt_telefone)).getText().toString());
        assertEquals(View.VISIBLE, loja.findViewById(R.id.contatos_layout).getVisibility());
        assertEquals(View.VISIBLE, loja.findViewById(R.id.loja_frag_bt_planta).getVisibility());
        // its picture from the address the server named; the stores listed without one asked for none
        ImageView foto = loja.findViewById(R.id.imagem_loja);
        assertTrue(AppDriver.waitFor(() -> {
            // Picasso hands its results over in batches 200 ms apart on the (paused) clock
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            // A BitmapDrawable shows the picture was decoded and set; anything else, the
            // placeholder included, keeps the loop going.
            return foto.getDrawable() instanceof BitmapDrawable;
        }, 10_000));
        // The log is used as the failure message, so any request made shows up in the report.
        assertFalse(server.log.toString(), server.log.contains("GET /"));
        AppDriver.picture(loja, "target/screens/stores-detail.png");

        // the showcase button opens the store's offers
        Button vitrine = loja.findViewById(R.id.loja_frag_bt_vitrine);
        assertEquals(View.VISIBLE, vitrine.getVisibility());
        vitrine.performClick();
        Activity ofertas = driver.follow(loja, 5_000);
        assertTrue("opened " + ofertas, ofertas instanceof ListarOfertasActivity);
        assertTrue(AppDriver.waitFor(() -> list(ofertas, R.id.ofertas_lista_frag) != null, 10_000));
        // The offers are requested under the store's own id path, which is 11 for this store.
        assertTrue(server.log.contains("GET /lojas/11/ofertas.json"));
        ListView offers = list(ofertas, R.id.ofertas_lista_frag);
        assertEquals(2, offers.getAdapter().getCount());

        // an offer opens its gallery, a photo opens zoomed
        Mall.clickRow(offers, row(offers, "Tênis de corrida"));
        Activity galeria = driver.follow(ofertas, 5_000);
        assertTrue("opened " + galeria, galeria instanceof GaleriaFotosOfertaActivity);
        AppDriver.waitFor(() -> galeria.findViewById(R.id.oferta_galeria) != null, 5_000);
        assertEquals("Tênis Run 2", ((TextView) galeria.findViewById(R.id.oferta_nome_produto)).getText().toString());
        assertEquals("Zoom Calçados", ((TextView) galeria.findViewById(R.id.oferta_nome_loja)).getText().toString());
        Gallery fotos = galeria.findViewById(R.id.oferta_galeria);
        assertEquals(2, fotos.getAdapter().getCount());
        // Clicks the second photo, position 1 with id 1; the zoom screen must receive that photo's
        // path in the urlFoto extra.
        fotos.performItemClick(fotos.getAdapter().getView(1, null, fotos), 1, 1);
        Activity zoom = driver.follow(galeria, 5_000);
        assertTrue("opened " + zoom, zoom instanceof FotoVitrineZoomActivity);
        assertEquals("/img/ofertas/701-2.png", zoom.getIntent().getStringExtra("urlFoto"));
    }

    @Test
    public void aStoreKnownOnlyByItsIdIsFetchedFromTheServer() throws Exception {
        MallServer server = Servers.fresh();
        Mall.device();
        AppDriver driver = new AppDriver();
        // as a push message or a promotion opens it: only the id
        Loja loja = new Loja();
        loja.id = 31;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), br.com.ralratro.mobitsplaza.ancar.LojaActivity.class);
        intent.putExtra("loja", loja);
        Activity screen = driver.start(intent);
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.loja_frag_nome) != null, 10_000));
        // With only an id given, the details come from a request to the store's own path, and the
        // name shown is the one in that reply.
        assertTrue(server.log.contains("GET /lojas/31.json"));
        assertEquals("Cantina da Praça", ((TextView) screen.findViewById(R.id.loja_frag_nome)).getText().toString());
        // a store taking table bookings shows the booking section
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reservaMesa).getVisibility());
    }
}
