package stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.model.FilterOption;
import br.com.ralratro.mobitsplaza.ListarFiltrosDaPlantaActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * The floor plan: its floors, the pins of a floor and its filter list. The map itself needs Google
 * Play services, which this host lacks: it never becomes ready, so the pins are read from a stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest {

    static String floor(Activity planta) {
        return ((TextView) planta.findViewById(R.id.planta_nome_piso)).getText().toString();
    }

    static List<String> names(List<FilterOption> filtros) {
        List<String> names = new ArrayList<>();
        for (FilterOption f : filtros) names.add(f.nome);
        return names;
    }

    /**
     * The map as the screen uses it, in place of the one Play services would hand to onMapReady: it
     * keeps the pins placed on it (clear() takes them off); the maps SDK's factory of pin pictures
     * hands each picture back as it is.
     */
    static GoogleMap map(List<MarkerOptions> pins) {
        ClassLoader loader = FloorPlanTest.class.getClassLoader();
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(loader, new Class<?>[]{zzi.class},
                (proxy, method, args) -> ObjectWrapper.wrap(args == null ? null : args[0])));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[]{IGoogleMapDelegate.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addMarker")) pins.add((MarkerOptions) args[0]);
                    if (method.getName().equals("clear")) pins.clear();
                    return null;
                }));
    }

    static List<String> titles(List<MarkerOptions> pins) {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions pin : pins) titles.add(pin.getTitle());
        return titles;
    }

    @Test
    public void theFloorsLoadFromTheMainOneAndTheFilterListNarrowsThePins() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Activity screen = Mall.fromMenu(driver, R.id.menu_planta);
        assertTrue("opened " + screen, screen instanceof PlantaActivity);
        PlantaActivity planta = (PlantaActivity) screen;
        assertTrue(AppDriver.waitFor(() -> planta.pisos != null, 10_000));
        assertTrue(server.log.contains("GET /pisos/google_maps.json"));
        AppDriver.waitFor(() -> false, 100);

        // the main floor first, its bar shown; up goes to the next floor, down is off at the bottom
        assertEquals(View.VISIBLE, planta.findViewById(R.id.planta_barra_com_botoes_piso).getVisibility());
        assertEquals("Térreo", floor(planta));
        assertFalse(planta.findViewById(R.id.planta_bt_descer).isEnabled());
        planta.findViewById(R.id.planta_bt_subir).performClick();
        assertEquals("Piso 1", floor(planta));
        planta.findViewById(R.id.planta_bt_subir).performClick();
        assertEquals("Piso 2", floor(planta));
        assertFalse(planta.findViewById(R.id.planta_bt_subir).isEnabled());
        // each floor carries its stores placed on it
        assertEquals(List.of("Nova Era Games", "Cantina da Praça", "Açaí Tropical").size(), planta.pisos.get(2).lojas.size());
        AppDriver.picture(planta, "target/screens/stores-floor-plan.png");
        // the floor drawn on the map (as its indoor level does): the store with a place gets its pin there, named
        List<MarkerOptions> pins = new ArrayList<>();
        planta.mapa = map(pins);
        planta.atualizarMapa();
        assertEquals(List.of("Cantina da Praça", "Banheiro", "Cinema"), titles(pins));
        assertEquals(-23.5419, pins.get(0).getPosition().latitude, 1e-4);
        assertEquals(-46.4712, pins.get(0).getPosition().longitude, 1e-4);

        // the filters: stores, restaurants and every kind of place of the floors, by name
        assertEquals(List.of("alimentacao", "banheiro", "caixa_eletronico", "cinema", "fraldario", "loja"), names(planta.filtros));
        shadowOf(planta).clickMenuItem(R.id.menu_bt_filtro_planta);
        Intent open = shadowOf(planta).peekNextStartedActivityForResult().intent;
        Activity filtros = driver.follow(planta, 5_000);
        assertTrue("opened " + filtros, filtros instanceof ListarFiltrosDaPlantaActivity);
        ListView list = StoreDetailTest.list(filtros, R.id.filtro_lista_frag);
        assertEquals(6, list.getAdapter().getCount());
        // each row reads its kind's name
        assertEquals("Lojas", ((TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.filtro_planta_texto)).getText().toString());
        AppDriver.picture(filtros, "target/screens/stores-floor-filters.png");

        // the toilets off, then apply: the plan gets the list back
        Mall.clickRow(list, 1);
        filtros.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_bt_aplicar));
        assertTrue(filtros.isFinishing());
        Intent result = shadowOf(filtros).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filtros).getResultCode());
        // as Android hands it over: a copy through a parcel (Robolectric would pass the same list object)
        android.os.Parcel parcel = android.os.Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(FilterOption.class.getClassLoader());
        parcel.recycle();
        shadowOf(planta).receiveResult(open, Activity.RESULT_OK, delivered);
        assertFalse(planta.filtroSelecionado("banheiro"));
        assertTrue(planta.filtroSelecionado("loja"));
        assertTrue(planta.filtroSelecionado("cinema"));
        // and the map is drawn again without the toilets' pins
        assertEquals(List.of("Cantina da Praça", "Cinema"), titles(pins));
    }
}
