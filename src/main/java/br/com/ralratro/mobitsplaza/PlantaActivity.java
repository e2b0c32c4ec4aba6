/*
 * Shows a mall floor plan on a Google Map, with two independent loads: the floors come from a
 * ShoppingDataRequest started in onCreate, and the map arrives through getMapAsync. Whichever
 * finishes last calls atualizarCamera. It centres the camera on the current floor, or on a store
 * passed in the intent, then finds the focused indoor building and activates the level whose short
 * name matches the floor. That activation redraws markers through atualizarMapa. The floor
 * buttons, the filter screen and the location button change pisoAtual, filtros or the camera and
 * redraw. Load failures open a dialog that can start a new request.
 */
package br.com.ralratro.mobitsplaza;

import analytics.AnalyticsTracker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.ResourceHelper;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import app.model.FilterOption;
import app.model.Floor;
import app.model.Loja;
import app.model.PointOfInterest;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ShoppingDataRequest;

import app.session.AccountStorage;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.PlantaActivityHolder;

public class PlantaActivity extends NavigationActivity implements OnMapReadyCallback, ConnectionListener {

    /**
     * Corresponde ao indice do piso que é exibido quando o mapa é carregado.
     **/
    public static final int INDICE_INICIAL = 0;
    /**
     * Floor up and down buttons. They are looked up only when the floors arrive, so trocarPiso can
     * run safely only after a successful load.
     */
    public ImageView botaoSubir, botaoDescer;
    public TextView nomePiso;
    /**
     * Floors from the server, in the order the up and down buttons step through. It stays null
     * until a successful load and is set back to null when the server returns an empty list.
     */
    public ArrayList<Floor> pisos;
    public GoogleMap mapa;
    /**
     * Last idle camera position. adicionarMarcadorLoja reads its zoom to decide whether store
     * names are drawn into the marker bitmaps.
     */
    public CameraPosition cameraPosition;
    public LatLngBounds bounds;
    /**
     * Filter options, kept sorted by the TreeSet step in conexaoRetornouComSucesso. It stays null
     * until floors arrive, and while it is null onPrepareOptionsMenu hides the menu.
     */
    public ArrayList<FilterOption> filtros;
    /**
     * Each marker drawn for the current floor, mapped to its store. atualizarMapa replaces it with
     * a fresh map on every redraw, so entries never outlive mapa.clear().
     */
    public HashMap<Marker, Loja> marcadoresLojas;
    public HashMap<Marker, PointOfInterest> marcadoresPontos;
    /**
     * Carregador usado pra se conectar ao servidor e buscar a planta.
     **/
    public ShoppingDataRequest carregadorPlanta;
    /**
     * Store received in the intent extra "loja". It is only read while abrindoLoja is true.
     */
    public Loja lojaInicial;
    /**
     * True se a loja não for nula ao receber a intent, caso contrário, é false e o mapa é carregado normalmente.
     **/
    public boolean abrindoLoja;
    public AlertDialog dialogoErro;
    public FusedLocationProviderClient locationClient;
    /**
     * Dialogo de progresso para dar um feedback pro usuário enquanto o app carrega a planta.
     **/
    public ProgressDialog progresso;
    /**
     * Índice do piso que aparece na tela.
     **/
    public int pisoAtual;
    /**
     * Indoor building found by the map. It is cached once found, so atualizarCamera queries the
     * map only while it is null, and IndoorListener reacts only until it is set.
     */
    public IndoorBuilding predioFocado;

    /**
     * Keeps the map, replaces its built-in indoor controls with the screen's own, and installs the
     * listeners. If the floors already arrived, it draws them at once; otherwise
     * conexaoRetornouComSucesso does so later.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
        map.setIndoorEnabled(true);
        Log.e("PlantaActivity", "onMapReady");

        mapa = map;

        mapa.setIndoorEnabled(true);

        // The screen has its own floor and location buttons
        mapa.getUiSettings().setIndoorLevelPickerEnabled(false);
        mapa.getUiSettings().setMyLocationButtonEnabled(false);
        mapa.getUiSettings().setMapToolbarEnabled(false);
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setCompassEnabled(true);

        mapa.setBuildingsEnabled(true);
        mapa.setTrafficEnabled(false);

        // The focused building drives the floor switch; the camera position drives the store
        // labels; a marker tap keeps the default behaviour (its title is shown).
        IndoorListener indoorListener = new IndoorListener();
        mapa.setOnIndoorStateChangeListener(indoorListener);

        GoogleMap.OnCameraIdleListener cameraListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Stored only when the camera stops moving, so a marker redraw during an animation
                // still sees the previous zoom.
                cameraPosition = mapa.getCameraPosition();
            }
        };
        mapa.setOnCameraIdleListener(cameraListener);

        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        };
        mapa.setOnMarkerClickListener(markerClickListener);
        mapa.setOnCameraChangeListener(new PlantaActivityHolder(this));
        // floors that arrived before the map are drawn now
        if (pisos != null) atualizarCamera();
    }

    /**
     * An intent carrying a store selects the navigation type from the config_sem_menu_com_up
     * integer resource. Any other intent falls back to the parent's choice.
     */
    @Override
    public final int getNavigationType() {
        if (getIntent() != null && getIntent().hasExtra("loja")) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        }
        return super.getNavigationType();
    }

    /**
     * Sets up state, requests the map and starts the floor download at once, so the two can finish
     * in either order. Either onMapReady or conexaoRetornouComSucesso may end up drawing the first
     * floor.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planta);

        cameraPosition = null;
        nomePiso = null;
        pisos = null;
        // Empty maps rather than null, so code that looks markers up before the first redraw finds
        // no entries.
        marcadoresLojas = new HashMap<>();
        marcadoresPontos = new HashMap<>();

        abrindoLoja = false;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The floors load without waiting for the map (which needs Google Play services). The
        // dialog shown here is dismissed by atualizarMapa/atualizarCamera or by the handlers.
        mostrarCarregando();
        pisoAtual = INDICE_INICIAL;
        // The answer comes back on this activity through conexaoRetornouComSucesso or
        // conexaoRetornouComErro, which are the only places pisos is filled.
        carregadorPlanta = new ShoppingDataRequest(this, AccountStorage.getAccountCookie(this), 1);
        carregadorPlanta.start();

        Intent intent = this.getIntent();
        if (intent != null) {
            // When a store is present, abrindoLoja makes the success handler pick the store's
            // floor. It also makes atualizarCamera centre on the store and adicionarMarcadorLoja
            // open its info window.
            lojaInicial = intent.getParcelableExtra("loja");

            if (lojaInicial != null) {
                abrindoLoja = true;
            }
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_mapa_do_shopping));
    }

    /**
     * Only records the new store. The map is not redrawn here. When the new intent has no store,
     * abrindoLoja keeps its earlier value.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            lojaInicial = intent.getParcelableExtra("loja");

            if (lojaInicial != null) {
                abrindoLoja = true;
            }
        }
    }

    /**
     * Removes every marker and rebuilds the markers for pisoAtual from the current filters. It
     * needs filtros to be non-null. The filter "loja" gates non-restaurant stores and
     * "alimentacao" gates restaurants.
     */
    public final void atualizarMapa() {
        // Clearing removes every marker from the map, so both marker maps are rebuilt from scratch
        // below and nomePiso is reset with them.
        mapa.clear();
        Log.e("PlantaActivity", "map.clear()");
        nomePiso = null;

        marcadoresLojas = new HashMap<>();
        marcadoresPontos = new HashMap<>();

        if (pisos != null) {

            if (pisos.get(pisoAtual).lojas != null) {
                for (Loja loja : pisos.get(pisoAtual).lojas) {

                    // Stores at latitude 0 or longitude 0 are treated as unplaced and skipped. The
                    // two tests are exclusive on alimentacao, so each store passes at most one of
                    // them. For example, a restaurant appears only while the "alimentacao" filter
                    // is selected.
                    if (filtroSelecionado("loja") && loja.latitude != 0.0F && loja.longitude != 0.0F && !loja.alimentacao) {
                        adicionarMarcadorLoja(loja);
                    }

                    if (filtroSelecionado("alimentacao") && loja.latitude != 0.0F && loja.longitude != 0.0F && loja.alimentacao) {
                        adicionarMarcadorLoja(loja);
                    }
                }
            }
            if (pisos.get(pisoAtual).pontosDeInteresse != null) {
                for (PointOfInterest ponto_interesse : pisos.get(pisoAtual).pontosDeInteresse) {
                    // A point is shown when its categoria equals the name of any selected filter,
                    // ignoring case. For example, categoria "Lazer" passes when a selected filter
                    // is named "lazer".
                    boolean filtrado = false;
                    for (FilterOption filtro : filtros) {
                        if (filtro.selecionado) {
                            if (ponto_interesse.categoria.equalsIgnoreCase(filtro.nome)) {
                                filtrado = true;
                            }
                        }
                    }

                    if (ponto_interesse.latitude != null && ponto_interesse.longitude != null && filtrado) {
                        LatLng latlng = new LatLng(ponto_interesse.latitude, ponto_interesse.longitude);

                        // The icon and the translated title both come from the point's tipo
                        // through ResourceHelper. The 0.5/0.5 anchor places the icon's centre on
                        // the coordinate.
                        int iconeRecurso = ResourceHelper.icon(ponto_interesse.tipo);
                        BitmapDescriptor icone = BitmapDescriptorFactory.fromResource(iconeRecurso);

                        MarkerOptions marcadorOptions = new MarkerOptions();
                        marcadorOptions.title(getString(ResourceHelper.label(ponto_interesse.tipo)));
                        marcadorOptions.position(latlng);
                        marcadorOptions.icon(icone);
                        marcadorOptions.anchor(0.5f, 0.5f);

                        Marker marker = mapa.addMarker(marcadorOptions);

                        marcadoresPontos.put(marker, ponto_interesse);
                    }
                }
            }
        } else {
            // With no floors loaded, the screen cannot show anything, so a dialog that cannot be
            // dismissed offers only Ok, which closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.erro_inesperado);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogoErro = builder.create();
            dialogoErro.setCancelable(false);
            dialogoErro.setCanceledOnTouchOutside(false);
            dialogoErro.show();
        }

        if (progresso.isShowing())
            progresso.dismiss();
    }

    /**
     * Positions the camera for pisoAtual and then hands off to ativarIndoorLevel, which redraws
     * the markers. Every return path dismisses the loading dialog, so a missing map or building
     * never leaves the spinner on screen.
     */
    public final void atualizarCamera() {
        // Without the map (not ready yet, or no Google Play services) only the floor bar and the
        // filters are set; onMapReady draws the floor later.
        if (mapa == null) {
            if (progresso != null && progresso.isShowing()) progresso.dismiss();
            return;
        }

        if (pisos != null && pisos.size() != 0) {
            // The floor's centre coordinates are the default camera target. The bounds are built
            // from the floor's southwest and northeast corners.
            double north = pisos.get(pisoAtual).latitudeCentro;
            double west = pisos.get(pisoAtual).longitudeCentro;
            double south = pisos.get(pisoAtual).latitudeSudoeste;
            double east = pisos.get(pisoAtual).longitudeSudoeste;
            double northeast_lat = pisos.get(pisoAtual).latitudeNordeste;
            double northeast_lon = pisos.get(pisoAtual).longitudeNordeste;

            LatLng sw = new LatLng(south, east);
            LatLng ne = new LatLng(northeast_lat, northeast_lon);
            bounds = new LatLngBounds(sw, ne);

            double centro_mapa_latitude = north;
            double centro_mapa_longitude = west;
            // While a store is being opened and both its coordinates are non-zero, the camera
            // centres on the store instead. For example, a store at (-23.54, -46.47) replaces the
            // floor centre entirely.
            if (abrindoLoja && lojaInicial.latitude != 0 && lojaInicial.longitude != 0) {
                centro_mapa_latitude = lojaInicial.latitude;
                centro_mapa_longitude = lojaInicial.longitude;
            }
            LatLng position1 = new LatLng(centro_mapa_latitude, centro_mapa_longitude);

            // newLatLng moves only the target and keeps the current zoom level.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position1);
            mapa.moveCamera(cameraUpdate);
        }
        mapa.setOnCameraChangeListener(new PlantaActivityHolder(this));

        Log.e("PlantaActivity", "trocaIndoorLevel: " + predioFocado);
        // With no building cached and none focused yet, nothing more can be done here.
        // IndoorListener.onIndoorBuildingFocused calls this method again once the map focuses a
        // building.
        if (predioFocado == null) {
            predioFocado = mapa.getFocusedBuilding();

            Log.e("PlantaActivity", "map.getFocusedBuilding(): " + predioFocado);
            if (predioFocado == null) {
                if (progresso != null && progresso.isShowing()) progresso.dismiss();
                return;
            }
        }

        ativarIndoorLevel();
        if (progresso != null && progresso.isShowing()) progresso.dismiss();
    }

    /**
     * Finds the building level whose short name equals the current floor's codigoMapa, ignoring
     * case. It redraws the markers and then activates that level. When no level matches, neither
     * the markers nor the level change. It needs predioFocado and pisos to be non-null.
     */
    public final void ativarIndoorLevel() {
        Log.e("PlantaActivity", "ativarIndoorLevel: " + predioFocado);

        List<IndoorLevel> indoorLevelList = predioFocado.getLevels();

        for (IndoorLevel indoorLevel : indoorLevelList) {
            String codigo = indoorLevel.getShortName();

            int codigo_cliente = pisoAtual;
            String codigo_mapa = pisos.get(codigo_cliente).codigoMapa;
            if (codigo.equalsIgnoreCase(codigo_mapa)) {
                // Locks the activity, the same lock onActivityResult takes around its redraw.
                synchronized (this) {
                    if (pisos != null) {
                        atualizarMapa();
                    }
                }
                indoorLevel.activate();
            }
        }
    }

    /** Whether the filter with this name (the list is sorted by name) is selected. */
    public final boolean filtroSelecionado(String nome) {
        for (FilterOption filtro : filtros) {
            if (nome.equalsIgnoreCase(filtro.nome)) return filtro.selecionado;
        }
        return false;
    }

    /**
     * Draws the store's pin and name into one bitmap and adds it as a marker at the store's
     * coordinates, recording it in marcadoresLojas. Because the label is baked into the image,
     * zoom changes show or hide names only after the markers are rebuilt.
     */
    public final void adicionarMarcadorLoja(Loja loja) {
        LatLng latlng = new LatLng(loja.latitude, loja.longitude);

        // A throwaway LinearLayout parent with attach set to false lets the inflater create layout
        // params without adding the view anywhere.
        RelativeLayout inflate_view = (RelativeLayout) getLayoutInflater().inflate(R.layout.icone_loja, new LinearLayout(this), false);

        ImageView icon = inflate_view.findViewById(R.id.imagem_icone_loja);
        TextView text_label = inflate_view.findViewById(R.id.nome_icone_loja);

        if (loja.alimentacao) {
            icon.setImageResource(R.drawable.planta_pin_restaurante);
        } else {
            icon.setImageResource(R.drawable.planta_pin_loja);
        }
        text_label.setText(loja.nome);
        // Measuring with unspecified specs gives the label's natural size, which is then copied to
        // the icon.
        text_label.measure(0, 0);

        //Codigo para garantir que o tamanho da label vai ser o mesmo do icone
        inflate_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The view is measured before and after the icon takes the label's size. The second pass
        // makes the container's measured size, used for the bitmap, include the resized icon.
        inflate_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) params;
        params2.width = text_label.getMeasuredWidth();
        params2.height = text_label.getMeasuredHeight();
        icon.setLayoutParams(params2);
        inflate_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Names are drawn only at zoom 19 or closer. Before the first camera idle, cameraPosition
        // is null and names stay hidden.
        if (cameraPosition != null && cameraPosition.zoom >= 19.0F) {
            text_label.setVisibility(View.VISIBLE);
        } else {
            text_label.setVisibility(View.GONE);
        }

        //Codigo para garantir que o texto ficará centralizado no icone
        text_label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The bitmap takes the measured size of the whole inflated view and is filled by drawing
        // the view onto its canvas.
        Bitmap mDotMarkerBitmap = Bitmap.createBitmap(inflate_view.getMeasuredWidth(), inflate_view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDotMarkerBitmap);
        inflate_view.layout(0, 0, 0, 0);
        inflate_view.draw(canvas);
        BitmapDescriptor icone = BitmapDescriptorFactory.fromBitmap(mDotMarkerBitmap);

        Drawable drawable = icon.getDrawable();
        // The vertical anchor is half the pin drawable's intrinsic height as a fraction of the
        // marker height. For example, a 40 px drawable in a 100 px view gives 0.2, so the
        // coordinate sits 20 px below the top.
        float x = drawable.getIntrinsicHeight() / 2.0F / inflate_view.getMeasuredHeight();

        MarkerOptions marcador = new MarkerOptions();
        marcador.title(loja.nome);
        marcador.position(latlng);
        marcador.icon(icone);
        marcador.anchor(0.5f, x);

        Marker m = mapa.addMarker(marcador);

        marcadoresLojas.put(m, loja);

        // Only the marker of the store received in the intent, matched by id, opens its info
        // window, and only while abrindoLoja holds.
        if (abrindoLoja && (lojaInicial.id == loja.id)) {
            m.showInfoWindow();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_filtrar_planta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning false until filtros exists keeps the filter menu hidden. conexaoRetornouComSucesso
     * calls supportInvalidateOptionsMenu so this runs again after the load.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return filtros != null;
    }

    /**
     * Opening the filter screen ends store mode, so later redraws neither centre on the store nor
     * open its info window. Request code 1502 is the one onActivityResult checks.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_filtro_planta) {
            abrindoLoja = false;
            Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarFiltrosDaPlantaActivity.class).getClass());
            intent.putExtra("filtrar", filtros);
            startActivityForResult(intent, 1502);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Accepts only a non-empty list from request 1502. A missing or empty list leaves the current
     * filters untouched. The list is refilled in place, and markers are redrawn only when both
     * floors and map exist.
     */
    @Override
    public final void onActivityResult(int solicitacao, int resultado, Intent intent) {
        super.onActivityResult(solicitacao, resultado, intent);

        if (solicitacao == 1502 && resultado == RESULT_OK && intent != null) {

            ArrayList<FilterOption> filtros_selecionados = intent.getParcelableArrayListExtra("filtros_selecionados");

            if (filtros_selecionados == null || filtros_selecionados.size() == 0) return;

            if (filtros == null) {
                filtros = new ArrayList<>();
            } else {
                filtros.clear();
            }

            filtros.addAll(filtros_selecionados);

            synchronized (PlantaActivity.this) {
                if (pisos != null && mapa != null) {
                    atualizarMapa();
                }
            }
        }
    }

    /**
     * Aciona o botão {@link PlantaActivity#botaoDescer}
     *
     * @param view Botão
     */
    public void descerPiso(View view) {
        // Logs the "selecionar_item" analytics event before moving. trocarPiso with 0 means one
        // floor down.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_planta)));
        bundle.putString("item_nome", truncate("piso inferior"));
        analytics.logEvent("selecionar_item", bundle);

        trocarPiso(0);
    }

    /**
     * Disables the button and sets its background alpha to 125 of 255, so it looks dimmed.
     * habilitarBotao restores 255.
     */
    public final void desabilitarBotao(ImageView bt) {
        bt.setEnabled(false);
        bt.getBackground().setAlpha(125);
    }

    /**
     * Aciona o botão {@link PlantaActivity#botaoSubir}
     *
     * @param view Botão
     */
    public void subirPiso(View view) {
        // Logs the same analytics event as descerPiso with a different item name. trocarPiso with
        // 1 means one floor up.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_planta)));
        bundle.putString("item_nome", truncate("piso superior"));
        analytics.logEvent("selecionar_item", bundle);

        trocarPiso(1);
    }

    public final void habilitarBotao(ImageView b) {
        b.setEnabled(true);
        b.getBackground().setAlpha(255);
    }

    /**
     * Busca a localização atual do usuário.
     *
     * @param view Botão
     */
    public void minhaLocalizacao(View view) {
        // Nothing happens before the map is ready.
        if (mapa == null) return;
        try {
            mapa.setMyLocationEnabled(true);
            // Centres the map on the last known position
            locationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    mapa.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            });

        } catch (SecurityException se) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.sem_permissao_buscar_posicao, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Altera o piso do mapa de acordo com o {@link #pisoAtual}
     */
    public final void trocarPiso(int sentido) {
        if (!RalratroApp.isNetworkConnected()) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.sem_internet_lista, Snackbar.LENGTH_LONG).show();
            return;
        }
        // Changing floors ends store mode, so the camera goes to the new floor's centre.
        abrindoLoja = false;

        if (sentido == 1) {
            if (pisoAtual != pisos.size() - 1) {
                habilitarBotao(botaoDescer);
                pisoAtual++;
                if (pisoAtual == pisos.size() - 1) {
                    desabilitarBotao(botaoSubir);

                }
            } else {
                return;
            }
        } else {
            if (pisoAtual != 0) {
                habilitarBotao(botaoSubir);
                pisoAtual--;
                if (pisoAtual == 0) {
                    desabilitarBotao(botaoDescer);
                }
            } else {
                return;
            }
        }

        // The camera and markers are updated before the floor name, which always shows the new
        // pisoAtual.
        atualizarCamera();
        TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
        nomePiso.setText(pisos.get(pisoAtual).nome);
    }

    /**
     * The floor switch needs the focused building: once the map focuses it, the camera and the
     * markers of the current floor are set up.
     */
    public final class IndoorListener implements GoogleMap.OnIndoorStateChangeListener {
        @Override
        public void onIndoorBuildingFocused() {
            // It acts only once the floors exist and no building is cached yet. Later focus
            // changes do not redraw.
            if (pisos != null && predioFocado == null) {
                atualizarCamera();
            }
        }

        @Override
        public void onIndoorLevelActivated(IndoorBuilding building) {
        }
    }

    /**
     * Builds the filter list from the loaded floors, picks the starting floor, sets up the floor
     * bar and buttons, and then draws through atualizarCamera. An empty response is handled as an
     * error.
     */
    @Override
    public final void conexaoRetornouComSucesso(HttpTask result) {

        botaoSubir = (ImageView) findViewById(R.id.planta_bt_subir);
        botaoDescer = (ImageView) findViewById(R.id.planta_bt_descer);
        pisos = (ArrayList<Floor>) result.getResult();
        if (pisos.size() > 0) {

            // The two fixed filters plus one entry per point of interest category on every floor.
            // Repeats are possible here and are collapsed just below.
            filtros = new ArrayList<>();

            FilterOption ID_ALIMENTACAO = new FilterOption("alimentacao");
            filtros.add(ID_ALIMENTACAO);

            FilterOption ID_LOJA = new FilterOption("loja");
            filtros.add(ID_LOJA);

            for (int i = 0; i < pisos.size(); i++) {
                Floor piso = pisos.get(i);

                for (int j = 0; j < piso.pontosDeInteresse.size(); j++) {
                    PointOfInterest evento = piso.pontosDeInteresse.get(j);
                    FilterOption f = new FilterOption(evento.categoria);
                    filtros.add(f);
                }
            }

            FilterOption dummy = new FilterOption();
            // The TreeSet orders entries with the comparator of a no-argument FilterOption.
            // Entries it reports as equal keep only the first, so repeated categories can collapse
            // before the list is refilled in sorted order.
            TreeSet<FilterOption> set = new TreeSet<FilterOption>(dummy);
            set.addAll(filtros);
            filtros.clear();
            filtros.addAll(set);

            try {
                // Without a store, the start is the first floor marked principal, or index 0 when
                // none is. With a store, it is the floor whose id equals the store's idPiso, again
                // falling back to 0.
                if (!abrindoLoja) {
                    pisoAtual = 0;
                    for (int i = 0; i < pisos.size(); i++) {
                        Floor piso = pisos.get(i);
                        if (piso.principal) {
                            pisoAtual = i;
                            break;
                        }
                    }
                } else {
                    if (pisos != null) {
                        pisoAtual = 0;
                        for (int i = 0; i < pisos.size(); i++) {
                            Floor piso = pisos.get(i);
                            if (piso.id == lojaInicial.idPiso) {
                                pisoAtual = i;
                                break;
                            }
                        }
                    } else {
                        pisoAtual = 404;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncate(getString(R.string.ga_planta)));
                bundle.putString("item_nome", truncate(pisos.get(pisoAtual).nome));
                analytics.logEvent("ver_item", bundle);
                if (pisos != null && pisos.size() != 0) {
                    View fundoNomePiso = findViewById(R.id.planta_barra_com_botoes_piso);
                    fundoNomePiso.setVisibility(View.VISIBLE);
                    TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
                    nomePiso.setText(pisos.get(pisoAtual).nome);
                }

                // Both buttons are enabled first and then the edges are disabled. With a single
                // floor, pisoAtual is both 0 and size - 1, so both end up disabled.
                if (pisos != null && pisos.size() != 0) {
                    habilitarBotao(botaoDescer);
                    habilitarBotao(botaoSubir);
                    if (pisoAtual == 0) {
                        desabilitarBotao(botaoDescer);
                    }
                    if (pisoAtual == pisos.size() - 1) {
                        desabilitarBotao(botaoSubir);
                    }
                }

                supportInvalidateOptionsMenu();
                atualizarCamera();
            } catch (IndexOutOfBoundsException e) {
                mostrarErroConexao(getResources().getString(R.string.erro_conexao_inesperado));
            }
        } else {
            // An empty list is dropped so that later redraws take the null-floor path.
            pisos = null;
            if (progresso.isShowing())
                progresso.dismiss();

            mostrarErroConexao(getResources().getString(R.string.erro_conexao_inesperado));
        }
    }

    /**
     * Dismisses the spinner, hides the floor bar, logs the failure and offers a retry with the
     * error's message.
     */
    @Override
    public final void conexaoRetornouComErro(HttpTask result) {

        if (progresso.isShowing())
            progresso.dismiss();

        View barra_pisos = findViewById(R.id.planta_barra_com_botoes_piso);
        barra_pisos.setVisibility(View.GONE);

        Log.e("PlantaActivity", getResources().getString(R.string.erro_conexao_planta) + result.error);
        mostrarErroConexao(result.error.getMessage());
    }

    /**
     * Retry shows the spinner and starts a brand-new request object, whose answer comes back
     * through the same two handlers. Cancel closes the screen. The dialog cannot be dismissed by
     * the back button.
     */
    public final void mostrarErroConexao(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String erro = getResources().getString(R.string.erro);
        builder.setTitle(erro);
        builder.setMessage(mensagem);
        builder.setPositiveButton(getString(R.string.tentar_novamente), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int which) {
                mostrarCarregando();
                carregadorPlanta = new ShoppingDataRequest(PlantaActivity.this, AccountStorage.getAccountCookie(PlantaActivity.this), 1);
                carregadorPlanta.start();
            }
        });
        builder.setNegativeButton(getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows the spinner only when none is already visible, so repeated calls do not stack dialogs.
     * progresso always refers to the latest one.
     */
    public final void mostrarCarregando() {
        if (progresso == null || !progresso.isShowing()) {
            progresso = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);

            progresso.setCancelable(false);
        }
    }

    /**
     * Cancels the pending load and drops the reference. The spinner is dismissed before
     * super.onDestroy so no dialog window outlives the activity.
     */
    @Override
    public final void onDestroy() {
        if (carregadorPlanta != null) {
            carregadorPlanta.cancelRequest();
            carregadorPlanta = null;
        }
        if (progresso != null && progresso.isShowing()) progresso.dismiss();
        super.onDestroy();
    }
}
