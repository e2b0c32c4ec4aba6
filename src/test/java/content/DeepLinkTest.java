/*
 * Checks that each deep-link type reaches its own screen and that the screen fetches its item from
 * the mall server by key. Each test resets the server with Servers.fresh and calls openLink with a
 * query. openLink starts the splash with a VIEW intent, watches what the splash starts until an
 * intent for the expected screen class appears, and then starts that screen itself. The test then
 * waits for the item's title and reads the server log for the GET by key. The last test uses a key
 * the server does not have and expects the film-not-found message in a dialog.
 */
package content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * A deep link (…?t=<type>&ccv=<key>, plus cf=<coupon kind> for a coupon) opening the app: the splash puts the linked screen over home, and
 * that screen fetches its item by the key.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** The app started from the link; the screen the splash opened over home. */
    private static Activity openLink(String query, Class<?> screen) throws Exception {
        AppDriver driver = new AppDriver();
        Intent link = AppDriver.launchIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://127.0.0.1:" + MallServer.PORT + "/app?" + query));
        Activity splash = driver.start(link);
        // The lambda can only capture effectively final locals, so the match goes into this
        // one-element array.
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> {
            // Each poll drains every intent started so far, not only the first, because the splash
            // may start home before the linked screen. Intents for any other class are dropped.
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        }, 30_000));
        // The shadow only records started intents, so the linked screen is created here from the
        // recorded intent.
        return driver.start(opened[0]);
    }

    private static boolean shows(Activity screen, String text) {
        // The item comes from the server after the screen opens, so the text is polled for up to
        // 10 000 ms across the whole decor view tree.
        return AppDriver.waitFor(() -> ContentListsTest.shows(screen.getWindow().getDecorView(), text), 10_000);
    }

    @Test
    public void anEventLinkOpensTheEvent() throws Exception {
        MallServer server = Servers.fresh();
        Activity evento = openLink("t=evento&ccv=ev102", EventoActivity.class);
        assertTrue(shows(evento, "Chegada do Papai Noel"));
        // The exact path with "chave/ev102" shows the screen fetched the event by the link's ccv
        // key.
        assertTrue(server.log.contains("GET /api/v1/eventos/chave/ev102.json"));
        // a one-day event shows its single date
        assertTrue(ContentListsTest.shows(evento.getWindow().getDecorView(), "20/12/2026"));
    }

    @Test
    public void aFilmLinkOpensTheFilm() throws Exception {
        MallServer server = Servers.fresh();
        Activity filme = openLink("t=filme&ccv=fi202", FilmeActivity.class);
        assertTrue(shows(filme, "Noite Estrelada"));
        assertTrue(server.log.contains("GET /api/v1/filmes/chave/fi202.json"));
    }

    @Test
    public void aShowLinkOpensTheShow() throws Exception {
        MallServer server = Servers.fresh();
        Activity espetaculo = openLink("t=espetaculo&ccv=es251", EspetaculoActivity.class);
        assertTrue(shows(espetaculo, "O Quebra-Nozes"));
        assertTrue(server.log.contains("GET /api/v1/espetaculos/chave/es251.json"));
    }

    @Test
    public void aPromotionLinkOpensThePromotion() throws Exception {
        MallServer server = Servers.fresh();
        Activity promocao = openLink("t=promo&ccv=pr302", PromocaoActivity.class);
        assertTrue(shows(promocao, "Liquida Verão"));
        assertTrue(server.log.contains("GET /api/v1/promos/chave/pr302.json"));
    }

    @Test
    public void aCouponLinkOpensTheCoupon() throws Exception {
        MallServer server = Servers.fresh();
        // The coupon link also carries cf=normal. The fetch is still by key, at
        // cupons/chave/cafe10.
        Activity cupom = openLink("t=cupom&ccv=cafe10&cf=normal", VerCupomActivity.class);
        assertTrue(shows(cupom, "10% de desconto em qualquer café"));
        assertTrue(server.log.contains("GET /api/v1/cupons/chave/cafe10.json"));
    }

    @Test
    public void anUnknownKeyShowsTheNotFoundMessage() throws Exception {
        Servers.fresh();
        // "nao-existe" is not a key in the fresh server data, so the film fetch cannot find an
        // item. The server is not kept because only the dialog is checked.
        Activity filme = openLink("t=filme&ccv=nao-existe", FilmeActivity.class);
        // The expected text is read from the app's own string resource, so the check follows
        // whatever that resource holds.
        String message = filme.getString(R.string.erro_ao_buscar_filme);
        assertTrue(AppDriver.waitFor(() -> {
            // Until the failed fetch raises a dialog, getLatestDialog can return null or an older
            // dialog. The null check and isShowing cover both cases.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && ContentListsTest.shows(dialog.getWindow().getDecorView(), message);
        }, 10_000));
    }
}
