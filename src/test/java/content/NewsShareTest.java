/*
 * Opens the news item "Novo horário" from the list and waits for the detail fragment's
 * bitlyService to finish. It then checks that the server stored exactly one short link, made for
 * the item's address. Finally it shares from the menu and compares the sent text with the title
 * plus the short link.
 */
package content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.NoticiaFragment;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/** A news item is shared with the short link the shortening service made of its address. */
@RunWith(RobolectricTestRunner.class)
public class NewsShareTest {

    @Test
    public void aNewsItemIsSharedWithItsShortLink() throws Exception {
        MallServer server = Servers.fresh();
        Activity noticia = ContentListsTest.listAndOpen(new AppDriver(), ListarNoticiasActivity.class, R.id.noticias_lista_frag, "Novo horário");
        // The detail fragment is looked up by its container id on the activity's support fragment
        // manager.
        NoticiaFragment fragment = (NoticiaFragment) ((androidx.fragment.app.FragmentActivity) noticia).getSupportFragmentManager()
                .findFragmentById(R.id.noticias_detalhes_frag);
        // The test waits until bitlyService is no longer alive, so the short link exists before
        // the share is tapped.
        assertTrue(AppDriver.waitFor(() -> !fragment.bitlyService.isAlive(), 10_000));

        // the service kept the link it made for the item's address
        assertEquals(1, server.data.getJSONArray("links_curtos").length());
        JSONObject link = server.data.getJSONArray("links_curtos").getJSONObject(0);
        // The long URL is the item's address on the local server, ending in the news id 401.
        assertEquals("http://127.0.0.1:18080/noticias/401", link.getString("long_url"));

        // clickMenuItem returns true only when the share item was handled.
        assertTrue(shadowOf(noticia).clickMenuItem(R.id.menu_bt_compartilhar));
        Intent chooser = shadowOf(noticia).getNextStartedActivity();
        // The share goes through a chooser, and the SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, " - ", then the server's /s/ path followed by the "codigo" the
        // shortening service stored.
        assertEquals("Novo horário de funcionamento nas festas - http://127.0.0.1:18080/s/" + link.getString("codigo"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
