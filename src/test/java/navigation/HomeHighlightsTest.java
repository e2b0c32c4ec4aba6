/*
 * Checks that home fills its highlight cards from the stub server's "destaques" list, and that
 * tapping a card or a tile starts the expected screen. Each test builds a fresh server, changes
 * its data before home opens, then waits until the event card is visible or the progress bar is
 * gone. Only after that wait are the cards read. The featured helper pulls a highlight's object
 * from the same server data that home loaded, so expected values follow that data. The text helper
 * reads a TextView's text.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Home shows the highlight cards the server answers, and a card opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeHighlightsTest {

    /**
     * Returns the "objeto" of the first highlight whose "tipo" equals the given type; if no entry
     * has that type, it throws an AssertionError naming the type, so a missing fixture fails the
     * test plainly.
     */
    static JSONObject featured(MallServer server, String tipo) throws Exception {
        JSONArray destaques = server.data.getJSONArray("destaques");
        for (int i = 0; i < destaques.length(); i++) {
            if (tipo.equals(destaques.getJSONObject(i).getString("tipo"))) return destaques.getJSONObject(i).getJSONObject("objeto");
        }
        throw new AssertionError("no featured " + tipo);
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if it is
     * not in the layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheServersHighlights() throws Exception {
        MallServer server = Servers.fresh();
        // With the area lists removed, each card title compared below can only come from the
        // highlight object itself.
        server.data.remove("eventos");
        server.data.remove("filmes");
        server.data.remove("promocoes");
        server.data.remove("cupons");
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);

        // The event card becoming visible marks the highlights as loaded; up to 20,000 ms are
        // allowed.
        assertTrue(AppDriver.waitFor(() -> home.eventoLayout.getVisibility() == View.VISIBLE, 20_000));
        AppDriver.picture(home, "target/screens/navigation-home.png");
        // Proves the cards came from the server's highlights request.
        assertTrue(server.log.contains("GET /destaques.json"));
        assertEquals(featured(server, "evento").getString("titulo"), text(home, R.id.destaque_evento_titulo));
        assertEquals(featured(server, "filme").getString("nome"), text(home, R.id.destaque_filme_titulo));
        assertEquals(featured(server, "promo").getString("nome"), text(home, R.id.destaque_promo_titulo));
        assertEquals(featured(server, "noticia").getString("titulo"), text(home, R.id.destaque_noticia_titulo));
        assertEquals(featured(server, "cupom").getString("titulo"), text(home, R.id.destaque_cupom_titulo));
        // Once loading is done, the progress bar is gone and the parking card shows.
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertEquals(View.VISIBLE, home.estacionamentoLayout.getVisibility());
    }

    @Test
    public void aFeaturedItemShowsAsItsAreaHasItNow() throws Exception {
        MallServer server = Servers.fresh();
        // A copy of the featured event with a new title becomes the only entry in "eventos"; the
        // card must then show the title from that list instead of the one in the highlight.
        JSONObject evento = new JSONObject(featured(server, "evento").toString()).put("titulo", "Festival de Inverno – nova data");
        server.data.put("eventos", new JSONArray().put(evento));
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);

        assertTrue(AppDriver.waitFor(() -> home.eventoLayout.getVisibility() == View.VISIBLE, 20_000));
        assertEquals("Festival de Inverno – nova data", text(home, R.id.destaque_evento_titulo));
    }

    @Test
    public void withoutHighlightsOnlyTheFixedCardsShow() throws Exception {
        MallServer server = Servers.fresh();
        // An empty highlight list means no highlight card should ever become visible, so the wait
        // below uses the progress bar instead.
        server.data.put("destaques", new JSONArray());
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);

        assertTrue(AppDriver.waitFor(() -> home.progressBar.getVisibility() == View.GONE, 20_000));
        // The highlight cards stay gone while the fixed parking and loyalty cards show.
        assertEquals(View.GONE, home.eventoLayout.getVisibility());
        assertEquals(View.GONE, home.promoLayout.getVisibility());
        assertEquals(View.GONE, home.noticiaLayout.getVisibility());
        assertEquals(View.VISIBLE, home.estacionamentoLayout.getVisibility());
        assertEquals(View.VISIBLE, home.fidelidadeLayout.getVisibility());
    }

    @Test
    public void theEventCardOpensTheEvent() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);
        assertTrue(AppDriver.waitFor(() -> home.eventoLayout.getVisibility() == View.VISIBLE, 20_000));

        home.findViewById(R.id.destaque_bt_evento).performClick();

        // getNextStartedActivity returns and removes the intent the click started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EventoActivity.class.getName(), next.getComponent().getClassName());
        // The event travels as the "evento" extra; its id must equal the featured event's id.
        app.model.Evento evento = (app.model.Evento) next.getExtras().get("evento");
        assertEquals(featured(server, "evento").getInt("id"), evento.id);
    }

    @Test
    public void theTilesOpenTheirScreens() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);
        // Tiles and expected screens are parallel arrays matched by index.
        int[] tiles = {R.id.destaque_tile_lojas, R.id.destaque_tile_alimentacao, R.id.destaque_tile_cinema,
                R.id.destaque_tile_eventos, R.id.destaque_tile_promocoes, R.id.destaque_tile_cupons};
        Class<?>[] screens = {br.com.ralratro.mobitsplaza.ListarLojasActivity.class, br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity.class,
                br.com.ralratro.mobitsplaza.ListarFilmesActivity.class, br.com.ralratro.mobitsplaza.ListarEventosActivity.class,
                br.com.ralratro.mobitsplaza.ListarPromocoesActivity.class, br.com.ralratro.mobitsplaza.ListarCuponsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each read removes the intent it returns, so each pass sees only the screen its own
            // tile started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
