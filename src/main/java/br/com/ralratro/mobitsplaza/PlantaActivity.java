package br.com.ralratro.mobitsplaza;

import a8.j_2;
import a8.l_2;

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

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.u0_2;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;

import j8.h_2;
import j8.i_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import k7.n_2;

import model.FilterOption;
import model.Floor;
import model.Loja;
import model.PointOfInterest;

import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ShoppingDataRequest;

import app.session.AccountStorage;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.PlantaActivityHolder;

/**
 * Shows the mall floor plan on a map. Floors come from a ShoppingDataRequest started once the map
 * is ready, and the response arrives through the ConnectionListener callbacks. pisoAtual is an
 * index into pisos and must stay within 0 to pisos.size() - 1.
 */
public class PlantaActivity extends NavigationActivity implements j8.c_2, ConnectionListener {

    /**
     * Corresponde ao indice do piso que é exibido quando o mapa é carregado.
     **/
    public static final int INDICE_INICIAL = 0;
    public ImageView botaoSubir, botaoDescer;
    public TextView nomePiso;
    public ArrayList<Floor> pisos;
    public j8.a_2 mapa;
    public CameraPosition cameraPosition;
    public LatLngBounds bounds;
    public ArrayList<FilterOption> filtros;
    public HashMap<l8.c_2, Loja> marcadoresLojas;
    public HashMap<l8.c_2, PointOfInterest> marcadoresPontos;
    /**
     * Carregador usado pra se conectar ao servidor e buscar a planta.
     **/
    public ShoppingDataRequest carregadorPlanta;
    public Loja lojaInicial;
    /**
     * True se a loja não for nula ao receber a intent, caso contrário, é false e o mapa é carregado normalmente.
     **/
    public boolean abrindoLoja;
    public androidx.appcompat.app.d_2 dialogoErro;
    public i8.a_2 locationClient;
    /**
     * Dialogo de progresso para dar um feedback pro usuário enquanto o app carrega a planta.
     **/
    public ProgressDialog progresso;
    /**
     * Índice do piso que aparece na tela.
     **/
    public int pisoAtual;
    public l8.a_2 predioFocado;

    @Override
    public final void d(j8.a_2 map) {
        // Every map call crosses a binder. The checked RemoteException is rethrown as the
        // unchecked RuntimeRemoteException, so a failed call ends the flow instead of being
        // ignored.
        try {
            map.a.c0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        Log.e("PlantaActivity", "onMapReady");

        // mapa is assigned before the request starts, so conexaoRetornouComSucesso and
        // atualizarCamera never see it null.
        mapa = map;
        // The dialog shown here is dismissed by atualizarMapa or by the success and error
        // handlers. Those handlers assume progresso is non-null.
        mostrarCarregando();

        carregadorPlanta = new ShoppingDataRequest(this, AccountStorage.getAccountCookie(this), 1);
        carregadorPlanta.start();

        try {
            mapa.a.c0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // This is only a provisional index. The real floor is chosen once the response arrives.
        pisoAtual = INDICE_INICIAL;

        v4.b_2 uiSettings = mapa.b();
        try {
            ((k8.d_2) uiSettings.d).D0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        v4.b_2 uiSettings2 = mapa.b();
        try {
            ((k8.d_2) uiSettings2.d).S();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        v4.b_2 uiSettings3 = mapa.b();
        try {
            ((k8.d_2) uiSettings3.d).E();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        v4.b_2 uiSettings4 = mapa.b();
        try {
            ((k8.d_2) uiSettings4.d).t0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        v4.b_2 uiSettings5 = mapa.b();
        try {
            ((k8.d_2) uiSettings5.d).v();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            mapa.a.I0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            mapa.a.s0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // The indoor, camera and marker-click listeners are empty implementations, so registering
        // them adds no behaviour of their own.
        IndoorListener indoorListener = new IndoorListener();
        try {
            mapa.a.V(new i_2(indoorListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        j8.a_2.b_2 cameraListener = new j8.a_2.b_2() {};
        try {
            mapa.a.t(new j8.k_2(cameraListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        j8.a_2.d_2 markerClickListener = new j8.a_2.d_2() {};
        try {
            mapa.a.f0(new h_2(markerClickListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        mapa.c(new PlantaActivityHolder(this));
    }

    /**
     * When the screen is opened for a specific store, it uses the navigation variant without a
     * menu and with an up button.
     */
    @Override
    public final int getNavigationType() {
        if (getIntent() != null && getIntent().hasExtra("loja")) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        }
        return super.getNavigationType();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planta);

        cameraPosition = null;
        nomePiso = null;
        pisos = null;
        marcadoresLojas = new HashMap<>();
        marcadoresPontos = new HashMap<>();

        // abrindoLoja is set true only when the intent carries a "loja" extra. Changing floor and
        // opening the filters set it back to false, so later redraws stop centring on that store.
        abrindoLoja = false;

        // getMapAsync must run on the main thread, and onCreate does. If the fragment's delegate
        // already exists, this activity is registered at once. Otherwise it is added to the
        // delegate's pending list.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().B(R.id.map);
        n_2.f("getMapAsync must be called on the main thread.");
        j8.g_2 fragmentDelegate = mapFragment.d;
        s7.c_2 lifecycleDelegate = fragmentDelegate.a;
        if (lifecycleDelegate != null) {
            j8.f mapFragmentDelegate = (j8.f) lifecycleDelegate;
            try {
                mapFragmentDelegate.b.r(new j8.e_2(this));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        } else {
            fragmentDelegate.h.add(this);
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            lojaInicial = intent.getParcelableExtra("loja");

            if (lojaInicial != null) {
                abrindoLoja = true;
            }
        }

        com.google.android.gms.common.api.a_2<com.google.android.gms.common.api.a_2.c_2.c_3> api = i8.g_2.a;
        locationClient = new i8.a_2(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenHit(this, getString(R.string.ga_mapa_do_shopping));
    }

    /**
     * This only records the store to focus. Nothing is redrawn until the next camera update.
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
     * needs filtros to be non-null. Index 0 gates non-restaurant stores and index 1 gates
     * restaurants, so the list needs at least two entries.
     */
    public final void atualizarMapa() {
        try {
            mapa.a.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        Log.e("PlantaActivity", "map.clear()");
        nomePiso = null;

        // New maps are made because clear() removed every marker, and the old keys would refer to
        // markers that no longer exist.
        marcadoresLojas = new HashMap<>();
        marcadoresPontos = new HashMap<>();

        if (pisos != null) {

            if (pisos.get(pisoAtual).lojas != null) {
                for (Loja loja : pisos.get(pisoAtual).lojas) {

                    // A zero latitude or longitude is treated as "no position", and the store gets
                    // no marker.
                    if (filtros.get(0).selecionado && loja.latitude != 0.0F && loja.longitude != 0.0F && !loja.restaurante) {
                        adicionarMarcadorLoja(loja);
                    }

                    if (filtros.get(1).selecionado && loja.latitude != 0.0F && loja.longitude != 0.0F && loja.restaurante) {
                        adicionarMarcadorLoja(loja);
                    }
                }
            }
            if (pisos.get(pisoAtual).pontosDeInteresse != null) {
                for (PointOfInterest ponto_interesse : pisos.get(pisoAtual).pontosDeInteresse) {
                    boolean filtrado = false;
                    // A point of interest is shown if its category matches, ignoring case, the
                    // name of any selected filter.
                    for (FilterOption filtro : filtros) {
                        if (filtro.selecionado) {
                            if (ponto_interesse.categoria.equalsIgnoreCase(filtro.nome)) {
                                filtrado = true;
                            }
                        }
                    }

                    // Points with a null coordinate are skipped even when a filter matches.
                    if (ponto_interesse.latitude != null && ponto_interesse.longitude != null && filtrado) {
                        LatLng latlng = new LatLng(ponto_interesse.latitude, ponto_interesse.longitude);

                        // The icon resource and the title string both come from the point's tipo.
                        int iconeRecurso = u0_2.e(ponto_interesse.tipo);
                        androidx.lifecycle.o_2 icone;
                        try {
                            a8.f bitmapDescriptorFactory = ea.a_2.k;
                            n_2.k(bitmapDescriptorFactory, "IBitmapDescriptorFactory is not initialized");
                            s7.b_2 descritor = bitmapDescriptorFactory.X(iconeRecurso);
                            icone = new androidx.lifecycle.o_2(descritor);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                        l8.d_2 marcadorOptions = new l8.d_2();
                        marcadorOptions.e = getString(u0_2.f(ponto_interesse.tipo));
                        marcadorOptions.d = latlng;
                        marcadorOptions.g = icone;
                        marcadorOptions.h = 0.5f;
                        marcadorOptions.i = 0.5f;

                        l8.c_2 marker;
                        try {
                            a8.a_2 markerDelegate = mapa.a.z(marcadorOptions);
                            marker = markerDelegate != null ? new l8.c_2(markerDelegate) : null;
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                        marcadoresPontos.put(marker, ponto_interesse);
                    }
                }
            }
        } else {
            // With no floors loaded, the screen cannot be used. The dialog cannot be cancelled,
            // and its only button closes the activity.
            androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(this);
            builder.c(R.string.erro_inesperado);
            builder.i("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogoErro = builder.a();
            dialogoErro.setCancelable(false);
            dialogoErro.setCanceledOnTouchOutside(false);
            dialogoErro.show();
        }

        if (progresso.isShowing())
            progresso.dismiss();
    }

    /**
     * Frames the camera on the current floor, then switches the indoor level and redraws the
     * markers. The camera moves to the floor centre, or to the initial store when one is being
     * opened and both of its coordinates are non-zero.
     */
    public final void atualizarCamera() {

        if (pisos != null && pisos.size() != 0) {
            // Despite their names, north and west hold the floor centre, and south and east hold
            // the south-west corner.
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
            if (abrindoLoja && lojaInicial.latitude != 0 && lojaInicial.longitude != 0) {
                centro_mapa_latitude = lojaInicial.latitude;
                centro_mapa_longitude = lojaInicial.longitude;
            }
            LatLng position1 = new LatLng(centro_mapa_latitude, centro_mapa_longitude);

            s7.b_2 cameraUpdate;
            try {
                k8.a_2 cameraUpdateFactory = t7.b_2.f;
                n_2.k(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                cameraUpdate = br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R(position1);
                n_2.j(cameraUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            try {
                mapa.a.p0(cameraUpdate);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        mapa.c(new PlantaActivityHolder(this));

        Log.e("PlantaActivity", "trocaIndoorLevel: " + predioFocado);
        // The focused building is cached after the first lookup. If the map has no focused
        // building yet, this returns early, and the markers are not redrawn on this call.
        if (predioFocado == null) {
            predioFocado = mapa.a();

            Log.e("PlantaActivity", "map.getFocusedBuilding(): " + predioFocado);
            if (predioFocado == null) {
                return;
            }
        }

        ativarIndoorLevel();
    }

    /**
     * Wraps each indoor level of the focused building. For the level whose code matches the
     * current floor's codigoMapa, ignoring case, it redraws the markers. It requires predioFocado
     * and pisos to be non-null.
     */
    public final void ativarIndoorLevel() {
        Log.e("PlantaActivity", "ativarIndoorLevel: " + predioFocado);

        ArrayList<l8.b_2> indoorLevelList;
        try {
            List<IBinder> binders = predioFocado.a.h();
            indoorLevelList = new ArrayList<>(binders.size());
            for (IBinder binder : binders) {
                l_2 levelDelegate;
                if (binder == null) {
                    levelDelegate = null;
                } else {
                    // This is the standard Binder pattern: use the in-process implementation when
                    // there is one, otherwise wrap the binder in a proxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
                    levelDelegate = localInterface instanceof l_2 ? (l_2) localInterface : new j_2(binder);
                }
                indoorLevelList.add(new l8.b_2(levelDelegate));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        for (l8.b_2 indoorLevel : indoorLevelList) {
            String codigo;
            try {
                codigo = indoorLevel.a.i();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            int codigo_cliente = pisoAtual;
            String codigo_mapa = pisos.get(codigo_cliente).codigoMapa;
            if (codigo.equalsIgnoreCase(codigo_mapa)) {
                // The lock is the same one onActivityResult uses, so the two redraw paths never
                // interleave. pisos is checked again while the lock is held.
                synchronized (this) {
                    if (pisos != null) {
                        atualizarMapa();
                    }
                }
                try {
                    indoorLevel.a.h();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            }
        }
    }

    /**
     * Renders the icone_loja layout into a bitmap and uses it as the store's marker icon. The
     * label is visible only when cameraPosition exists and its e is at least 19.
     */
    public final void adicionarMarcadorLoja(Loja loja) {
        LatLng latlng = new LatLng(loja.latitude, loja.longitude);

        RelativeLayout inflate_view = (RelativeLayout) getLayoutInflater().inflate(R.layout.icone_loja, new LinearLayout(this), false);

        ImageView icon = inflate_view.findViewById(R.id.imagem_icone_loja);
        TextView text_label = inflate_view.findViewById(R.id.nome_icone_loja);

        if (loja.restaurante) {
            icon.setImageResource(R.drawable.planta_pin_restaurante);
        } else {
            icon.setImageResource(R.drawable.planta_pin_loja);
        }
        text_label.setText(loja.nome);
        // Measuring with 0,0 (UNSPECIFIED) gives the text its natural size. The pin is then sized
        // to match it.
        text_label.measure(0, 0);

        //Codigo para garantir que o tamanho da label vai ser o mesmo do icone
        inflate_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        inflate_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) params;
        params2.width = text_label.getMeasuredWidth();
        params2.height = text_label.getMeasuredHeight();
        inflate_view.setLayoutParams(params);

        if (cameraPosition != null && cameraPosition.e >= 19.0F) {
            text_label.setVisibility(View.VISIBLE);
        } else {
            text_label.setVisibility(View.GONE);
        }

        //Codigo para garantir que o texto ficará centralizado no icone
        text_label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The bitmap takes the view's measured size, so the measure calls above must run first.
        Bitmap mDotMarkerBitmap = Bitmap.createBitmap(inflate_view.getMeasuredWidth(), inflate_view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mDotMarkerBitmap);
        inflate_view.layout(0, 0, 0, 0);
        inflate_view.draw(canvas);
        n_2.k(mDotMarkerBitmap, "image must not be null");

        androidx.lifecycle.o_2 icone;
        try {
            a8.f bitmapDescriptorFactory = ea.a_2.k;
            n_2.k(bitmapDescriptorFactory, "IBitmapDescriptorFactory is not initialized");
            s7.b_2 descritor = bitmapDescriptorFactory.a0(mDotMarkerBitmap);
            icone = new androidx.lifecycle.o_2(descritor);
        } catch (RemoteException e2) {
            throw new RuntimeRemoteException(e2);
        }

        Drawable drawable = icon.getDrawable();
        // This is half the pin drawable's height as a fraction of the whole rendered view. For
        // example, a 48 px pin in a 96 px view gives 0.25.
        float x = drawable.getIntrinsicHeight() / 2.0F / inflate_view.getMeasuredHeight();

        l8.d_2 marcador = new l8.d_2();
        marcador.e = loja.nome;
        marcador.d = latlng;
        marcador.g = icone;
        marcador.h = 0.5f;

        marcador.i = x;

        l8.c_2 m;
        try {
            a8.a_2 markerDelegate = mapa.a.z(marcador);
            if (markerDelegate != null) {
                m = new l8.c_2(markerDelegate);
            } else {
                m = null;
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        marcadoresLojas.put(m, loja);

        // Only the marker whose store id equals lojaInicial's id gets this call, and only while
        // abrindoLoja is true.
        if (abrindoLoja && (lojaInicial.id == loja.id)) {
            try {
                m.a.m();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_filtrar_planta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning false hides the menu until the filters exist. supportInvalidateOptionsMenu in the
     * success handler makes it re-evaluate.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return filtros != null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The request code 1502 must match the check in onActivityResult.
        if (item.getItemId() == R.id.menu_bt_filtro_planta) {
            abrindoLoja = false;
            Intent intent = new Intent(getApplicationContext(), RalratroApp.activityResolver.resolve(ListarFiltrosDaPlantaActivity.class).getClass());
            intent.putExtra("filtrar", filtros);
            startActivityForResult(intent, 1502);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onActivityResult(int solicitacao, int resultado, Intent intent) {
        super.onActivityResult(solicitacao, resultado, intent);

        // A valid result replaces filtros completely. A missing or empty selection is ignored, and
        // the previous filters stay in effect.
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
                if (pisos != null) {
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
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_planta)));
        bundle.putString("item_nome", truncate("piso inferior"));
        analytics.a("selecionar_item", bundle);

        // Any sentido other than 1 moves down a floor.
        trocarPiso(0);
    }

    public final void desabilitarBotao(ImageView bt) {
        bt.setEnabled(false);
        // An alpha of 125 out of 255 is about half opacity, marking the button as disabled.
        bt.getBackground().setAlpha(125);
    }

    /**
     * Aciona o botão {@link PlantaActivity#botaoSubir}
     *
     * @param view Botão
     */
    public void subirPiso(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncate(getString(R.string.ga_planta)));
        bundle.putString("item_nome", truncate("piso superior"));
        analytics.a("selecionar_item", bundle);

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
        // A missing location permission surfaces as a SecurityException, and a snackbar is shown
        // instead.
        try {
            try {
                mapa.a.N();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            i8.a_2 cliente = locationClient;
            j7.o_2.a_2 builder = new j7.o_2.a_2<>();
            builder.a = new g.k_2(cliente);
            builder.d = 2414;
            cliente.b(0, builder.a()).s(this, new b0.e_2(4, this));

        } catch (SecurityException se) {
            Snackbar.i(findViewById(R.id.planta_layout), R.string.sem_permissao_buscar_posicao, Snackbar.LENGTH_SHORT).k();
        }
    }

    /**
     * Altera o piso do mapa de acordo com o {@link #pisoAtual}
     */
    public final void trocarPiso(int sentido) {
        if (!RalratroApp.isNetworkConnected()) {
            Snackbar.i(findViewById(R.id.planta_layout), R.string.sem_internet_lista, Snackbar.LENGTH_LONG).k();
            return;
        }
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

        // The camera update runs before the floor name is set, and it also redraws that floor's
        // markers.
        atualizarCamera();
        TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
        nomePiso.setText(pisos.get(pisoAtual).nome);
    }

    public final class IndoorListener implements j8.a_2.a_3 {}

    @Override
    public final void conexaoRetornouComSucesso(HttpTask result) {

        botaoSubir = (ImageView) findViewById(R.id.planta_bt_subir);
        botaoDescer = (ImageView) findViewById(R.id.planta_bt_descer);
        // Every floor's pontosDeInteresse must be non-null here, unlike in atualizarMapa, which
        // checks for null.
        pisos = (ArrayList<Floor>) result.getResult();
        if (pisos.size() > 0) {

            // The filters are "alimentacao" and "loja", plus the category of every point of
            // interest on every floor.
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

            // The TreeSet uses a FilterOption as its comparator. It drops entries that compare as
            // equal and leaves the list in comparator order, not insertion order.
            FilterOption dummy = new FilterOption();
            TreeSet<FilterOption> set = new TreeSet<FilterOption>(dummy);
            set.addAll(filtros);
            filtros.clear();
            filtros.addAll(set);

            try {
                // Without a store to open, the first floor marked principal is used, or index 0 if
                // none is. With a store, the floor whose id equals the store's idPiso is used, or
                // 0 if none matches.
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
                analytics.a("ver_item", bundle);
                if (pisos != null && pisos.size() != 0) {
                    View fundoNomePiso = findViewById(R.id.planta_barra_com_botoes_piso);
                    fundoNomePiso.setVisibility(View.VISIBLE);
                    TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
                    nomePiso.setText(pisos.get(pisoAtual).nome);
                }

                // Both buttons are enabled first, then one or both are disabled at the edges. A
                // single-floor list disables both.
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

                // Now that filtros exists, the filter menu item can appear.
                supportInvalidateOptionsMenu();
                atualizarCamera();
            } catch (IndexOutOfBoundsException e) {
                mostrarErroConexao(getResources().getString(R.string.erro_conexao_inesperado));
            }
        } else {
            if (progresso.isShowing())
                progresso.dismiss();

            mostrarErroConexao(getResources().getString(R.string.erro_conexao_inesperado));
        }
    }

    /**
     * Dismisses the progress dialog, hides the floor bar and offers a retry with the error
     * message.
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
     * Retrying shows the progress dialog again and starts a new request with the current account
     * cookie. Cancelling closes the screen, and the dialog cannot be dismissed any other way.
     */
    public final void mostrarErroConexao(String mensagem) {
        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(this);
        String erro = getResources().getString(R.string.erro);
        AlertController.b_2 p = builder.a;
        p.e = erro;
        p.g = mensagem;
        builder.i(getString(R.string.tentar_novamente), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int which) {
                mostrarCarregando();
                carregadorPlanta = new ShoppingDataRequest(PlantaActivity.this, AccountStorage.getAccountCookie(PlantaActivity.this), 1);
                carregadorPlanta.start();
            }
        });
        builder.f(getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        androidx.appcompat.app.d_2 alert = builder.a();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls don't stack dialogs.
     */
    public final void mostrarCarregando() {
        if (progresso == null || !progresso.isShowing()) {
            progresso = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);

            progresso.setCancelable(false);
        }
    }

    @Override
    public final void onDestroy() {
        // The pending floor request is cancelled and dropped before the activity is destroyed.
        if (carregadorPlanta != null) {
            carregadorPlanta.cancelRequest();
            carregadorPlanta = null;
        }
        super.onDestroy();
    }
}
