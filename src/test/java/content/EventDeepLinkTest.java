package content;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.Evento;
import br.com.ralratro.mobitsplaza.EventoActivity;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A deep link to an event (…?t=evento&ccv=<key>): the splash hands the screen an event holding only its key. */
@RunWith(RobolectricTestRunner.class)
public class EventDeepLinkTest {

    private static Activity openByKey(AppDriver driver, String key) throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        AppDriver.prepareDevice();
        Evento evento = new Evento();
        evento.chave = key;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventoActivity.class);
        intent.putExtra("evento", (Parcelable) evento);
        intent.putExtra("veioDeDeep", true);
        return driver.start(intent);
    }

    @Test
    public void theEventIsFetchedByItsKeyAndShown() throws Exception {
        MallServer server = Servers.fresh();
        Activity screen = openByKey(new AppDriver(), "ev102");
        assertTrue(AppDriver.waitFor(() -> ContentListsTest.shows(screen.getWindow().getDecorView(), "Chegada do Papai Noel"), 10_000));
        assertTrue(server.log.contains("GET /api/v1/eventos/chave/ev102.json"));
        // a one-day event shows its single date
        assertTrue(ContentListsTest.shows(screen.getWindow().getDecorView(), "20/12/2026"));
    }

    @Test
    public void anUnknownKeyShowsTheNotFoundMessage() throws Exception {
        Servers.fresh();
        Activity screen = openByKey(new AppDriver(), "nao-existe");
        assertTrue(AppDriver.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && ContentListsTest.shows(dialog.getWindow().getDecorView(), screen.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_ao_buscar_evento));
        }, 10_000));
    }
}
