/*
 * Checks home's search panel against the stub server's "busca.json" requests. The helpers add
 * stores to the server's "lojas" list, open home with the search panel expanded, count logged
 * search requests, and find a result row by title. Each test sets a query, then waits for a result
 * row, for the no-results text, or for a short window with no request. It then checks how many
 * requests were sent and, for a tapped result, the screen started and its extras.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.ItemBusca;
import app.model.Loja;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.LojaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** The home's smart search: 3 characters or more search the server, a result opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchTest {

    /**
     * A store outside the food court, with id 9001, shared by most tests.
     */
    static final JSONObject STORE = store(9001, "Casa Aurora Presentes", false);

    /**
     * Builds a store with one floor that carries a geolocation; the checked JSONException is
     * wrapped in IllegalStateException so the method can set a static field.
     */
    static JSONObject store(int id, String nome, boolean alimentacao) {
        try {
            return new JSONObject().put("id", id).put("nome", nome).put("descricao", "Presentes e decoração")
                    .put("area", "Piso 1").put("alimentacao", alimentacao).put("ativa", true).put("luc", "L1-" + id)
                    .put("imagem", "").put("pisos", new JSONArray().put(new JSONObject().put("piso",
                            new JSONObject().put("id", 1).put("nome", "Piso 1")
                                    .put("geolocalizacao", new JSONObject().put("latitude", -23.5425).put("longitude", -46.4717)))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends the given stores to the server's existing "lojas" list, or to a new list when it has
     * none; the put stores that new list back on the server.
     */
    static MallServer serverWith(JSONObject... stores) throws Exception {
        MallServer server = Servers.fresh();
        JSONArray lojas = server.data.has("lojas") ? server.data.getJSONArray("lojas") : new JSONArray();
        for (JSONObject s : stores) lojas.put(s);
        server.data.put("lojas", lojas);
        return server;
    }

    /**
     * The toolbar button is tapped when it is in the layout; otherwise the search item's action
     * view is expanded directly, and in both cases the search panel must then be visible.
     */
    static DestaquesActivity homeWithSearchOpen(AppDriver driver) throws Exception {
        DestaquesActivity home = Home.open(driver);
        assertTrue("the search button is in the toolbar", AppDriver.waitFor(() -> home.menuBusca != null, 5_000));
        View button = home.findViewById(R.id.menu_bt_busca);
        if (button != null) button.performClick(); else home.menuBusca.expandActionView();
        AppDriver.waitFor(() -> home.menuBusca.isActionViewExpanded(), 2_000);
        assertEquals(View.VISIBLE, home.layoutPesquisa.getVisibility());
        return home;
    }

    /**
     * The count is taken while holding the log's lock, so requests logged by a server that also
     * locks it cannot change the list mid-count.
     */
    static int searches(MallServer server) {
        synchronized (server.log) {
            int n = 0;
            // Only exact "GET /busca.json" lines are counted, so other requests do not affect the
            // number.
            for (String line : server.log) if (line.equals("GET /busca.json")) n++;
            return n;
        }
    }

    /**
     * Returns the first row whose ItemBusca has that exact title, or -1 when there is no adapter
     * or no such row.
     */
    static int position(ListView list, String titulo) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemBusca && titulo.equals(((ItemBusca) item).titulo)) return i;
        }
        return -1;
    }

    @Test
    public void searchFindsAStoreAndOpensIt() throws Exception {
        MallServer server = serverWith(STORE);
        AppDriver driver = new AppDriver();
        DestaquesActivity home = homeWithSearchOpen(driver);

        // setQuery with submit false only changes the text, as typing would.
        home.searchView.setQuery("aurora", false);

        ListView results = home.listaResultados;
        assertTrue(AppDriver.waitFor(() -> position(results, "Casa Aurora Presentes") >= 0, 10_000));
        // Exactly one request is sent for the query.
        assertEquals(1, searches(server));
        AppDriver.picture(home, "target/screens/navigation-search.png");
        int row = position(results, "Casa Aurora Presentes");
        // The row's view is built from the adapter so the item click carries the same view,
        // position and id a real tap would.
        results.performItemClick(results.getAdapter().getView(row, null, results), row, results.getAdapter().getItemId(row));

        // The store screen is started for a result, and the store travels as the "loja" extra.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LojaActivity.class.getName(), next.getComponent().getClassName());
        Loja loja = (Loja) next.getExtras().get("loja");
        assertEquals(9001, loja.id);
        assertEquals("Casa Aurora Presentes", loja.nome);
    }

    @Test
    public void aTwoCharacterQuerySendsNothing() throws Exception {
        MallServer server = serverWith(STORE);
        AppDriver driver = new AppDriver();
        DestaquesActivity home = homeWithSearchOpen(driver);

        // Two characters are below the three-character minimum for a search.
        home.searchView.setQuery("au", false);

        // waitFor returning false means no search request was logged within 1,500 ms.
        assertFalse(AppDriver.waitFor(() -> searches(server) > 0, 1_500));
        assertEquals(View.VISIBLE, home.avisoPesquisa.getVisibility());
        // The warning shows and no adapter is ever set on the results list.
        assertEquals(null, home.listaResultados.getAdapter());
    }

    @Test
    public void typingFastSendsOneSearchForTheLastText() throws Exception {
        MallServer server = serverWith(STORE, store(9002, "Café Central", true));
        AppDriver driver = new AppDriver();
        DestaquesActivity home = homeWithSearchOpen(driver);

        // Two queries in quick succession: the test expects a single request, and the row it waits
        // for matches the second text.
        home.searchView.setQuery("caf", false);
        home.searchView.setQuery("café", false);

        ListView results = home.listaResultados;
        // "Café Central" is listed under the food court
        assertTrue(AppDriver.waitFor(() -> position(results, "Café Central") >= 0, 10_000));
        assertEquals(1, searches(server));
        // A store with alimentacao set to true is grouped under the food-court section label.
        assertEquals(home.getString(R.string.secao_alimentacao), ((ItemBusca) results.getAdapter().getItem(position(results, "Café Central"))).grupo);
    }

    @Test
    public void aSearchWithoutResultsSaysSo() throws Exception {
        MallServer server = serverWith(STORE);
        AppDriver driver = new AppDriver();
        DestaquesActivity home = homeWithSearchOpen(driver);

        // A query that matches no store or service.
        home.searchView.setQuery("zzzxq", false);

        assertTrue(AppDriver.waitFor(() -> home.textoSemResultado.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(1, searches(server));
        // The no-results text shows, yet an adapter is set, holding zero rows.
        assertEquals(0, home.listaResultados.getAdapter().getCount());
    }

    @Test
    public void aServiceFoundOpensTheServicesList() throws Exception {
        MallServer server = serverWith(STORE);
        // Reuses the server's service list when it has one and adds a service whose title differs
        // from the query only by an accent.
        JSONArray servicos = server.data.has("servicos") ? server.data.getJSONArray("servicos") : new JSONArray();
        servicos.put(new JSONObject().put("id", 9901).put("titulo", "Fraldário Aurora").put("descricao", "Trocador e poltrona")
                .put("localizacao", "Piso 2"));
        server.data.put("servicos", servicos);
        AppDriver driver = new AppDriver();
        DestaquesActivity home = homeWithSearchOpen(driver);

        // The query is unaccented while the service title has an accent, yet the row must appear.
        home.searchView.setQuery("fraldario", false);

        ListView results = home.listaResultados;
        assertTrue(AppDriver.waitFor(() -> position(results, "Fraldário Aurora") >= 0, 10_000));
        int row = position(results, "Fraldário Aurora");
        results.performItemClick(results.getAdapter().getView(row, null, results), row, results.getAdapter().getItemId(row));

        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity.class.getName(), next.getComponent().getClassName());
        // The services list is started for a result, with the extra marking that it came from the
        // search.
        assertTrue(next.getBooleanExtra("veioDaBuscaInteligente", false));
    }
}
