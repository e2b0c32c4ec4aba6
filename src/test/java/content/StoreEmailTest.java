/*
 * Opens the store list and finds the row for the store named "Zoom Calçados". It opens the store's
 * screen and taps its e-mail button. The test then reads the SEND intent wrapped in the chooser it
 * starts and checks the recipient, the subject and the body.
 */
package content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Loja;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import testing.Servers;

/** A store's e-mail button writes to the store with its name as the subject and an empty body. */
@RunWith(RobolectricTestRunner.class)
public class StoreEmailTest {

    @Test
    public void theStoresEmailHasItsNameAsTheSubject() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity lojas = driver.start(new Intent(RuntimeEnvironment.getApplication(), ListarLojasActivity.class));
        ListView[] list = new ListView[1];
        // The found ListView is kept through the one-element array once listIn stops returning
        // null.
        assertTrue(AppDriver.waitFor(() -> (list[0] = ContentListsTest.listIn(lojas, R.id.lojas_lista_frag)) != null, 10_000));
        // The scan skips rows that are not Loja and stores with other names. A missing store runs
        // getItem past the end and fails the test.
        int row = 0;
        while (!(list[0].getAdapter().getItem(row) instanceof Loja) || !"Zoom Calçados".equals(((Loja) list[0].getAdapter().getItem(row)).nome)) row++;
        Activity loja = ContentListsTest.click(driver, lojas, list[0], row);
        // The button may not exist right after the screen starts, so the test waits up to 5 000 ms
        // for it.
        assertTrue(AppDriver.waitFor(() -> loja.findViewById(R.id.loja_frag_bt_email) != null, 5_000));

        View email = loja.findViewById(R.id.loja_frag_bt_email);
        email.performClick();
        // The started intent is a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(loja).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"zoom@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Zoom Calçados", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is expected as an empty string, not null.
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
