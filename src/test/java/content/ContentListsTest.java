/*
 * Opens each content list screen directly by an explicit intent and waits until the list the
 * server fed has rows. It then taps the first item and checks that the detail screen that follows
 * shows the same title. listIn finds the list inside the fragment hosted in a frame, and shows
 * searches a view tree for text. click and clickFirst tap a row and return the screen started from
 * the list through driver.follow. A few tests also check a row's or a detail's layout.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.NoticiaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.YoutubeVideoPlayer;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** Each content list, opened as the menu opens it, shows the server's items and opens one. */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {

    private static Activity open(AppDriver driver, Class<?> screen) throws Exception {
        // prepareDevice readies the device (it starts Picasso's content provider) before the
        // screen opens, without passing through the splash or home.
        AppDriver.prepareDevice();
        return driver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Returns null until the fragment in frameId has a view, an android.R.id.list ListView and an
     * adapter with at least one row, so waitFor can poll it.
     */
    static ListView listIn(Activity screen, int frameId) {
        Fragment fragment = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(frameId);
        if (fragment == null || fragment.getView() == null) return null;
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // With header views, getAdapter returns the wrapping adapter, whose count includes the
        // headers. A header alone can therefore pass this check, which is why listAndOpen also
        // waits for a title.
        return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
    }

    /**
     * Depth-first search that is true if this view or any TextView below it contains text as a
     * substring; views of other kinds end their branch.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Activity click(AppDriver driver, Activity screen, ListView list, int row) throws Exception {
        // performItemClick needs a row view, so one is built fresh from the adapter for that
        // position; the screen the click starts is then followed for up to 5 s.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        return driver.follow(screen, 5_000);
    }

    private static Activity clickFirst(AppDriver driver, Activity screen, ListView list) throws Exception {
        // Positions after the headers are the server's items, so with two headers the first item
        // is at position 2.
        return click(driver, screen, list, list.getHeaderViewsCount());
    }

    static Activity listAndOpen(AppDriver driver, Class<?> listScreen, int frameId, String firstTitle) throws Exception {
        Activity screen = open(driver, listScreen);
        // A one-element array lets the lambda keep the ListView it found for the steps after the
        // wait.
        ListView[] list = new ListView[1];
        assertTrue(AppDriver.waitFor(() -> (list[0] = listIn(screen, frameId)) != null, 10_000));
        // Waits for the expected first title, since a list can be counted ready before the
        // server's rows are shown.
        assertTrue(AppDriver.waitFor(() -> shows(list[0], firstTitle), 2_000));
        return clickFirst(driver, screen, list[0]);
    }

    @Test
    public void theEventsListOpensAnEvent() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity evento = listAndOpen(driver, ListarEventosActivity.class, R.id.eventos_lista_frag, "Festival de Inverno");
        assertTrue(server.log.contains("GET /eventos.json"));
        assertTrue("opened " + evento, evento instanceof EventoActivity);
        assertTrue(AppDriver.waitFor(() -> shows(evento.getWindow().getDecorView(), "Festival de Inverno"), 5_000));
    }

    @Test
    public void anEventRowReadsFromItsStartToItsEndAndAOneDayEventShowsOneDate() throws Exception {
        Servers.fresh();
        Activity screen = open(new AppDriver(), ListarEventosActivity.class);
        ListView[] list = new ListView[1];
        assertTrue(AppDriver.waitFor(() -> (list[0] = listIn(screen, R.id.eventos_lista_frag)) != null, 10_000));
        // The server's events follow the headers in order: the festival first, then the next one.
        int first = list[0].getHeaderViewsCount();
        View festival = list[0].getAdapter().getView(first, null, list[0]);
        assertEquals("10/12/2026", text(festival, R.id.evento_lista_data_inicio));
        // A multi-day event shows start, connector and end; a one-day event hides both the
        // connector and the end date.
        assertEquals(View.VISIBLE, festival.findViewById(R.id.evento_lista_conector).getVisibility());
        assertEquals("31/01/2027", text(festival, R.id.evento_lista_data_fim));
        View papaiNoel = list[0].getAdapter().getView(first + 1, null, list[0]);
        assertEquals("20/12/2026", text(papaiNoel, R.id.evento_lista_data_inicio));
        assertEquals(View.GONE, papaiNoel.findViewById(R.id.evento_lista_conector).getVisibility());
        assertEquals(View.GONE, papaiNoel.findViewById(R.id.evento_lista_data_fim).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFilmsListOpensAFilm() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity filme = listAndOpen(driver, ListarFilmesActivity.class, R.id.filmes_lista_frag, "A Grande Viagem");
        assertTrue(server.log.contains("GET /filmes.json"));
        assertTrue("opened " + filme, filme instanceof FilmeActivity);
        assertTrue(AppDriver.waitFor(() -> shows(filme.getWindow().getDecorView(), "A Grande Viagem"), 5_000));
        // the trailer's picture opens the player on the film's trailer (the player needs the WebView)
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        webview.applicationInfo = new ApplicationInfo();
        webview.applicationInfo.packageName = webview.packageName;
        // Registers a WebView package record with the shadow package manager before the trailer is
        // tapped.
        shadowOf(filme.getPackageManager()).installPackage(webview);
        filme.findViewById(R.id.imagem_principal_trailer_filme).performClick();
        // The player is taken from the started-activity queue rather than followed, so only its
        // intent is checked.
        Intent player = shadowOf(filme).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", player.getStringExtra("videoId"));
    }

    @Test
    public void theShowsListOpensAShow() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity screen = open(driver, ListarEspetaculosActivity.class);
        // This list sits directly in the activity's layout, not in a fragment, so listIn does not
        // apply.
        ListView list = screen.findViewById(R.id.espetaculos_lista);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && shows(list, "O Quebra-Nozes"), 10_000));
        assertTrue(server.log.contains("GET /espetaculos.json"));
        Activity espetaculo = clickFirst(driver, screen, list);
        assertTrue("opened " + espetaculo, espetaculo instanceof EspetaculoActivity);
        assertTrue(AppDriver.waitFor(() -> shows(espetaculo.getWindow().getDecorView(), "O Quebra-Nozes"), 5_000));
    }

    @Test
    public void theNewsListOpensANewsItem() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity noticia = listAndOpen(driver, ListarNoticiasActivity.class, R.id.noticias_lista_frag, "Novo horário");
        assertTrue(server.log.contains("GET /noticias.xml"));
        assertTrue("opened " + noticia, noticia instanceof NoticiaActivity);
        assertTrue(AppDriver.waitFor(() -> shows(noticia.getWindow().getDecorView(), "Novo horário"), 5_000));
    }

    /**
     * The pt-rBR qualifier also sets the default locale, which the assertion below checks before
     * the date is read.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void thePromotionsListOpensAPromotion() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity promocao = listAndOpen(driver, ListarPromocoesActivity.class, R.id.promocoes_lista_frag, "Compre e Ganhe de Natal");
        assertTrue(server.log.contains("GET /promos.json"));
        assertTrue("opened " + promocao, promocao instanceof PromocaoActivity);
        assertTrue(AppDriver.waitFor(() -> shows(promocao.getWindow().getDecorView(), "Compre e Ganhe de Natal"), 5_000));
        // the validity date (yyyy-MM-dd from the server) in the Portuguese form on a Portuguese phone
        assertTrue(java.util.Locale.getDefault().getLanguage().equals("pt"));
        assertTrue(shows(promocao.getWindow().getDecorView(), "31/12/2026"));
        // no store and no partner: neither button is there
        assertFalse(promocao.findViewById(R.id.promocao_bt_loja).isShown());
        assertFalse(promocao.findViewById(R.id.promocao_bt_parceiro).isShown());
    }
}
