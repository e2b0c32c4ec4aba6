/*
 * Builds the drop-down navigation entries for an activity's action bar and reacts to choices in
 * it. buildMenuItems has to run before onNavigationItemSelected or indexOfSelectedItem, since both
 * read menuItems, which is null until then. Each entry pairs a title, two icons and a screen class
 * resolved through RalratroApp.sdkManager; the entry equal to a probe key built from areaClass is
 * moved to the top and counts as the current screen. Choosing that entry does nothing, while any
 * other entry launches its screen, reusing an open instance.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.AreaAtualNaoEscolhidaException;

import java.util.ArrayList;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.sdk.SdkManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuView;

public final class MainMenuBuilder implements ActionBar.OnNavigationListener
{
    public NavigationActivity activity;
    public ActionBar actionBar;
    /**
     * Null until buildMenuItems succeeds; afterwards holds NavigationKey entries, with the current
     * area's entry at index 0 when one matched.
     */
    public ArrayList menuItems;
    /**
     * A separate SdkManager made per builder, distinct from the RalratroApp.sdkManager used to
     * resolve screen classes.
     */
    public SdkManager tracker;
    public MenuView menuView;
    /**
     * The current screen's class; entries are matched against a probe NavigationKey carrying this
     * class with an empty title and zero icons.
     */
    public Class<?> areaClass;

    public MainMenuBuilder(NavigationActivity activity, Class<?> areaClass)
    {
        this.activity       = activity;
        this.areaClass      = areaClass;
        // getSupportActionBar returns null when the activity's theme has no action bar, leaving
        // this field null.
        actionBar           = activity.getSupportActionBar();

        Context context = this.activity;
        String packageName = RalratroApp.appPackage;
        // The SdkManager is bound to the application context, not the activity, with the app
        // package.
        tracker = new SdkManager(context.getApplicationContext(), packageName);
    }

    public final void buildMenuItems()
    {
        try
        {
            // A missing current area aborts the build; the catch below rethrows
            // AreaAtualNaoEscolhidaException unchanged, and menuItems keeps its earlier value.
            if (areaClass == null)
                throw new AreaAtualNaoEscolhidaException();

            ArrayList itensDoMenu = new ArrayList();
            Resources resources = activity.getResources();

            // The order of these adds is the default menu order. The two store entries and the two
            // food entries each share a screen class and icons and differ only in their title
            // strings.
            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_destaques),
                    R.drawable.ico_destaques_actionbar, R.drawable.ico_destaques, RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_lojas),
                    R.drawable.ico_lojas_actionbar,
                    R.drawable.ico_lojas,
                    RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_lojas_expansao),
                    R.drawable.ico_lojas_actionbar,
                    R.drawable.ico_lojas,
                    RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_alimentacao),
                    R.drawable.ico_alimentacao_actionbar,
                    R.drawable.ico_alimentacao,
                    RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_alimentacao_expansao),
                    R.drawable.ico_alimentacao_actionbar,
                    R.drawable.ico_alimentacao,
                    RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_teatro),
                    R.drawable.ico_teatro_actionbar,
                    R.drawable.ico_teatro,
                    RalratroApp.sdkManager.resolve(ListarEspetaculosActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_cinema),
                    R.drawable.ico_cinema_actionbar,
                    R.drawable.ico_cinema,
                    RalratroApp.sdkManager.resolve(ListarFilmesActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_shopping),
                    R.drawable.ico_shopping_actionbar,
                    R.drawable.ico_shopping,
                    RalratroApp.sdkManager.resolve(ShoppingActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_estacionamento),
                    R.drawable.ico_estacionamento_actionbar,
                    R.drawable.ico_estacionamento,
                    RalratroApp.sdkManager.resolve(EstacionamentoActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_favoritos),
                    R.drawable.ico_favorito_actionbar,
                    R.drawable.ico_favorito,
                    RalratroApp.sdkManager.resolve(ListarFavoritosActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_eventos),
                    R.drawable.ico_evento_actionbar,
                    R.drawable.ico_evento,
                    RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_qrcode),
                    R.drawable.ico_qrcode_actionbar,
                    R.drawable.ico_qrcode,
                    RalratroApp.sdkManager.resolve(QRCodeActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_planta),
                    R.drawable.ico_planta_actionbar,
                    R.drawable.ico_planta,
                    RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_noticias),
                    R.drawable.ico_noticias_actionbar,
                    R.drawable.ico_noticias,
                    RalratroApp.sdkManager.resolve(ListarNoticiasActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_promocoes),
                    R.drawable.ico_promocao_actionbar,
                    R.drawable.ico_promocao,
                    RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_social),
                    R.drawable.ico_social_actionbar,
                    R.drawable.ico_social,
                    RalratroApp.sdkManager.resolve(ListarMidiasSociaisActivity.class).getClass())
            );

            itensDoMenu.add(new NavigationKey(resources.getString(R.string.mainmenu_sobre),
                    R.drawable.ico_sobre_actionbar,
                    R.drawable.ico_sobre,
                    RalratroApp.sdkManager.resolve(SobreActivity.class).getClass())
            );

            itensDoMenu.removeAll(new ArrayList<Object>());

            // The field and the local name the same list, so the reordering below changes
            // menuItems in place.
            menuItems = itensDoMenu;

            // The loop stops at the first entry equal to this probe, so when several entries are
            // equal to it only the first is moved to the top.
            NavigationKey itemFiltro    = new NavigationKey("", 0, 0, areaClass);
            NavigationKey itemSelecionado = null;

            for (int i = 0; i < itensDoMenu.size(); ++i)
            {
                NavigationKey itemAtual = (NavigationKey) itensDoMenu.get(i);

                if (itemAtual.equals(itemFiltro))
                {
                    itemSelecionado = itemAtual;
                    break;
                }
            }

            if (itemSelecionado != null)
            {
                // remove(Object) takes out the first equal element, which is the one just found,
                // before it goes to index 0; the other entries keep their relative order. Example:
                // a match at index 6 moves to 0, and entries 0 to 5 shift to 1 to 6.
                menuItems.remove(itemSelecionado);
                menuItems.add(0, itemSelecionado);
            }
        }
        catch (Throwable throwable)
        {
            // sneakyThrow never returns normally; writing throw here makes the method end at this
            // point for Java's flow analysis, and the original throwable propagates unchanged.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * A drop-down entry other than the current area opens its screen, reusing an open instance.
     */
    @Override
    public final boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        // itemPosition indexes menuItems directly, so the drop-down has to list entries in the
        // same order; a position at or past the list size throws IndexOutOfBoundsException.
        NavigationKey item = (NavigationKey) menuItems.get(itemPosition);
        // Choosing the current area's entry returns true without starting anything.
        if (item.equals(new NavigationKey("", 0, 0, areaClass)))
            return true;

        Intent intent = new Intent(activity, item.type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        return true;
    }

    public final int indexOfSelectedItem()
    {
        // Uses the same probe as buildMenuItems, so after a build that found a match this returns
        // 0; -1 means no entry matched areaClass, and an error is logged.
        int index = menuItems.indexOf(new NavigationKey("", 0, 0, areaClass));

        if (index == -1)
            Log.e(MainMenuBuilder.class.getSimpleName(), "A area (classe) atualmente selecionada para o menu nao foi colocada no metodo getItensInclusosNoMenu()!!!");

        return index;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
