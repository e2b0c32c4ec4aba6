/*
 * Drives the bottom navigation bar for the current screen. onCreate installs the toolbar, runs the
 * base setup, finds the bar and wires its selection listener. It also routes the full menu list,
 * when one is present, through the same listener. findMenuItemIndex maps the current activity to a
 * menu item id and then to that item's position in the bar. updateSelection uses that position to
 * check one item or clear them all, and runs both on create and on every resume so the highlight
 * follows the visible screen.
 */
package app.menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import androidx.core.app.NavUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import app.ui.RalratroApp;
import app.ui.ConsultaCartaoPrePagoActivity;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class MenuController extends BaseMenuController {

    /**
     * Holds the position in the bar, not the item id. The value -1 means no bar item matches the
     * current screen.
     */
    public int selectedIndex = 0;
    /**
     * Set in onCreate. Calling onResume or updateSelection before onCreate would find it null.
     */
    public BottomNavigationView bottomNav;

    public MenuController(NavigationActivity controller) {
        super(controller);
    }

    @Override
    public final void onResume() {
        // Refreshes the highlight, because a screen can be resumed after the user picked another
        // item.
        updateSelection();
    }

    @Override
    public final void onCreate() {
        final int toolbarId = controller.getResources().getIdentifier("toolbar", "id", controller.getPackageName());
        Toolbar toolbar = controller.findViewById(toolbarId);
        // The toolbar must become the action bar before super.onCreate, which reads and changes
        // getSupportActionBar.
        controller.setSupportActionBar(toolbar);

        super.onCreate();

        int bottomId = controller.getResources().getIdentifier("bottom_navigation", "id", controller.getPackageName());
        bottomNav = controller.findViewById(bottomId);

        // A null tint list leaves the icons in their own colours instead of the bar's tint.
        bottomNav.setItemIconTintList(null);

        // Checks the right item before the listener is attached, so the initial check does not
        // trigger navigation.
        updateSelection();

        bottomNav.setOnItemSelectedListener(new ItemSelectedListener(this));

        // MenuActivity lists the whole menu (navigation_view); its items take the bar's routing.
        int navigationViewId = controller.getResources().getIdentifier("navigation_view", "id", controller.getPackageName());
        NavigationView menuList = controller.findViewById(navigationViewId);
        if (menuList != null) {
            menuList.setNavigationItemSelectedListener(new ItemSelectedListener(this)::onNavigationItemSelected);
        }
    }

    @Override
    public final boolean onBackPressed() {
        Intent intent = NavUtils.getParentActivityIntent(controller);

        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing parent instance and removes the
            // activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            controller.navigateUpTo(intent);
        }

        // Returns false in every case, even after navigating up.
        return false;
    }

    /**
     * Retorna o index do item no menu correspondente à activity corrente
     *
     * */
    public final int findMenuItemIndex() {
        // The first matching branch wins, so a class that matches two checks takes the earlier
        // one.
        try {
            int itemId = selectedIndex;

            if (controller instanceof DestaquesActivity) {
                itemId = R.id.menu_destaques;
            } else if (controller instanceof ListarLojasActivity) {
                String area = ((ListarLojasActivity) controller).getArea();

                // Store screens pick the expansion item only when their area equals the expansion
                // area string. Any other or null area gives the regular stores item.
                if (controller.getString(R.string.area_loja_expansao).equals(area)) {
                    itemId = R.id.menu_lojas_expansao;
                } else {
                    itemId = R.id.menu_lojas;
                }

                // This is an exact class comparison with the resolved activity's class, so
                // subclasses do not match. When it does match, the food items replace the store
                // items chosen above.
                if (controller.getClass() == RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass()) {
                    if (controller.getString(R.string.area_alimentacao_expansao).equals(area)) {
                        itemId = R.id.menu_alimentacao_expansao;
                    } else {
                        itemId = R.id.menu_alimentacao;
                    }
                }
            } else if (controller instanceof LoginFidelidadeActivity || controller instanceof ProgramaDeFidelidadeActivity) {
                itemId = R.id.menu_fidelidade;
            } else if (controller instanceof ListarFilmesActivity) {
                itemId = R.id.menu_filmes;
            } else if (controller instanceof ListarEspetaculosActivity) {
                itemId = R.id.menu_espetaculos;
            } else if (controller instanceof EstacionamentoActivity || controller instanceof FrameworkEstacionamentoFragmentActivity) {
                itemId = R.id.menu_estacionamento;
            } else if (controller instanceof GuardarVagaActivity) {
                itemId = R.id.menu_guardar_vaga;
            } else if (controller instanceof ShoppingActivity) {
                itemId = R.id.menu_shopping;
            } else if (controller instanceof ListarServicosDoShoppingActivity) {
                itemId = R.id.menu_servicos_shopping;
            } else if(controller.getClass() == RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass()) {
                itemId = R.id.menu_planta;
            } else if (controller instanceof ListarEventosActivity) {
                itemId = R.id.menu_eventos;
            } else if (controller instanceof ListarPromocoesActivity) {
                itemId = R.id.menu_promocoes;
            } else if (controller instanceof ListarNoticiasActivity) {
                itemId = R.id.menu_noticias;
            } else if (controller instanceof ListarFavoritosActivity) {
                itemId = R.id.menu_favoritos;
            } else if (controller instanceof QRCodeActivity) {
                itemId = R.id.menu_qrcode;
            } else if (controller instanceof SobreActivity) {
                itemId = R.id.menu_sobre;
            } else if (controller instanceof ExibirSiteActivity) {
                itemId = R.id.menu_site;
            } else if (controller instanceof ListarMeusCuponsActivity) {
                 itemId = R.id.menu_meus_cupons;
            } else if (controller instanceof ListarCuponsActivity) {
                itemId = R.id.menu_cupons;
            } else if (controller instanceof ConsultaCartaoPrePagoActivity) {
                itemId = R.id.menu_cartao_estacionamento;
            } else if ( controller instanceof MenuActivity) {
                itemId = R.id.menu_menu;
            }

            // Returns the item's position, not its id. For example, if the matching item is the
            // third entry, the result is 2. An id not present in the bar falls through to -1.
            for (int i = 0; i < bottomNav.getMenu().size(); i++) {
                if (bottomNav.getMenu().getItem(i).getItemId() == itemId) {
                    return i;
                }
            }
        } catch (NoSuchFieldError e) { // a menu id field may be missing at runtime
            e.printStackTrace();
        }

        return -1;
    }

    public final void updateSelection() {
        // The stored position is always recomputed, so a screen not in the bar ends with every
        // item unchecked.
        selectedIndex = findMenuItemIndex();

        if (selectedIndex >= 0) {
            bottomNav.getMenu().getItem(selectedIndex).setChecked(true);
        } else {
            for (int i = 0; i < bottomNav.getMenu().size(); i++) {
                bottomNav.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    /**
     * Hands each bottom bar selection to BottomBarCallback, which opens the item's screen.
     */
    public static final class ItemSelectedListener implements NavigationBarView.OnItemSelectedListener {
        /**
         * The listener only keeps this reference and builds a new BottomBarCallback for each
         * selection.
         */
        public final MenuController menuController;

        public ItemSelectedListener(MenuController menuController) {
            this.menuController = menuController;
        }

        /**
         * Inverts the callback's answer, because the bar expects true when a selection is
         * accepted.
         */
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // BottomBarCallback answers whether the selection is refused, as a menu callback does.
            return !new BottomBarCallback(this).onMenuItemSelected(null, item);
        }
    }
}
