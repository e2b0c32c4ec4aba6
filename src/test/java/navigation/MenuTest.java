/*
 * Checks the bottom navigation bar on home and the full menu screen it opens. It taps bar items
 * and menu entries and reads the next started intent through Robolectric to learn which screen
 * each one opens. The header tests set up either no client or a stored client and cookie before
 * the menu opens, since the header is checked right after opening. The itemView helper finds the
 * row for a menu item by walking the view tree. The openMenu helper taps the menu tab and asserts
 * the activity that comes up is the menu screen.
 */
package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import testing.Servers;

/** The bottom bar and the full menu (MenuActivity) open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MenuTest {

    /** The view the list shows for a menu item (found by its item id). */
    static View itemView(View root, int itemId) {
        // Matches a row by the id of the menu item it is bound to, not by its own view id.
        if (root instanceof MenuView.ItemView) {
            MenuItemImpl data = ((MenuView.ItemView) root).getItemData();
            if (data != null && data.getItemId() == itemId) return root;
        }
        // Depth-first over the children; the first match found is returned, and null means no row
        // for that item exists yet.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = itemView(group.getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the bar's menu tab on home and asks the driver to follow what home started, allowing
     * 5,000 ms; the result must be a MenuActivity, and the assert message names what opened
     * instead.
     */
    static MenuActivity openMenu(AppDriver driver, DestaquesActivity home) throws Exception {
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        bar.findViewById(R.id.menu_menu).performClick();
        Activity menu = driver.follow(home, 5_000);
        assertTrue("opened " + menu, menu instanceof MenuActivity);
        return (MenuActivity) menu;
    }

    @Test
    public void aBottomBarItemOpensItsScreen() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // On home, the selected bar item is home's own tab.
        assertEquals(R.id.menu_destaques, bar.getSelectedItemId());

        // The stores tab must start the store list screen.
        bar.findViewById(R.id.menu_lojas).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListarLojasActivity.class.getName(), next.getComponent().getClassName());
        // home stays under the screens it opens
        assertFalse(home.isFinishing());
    }

    @Test
    public void theCurrentTabOpensNothing() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation);

        // Tapping the tab already selected must start nothing and must not finish home.
        bar.findViewById(R.id.menu_destaques).performClick();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theMenuHeaderInvitesToSignInAndOpensTheSignUp() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        MenuActivity menu = openMenu(driver, Home.open(driver));
        // With no client stored, the header's account button shows the signed-out text.
        Button account = menu.findViewById(R.id.entrar_minha_conta_button);

        assertEquals(menu.getString(R.string.botao_deslogado_view_header_menu_lateral), account.getText().toString());
        // The signed-out subtitle is visible.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.subtitulo_cliente_conta).getVisibility());
        account.performClick();

        // The sign-up screen is started for a result, so it is read with the for-result accessor.
        Intent next = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CadastrarContaActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theMenuHeaderShowsTheSignedInClient() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        DestaquesActivity home = Home.open(driver);
        // signed in as the account screens leave it: the client kept, then the session cookie
        home.getSharedPreferences("cliente", Context.MODE_PRIVATE).edit()
                .putString("cliente_objeto", "{\"id\":1,\"nome\":\"Maria Souza\"}").commit();
        // Saving the cookie after the client record gives the signed-in state the header reads
        // when the menu opens.
        AccountStorage.saveAccountCookie(home, "_mall_session=abc; path=/");
        MenuActivity menu = openMenu(driver, home);

        // The header shows the stored client's name and the signed-in button text.
        assertEquals("Maria Souza", ((TextView) menu.findViewById(R.id.nome_cliente_conta)).getText().toString());
        assertEquals(menu.getString(R.string.botao_logado_view_header_menu_lateral),
                ((Button) menu.findViewById(R.id.entrar_minha_conta_button)).getText().toString());
        // The signed-out subtitle is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.subtitulo_cliente_conta).getVisibility());
    }

    @Test
    public void everyItemOfTheMenuOpensItsScreen() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        MenuActivity menu = openMenu(driver, Home.open(driver));
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        // Inside the menu screen, the selected bar item is the menu tab.
        assertEquals(R.id.menu_menu, bar.getSelectedItemId());
        NavigationView list = menu.findViewById(R.id.navigation_view);
        // Waits up to 2,000 ms until the list has built a row for the events item, so the
        // screenshot shows the items.
        assertTrue(AppDriver.waitFor(() -> itemView(list, R.id.menu_eventos) != null, 2_000));
        AppDriver.picture(menu, "target/screens/navigation-menu.png");
        // Each pair is a menu item id and the activity class that item must start.
        Object[][] routes = {
                {R.id.menu_lojas, br.com.ralratro.mobitsplaza.ListarLojasActivity.class},
                {R.id.menu_alimentacao, br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity.class},
                {R.id.menu_onyo, br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity.class},
                {R.id.menu_filmes, br.com.ralratro.mobitsplaza.ListarFilmesActivity.class},
                {R.id.menu_espetaculos, br.com.ralratro.mobitsplaza.ListarEspetaculosActivity.class},
                {R.id.menu_eventos, br.com.ralratro.mobitsplaza.ListarEventosActivity.class},
                {R.id.menu_promocoes, br.com.ralratro.mobitsplaza.ListarPromocoesActivity.class},
                {R.id.menu_cupons, br.com.ralratro.mobitsplaza.ListarCuponsActivity.class},
                {R.id.menu_meus_cupons, br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity.class},
                // signed out: the loyalty item goes to the loyalty sign-in
                {R.id.menu_fidelidade, br.com.ralratro.mobitsplaza.LoginFidelidadeActivity.class},
                {R.id.menu_noticias, br.com.ralratro.mobitsplaza.ListarNoticiasActivity.class},
                {R.id.menu_favoritos, br.com.ralratro.mobitsplaza.ListarFavoritosActivity.class},
                {R.id.menu_estacionamento, br.com.ralratro.mobitsplaza.EstacionamentoActivity.class},
                {R.id.menu_guardar_vaga, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.GuardarVagaActivity.class},
                {R.id.menu_cartao_estacionamento, app.ui.ConsultaCartaoPrePagoActivity.class},
                {R.id.menu_shopping, br.com.ralratro.mobitsplaza.ShoppingActivity.class},
                {R.id.menu_servicos_shopping, br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity.class},
                {R.id.menu_planta, br.com.ralratro.mobitsplaza.PlantaActivity.class},
                {R.id.menu_qrcode, br.com.ralratro.mobitsplaza.QRCodeActivity.class},
                {R.id.menu_sobre, br.com.ralratro.mobitsplaza.SobreActivity.class},
                // the site opens inside the app (bool site_url_externo is false)
                {R.id.menu_site, br.com.ralratro.mobitsplaza.ExibirSiteActivity.class},
        };
        for (Object[] route : routes) {
            // performIdentifierAction runs the item's action as a tap would.
            list.getMenu().performIdentifierAction((Integer) route[0], 0);
            // Reading the intent also removes it, so each route checks only the start made by its
            // own item.
            Intent next = shadowOf(menu).getNextStartedActivity();
            // The item's resource name is the failure message, so a broken route names its item.
            assertNotNull(menu.getResources().getResourceEntryName((Integer) route[0]), next);
            assertEquals(menu.getResources().getResourceEntryName((Integer) route[0]),
                    ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
        }
        // the menu closes behind the screens it opens
        assertTrue(menu.isFinishing());

        // outside the app: the mall's social pages and the route to the mall
        for (int id : new int[] {R.id.menu_facebook, R.id.menu_instagram, R.id.menu_como_chegar}) {
            // These items leave the app, so only the ACTION_VIEW action of their intent is
            // checked.
            list.getMenu().performIdentifierAction(id, 0);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertNotNull(menu.getResources().getResourceEntryName(id), next);
            assertEquals(Intent.ACTION_VIEW, next.getAction());
        }
    }

    @Test
    public void homeInTheMenuGoesBackUpToHomeInsteadOfStackingIt() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        MenuActivity menu = openMenu(driver, Home.open(driver));
        NavigationView list = menu.findViewById(R.id.navigation_view);

        // The home item starts no activity of its own.
        list.getMenu().performIdentifierAction(R.id.menu_destaques, 0);

        // an item without a screen of its own navigates up to the parent the manifest names: home
        assertNull(shadowOf(menu).getNextStartedActivity());
        // NavUtils reads the parent activity declared for the menu in the manifest; it must be the
        // home activity.
        Intent up = androidx.core.app.NavUtils.getParentActivityIntent(menu);
        assertNotNull(up);
        assertEquals(DestaquesActivity.class.getName(), up.getComponent().getClassName());
    }
}
