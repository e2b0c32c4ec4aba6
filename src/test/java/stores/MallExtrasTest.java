/*
 * Drives three screens outside the store lists through Robolectric. The social-network list is
 * started directly with an Intent. The about screen and the parking-spot screen are reached
 * through Mall.fromMenu, which goes through Mall.home and so sets the device up on the way.
 * Because the social test skips that path, it calls Mall.device() itself. The parking test depends
 * on the saved spot outliving its screen: it finishes the first instance, opens a new one through
 * the menu and expects the same text there.
 */
package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import testing.Servers;

/** The social networks list, the about screen and the saved parking spot. */
@RunWith(RobolectricTestRunner.class)
public class MallExtrasTest {

    @Test
    public void theSocialListShowsTheConfiguredNetworksAndATapOpensOne() throws Exception {
        Servers.fresh();
        // driver.start bypasses Mall.home, so the database reset and device preparation that the
        // menu path would do have to be called here by hand.
        Mall.device();
        AppDriver driver = new AppDriver();
        // as the drop-down menu (MainMenuBuilder) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListarMidiasSociaisActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ListarMidiasSociaisActivity social = (ListarMidiasSociaisActivity) driver.start(intent);
        ListView list = social.findViewById(R.id.midias_sociais_lista);
        // every network whose address is configured (the seven of the resources)
        assertEquals(7, list.getAdapter().getCount());
        // midias is read straight from the activity, and its first entry is compared with the
        // string resource rather than a literal, so the check follows whatever text that resource
        // holds.
        assertEquals(social.getString(R.string.rede_social_facebook), social.midias.get(0).name);
        AppDriver.picture(social, "target/screens/stores-social.png");

        // clickRow measures and lays the list out before the click, since rows do not exist until
        // the list has been laid out.
        Mall.clickRow(list, 0);
        // getNextStartedActivity gives null when nothing was started, so the null check keeps the
        // assertion message instead of throwing; the tap must hand on an Intent whose data is set.
        Intent next = org.robolectric.Shadows.shadowOf(social).getNextStartedActivity();
        assertTrue("started " + next, next != null && next.getData() != null);
    }

    /**
     * Both expected texts are literals, so a change in the shown name or the version string breaks
     * this test.
     */
    @Test
    public void aboutShowsTheMallAndTheAppVersion() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity sobre = Mall.fromMenu(driver, R.id.menu_sobre);
        assertTrue("opened " + sobre, sobre instanceof SobreActivity);
        assertEquals("Shopping Metrô Itaquera", ((TextView) sobre.findViewById(R.id.sobre_nome)).getText().toString());
        assertEquals("Versão 5.0.0", ((TextView) sobre.findViewById(R.id.sobre_versao)).getText().toString());
    }

    @Test
    public void aSpotIsSavedAndShownAgainWhenTheScreenOpensLater() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity screen = Mall.fromMenu(driver, R.id.menu_guardar_vaga);
        assertTrue("opened " + screen, screen instanceof GuardarVagaActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.estacionamento_opcoes_vaga).getVisibility());
        Spinner piso = screen.findViewById(R.id.estacionamento_spinner_piso);
        Spinner setor = screen.findViewById(R.id.estacionamento_spinner_setor);
        Spinner area = screen.findViewById(R.id.estacionamento_spinner_area);
        // choosing the floor fills the sectors, the sector fills the areas
        assertTrue(AppDriver.waitFor(() -> setor.getAdapter() != null && area.getAdapter() != null, 3_000));
        // Floor at index 1, the first sector and the last area; the saved text is built from these
        // three choices.
        piso.setSelection(1);
        AppDriver.waitFor(() -> false, 100);
        setor.setSelection(0);
        AppDriver.waitFor(() -> false, 100);
        area.setSelection(area.getAdapter().getCount() - 1);
        AppDriver.waitFor(() -> false, 100);
        // The saved spot reads floor, then " - ", then sector and area with nothing between them:
        // a floor "X", sector "B" and area "3" give "X - B3".
        String expected = piso.getSelectedItem() + " - " + setor.getSelectedItem() + area.getSelectedItem();
        screen.findViewById(R.id.estacionamento_bt_salvar).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.estacionamento_vaga_salva).getVisibility());
        assertEquals(expected, ((TextView) screen.findViewById(R.id.estacionamento_vaga_marcada)).getText().toString());

        // opened again later, the spot is there
        screen.finish();
        Activity again = Mall.fromMenu(driver, R.id.menu_guardar_vaga);
        assertEquals(View.VISIBLE, again.findViewById(R.id.estacionamento_vaga_salva).getVisibility());
        assertEquals(expected, ((TextView) again.findViewById(R.id.estacionamento_vaga_marcada)).getText().toString());
        AppDriver.picture(again, "target/screens/stores-parking-spot.png");

        // cleared, the choice comes back
        again.findViewById(R.id.estacionamento_bt_limpar).performClick();
        // Clearing brings back the option spinners that were hidden while a spot was shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.estacionamento_opcoes_vaga).getVisibility());
    }
}
