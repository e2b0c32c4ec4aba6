package navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.GraphicsMode;

import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import testing.Servers;

/** The bottom bar and the full menu (MenuActivity) open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    /** The view the list shows for a menu item (found by its item id). */
    static View itemView(View root, int itemId) {
        if (root instanceof MenuView.ItemView) {
            MenuItemImpl data = ((MenuView.ItemView) root).getItemData();
            if (data != null && data.getItemId() == itemId) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = itemView(group.getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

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
        assertEquals(R.id.menu_destaques, bar.getSelectedItemId());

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

        bar.findViewById(R.id.menu_destaques).performClick();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theMenuListsTheOtherScreensAndOpensThem() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        MenuActivity menu = openMenu(driver, Home.open(driver));
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.menu_menu, bar.getSelectedItemId());
        NavigationView list = menu.findViewById(R.id.navigation_view);
        assertTrue(AppDriver.waitFor(() -> itemView(list, R.id.menu_eventos) != null, 2_000));
        AppDriver.picture(menu, "target/screens/navigation-menu.png");

        itemView(list, R.id.menu_eventos).performClick();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ListarEventosActivity.class.getName(), next.getComponent().getClassName());
        // the menu closes behind the screen it opened
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theMenuHeaderInvitesToSignInAndOpensTheSignUp() throws Exception {
        Servers.fresh();
        AppDriver driver = new AppDriver();
        MenuActivity menu = openMenu(driver, Home.open(driver));
        Button account = menu.findViewById(R.id.entrar_minha_conta_button);

        assertEquals(menu.getString(R.string.botao_deslogado_view_header_menu_lateral), account.getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.subtitulo_cliente_conta).getVisibility());
        account.performClick();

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
        AccountStorage.saveAccountCookie(home, "_mall_session=abc; path=/");
        MenuActivity menu = openMenu(driver, home);

        assertEquals("Maria Souza", ((TextView) menu.findViewById(R.id.nome_cliente_conta)).getText().toString());
        assertEquals(menu.getString(R.string.botao_logado_view_header_menu_lateral),
                ((Button) menu.findViewById(R.id.entrar_minha_conta_button)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.subtitulo_cliente_conta).getVisibility());
    }
}
