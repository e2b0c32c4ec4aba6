/*
 * Application subclass that, at startup, stores a derived device identifier, builds the SDK
 * manager and feature flags, may start beacon monitoring, and installs an HTTP response cache.
 * Static fields hold the application context and lazily loaded resource values, so the static
 * getters work only after onCreate has set appContext. Beacon handling is a chain. onCreate builds
 * monitoredRegion and calls startBeaconMonitoring. The service-ready callback asks the beacon
 * service to monitor that region, entry and exit start and stop ranging, and ranging results reach
 * BeaconRangingCallback.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.beacon.BeaconManager;
import app.beacon.BeaconRegion;
import app.logging.Logger;
import app.network.DevicesListRequest;
import app.network.ErrorHandler;
import app.sdk.SdkManager;
import permission.PermissionChecker;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;


import java.io.File;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

public class RalratroApp extends Application {
    /**
     * Referência para o contexto estático da classe.
     */
    public static Context appContext;

    /**
     * Indica a URL para consumo dos serviços do back-end.
     */
    public static String baseUrl;

    /**
     * Chave da API do servidor.
     */
    public static String apiKey;

    /**
     * Created in onCreate from the application context and package name; RecoveryResponseHandler
     * uses it to resolve an activity class.
     */
    public static SdkManager sdkManager;

    /**
     * Nome do pacote da aplicacao atual de acordo com o projeto.
     */
    public static String appPackage;

    /**
     * Flags de features.
     */
    public static HashMap<String, Boolean> featureFlags;

    /**
     * @return a api key do servidor.
     */
    public static String getApiKey() {
        // Read from resources on first call and then cached. It reads appContext, so a call before
        // onCreate throws NullPointerException.
        if (apiKey == null) {
            apiKey = appContext.getResources().getString(R.string.server_api_key);
        }

        return apiKey;
    }

    /**
     * @return o contexto estatico da aplicacao.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * @return a base URL definida para consumo dos serviços
     */
    public static String getBaseUrl() {
        // Same lazy caching as getApiKey, with the string taken from another R class.
        if (baseUrl == null) {
            baseUrl = appContext.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.base_url);
        }

        return baseUrl;
    }

    public static String getGcmToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), MODE_PRIVATE);
        // Returns null when nothing was saved, and also when saveGcmToken was given an empty
        // token, because that is stored as null.
        return preferences.getString("gcmToken", null);
    }

    /**
     * @return <code>true</code> se a funcionalidade de cupom digital estiver habilitada no XML.
     */
    public static boolean isCouponEnabled() {
        return appContext.getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.cupom_habilitado);
    }

    /**
     * @return <code>true</code> se a funcionalidade de cupom fidelidade com pre-requisitos.
     */
    public static boolean isCouponLoyaltyEnabled() {
        return appContext.getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.cupons_fidelidade_habilitado);
    }

    /**
     * @return <code>true</code> se a funcionalidade de cupom modalidade fidelidade.
     */
    public static boolean isCouponLoyaltyModeEnabled() {
        return appContext.getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.cupons_modalidade_fidelidade_habilitado);
    }

    /**
     * @return <code>true</code> se a aplicação possuir meta-dados de fidelidade no manifest.
     */
    public static boolean hasLoyaltyProgram() {
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // True only when manifest meta-data exists and POSSUI_FIDELIDADE is set to true; a
            // missing key defaults to false.
            return bundle != null && bundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // Failing to find this app's own package is treated as having no program.
            return false;
        }
    }

    /**
     * @return <code>true</code> se a funcionalidade de login por CPF estiver habilitada no XML
     */
    public static boolean isCpfLoginOnly() {
        return appContext.getResources().getBoolean(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.bool.login_somente_cpf);
    }

    public static boolean isFavoritesEnabled() {
        // The containsKey check avoids unboxing a null Boolean. onCreate puts favoritos as true,
        // so after startup this returns true.
        if (featureFlags.containsKey("favoritos")) {
            return featureFlags.get("favoritos");
        }

        return false;
    }

    public static void saveGcmToken(String token) {
        // An empty token becomes null, and putString with null removes the key, so getGcmToken
        // then returns its null default.
        if (token != null && token.isEmpty()) {
            token = null;
        }

        SharedPreferences.Editor editor = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_prefix), MODE_PRIVATE).edit();
        editor.putString("gcmToken", token);
        // commit writes synchronously, unlike the apply calls elsewhere, so the token is stored
        // when this returns.
        editor.commit();
    }

    /**
     * Verifica se a rede está conectada.
     *
     * @return <code>true</code> se houver uma conexão de rede ativa.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.
          getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** Gerenciador de Beacons. */
    public BeaconManager beaconManager;

    /** Área monitorada de estado de proximidade pelo Beacon. */
    public static BeaconRegion monitoredRegion;

    /**
     * Inicia o serviço de monitoramento Beacon.
     */
    public final synchronized void startBeaconMonitoring() {

        // The null check makes the setup run at most once per application instance, and
        // synchronized keeps two callers from both passing it. Without beacon permissions nothing
        // is built and a later call can try again.
        if ((beaconManager == null) && PermissionChecker.hasBeaconPermissions(this)) {
            beaconManager = new BeaconManager(this);
            beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    BeaconManager manager = RalratroApp.this.beaconManager;
                    BeaconRegion region = RalratroApp.monitoredRegion;

                    if (manager.serviceMessenger == null) {
                        Logger.log("Not starting monitoring, not connected to service");
                    } else {
                        // Throws NullPointerException with this message if monitoredRegion was
                        // never assigned in onCreate.
                        Objects.requireNonNull(region, "region cannot be null");
                        if (manager.monitoredRegionIds.contains(region.identifier)) {
                            Logger.log("Region already monitored but that's OK: " + region);
                        }
                        // An already monitored region is only logged; its id is added and the
                        // request is sent again either way.
                        manager.monitoredRegionIds.add(region.identifier);

                        /* solicita ao serviço o início do monitoramento */
                        Message message = Message.obtain(null, 4);
                        message.getData().putParcelable("region", region);
                        // The region travels as a parcelable under "region". replyTo gives the
                        // service the manager's reply messenger for its answers.
                        message.replyTo = manager.replyMessenger;
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Logger.logError("Error while starting monitoring", e);
                        }
                    }
                }
            });
            // Entry and exit both act on the static monitoredRegion rather than a region passed
            // in, so they follow whatever region onCreate built.
            beaconManager.monitoringListener = new BeaconManager.MonitoringListener() {
                @Override
                public void onEnteredRegion() {
                    BeaconManager manager = RalratroApp.this.beaconManager;
                    BeaconRegion region = RalratroApp.monitoredRegion;

                    if (manager.serviceMessenger == null) {
                        Logger.log("Not starting ranging, not connected to service");
                    } else {
                        Objects.requireNonNull(region, "region cannot be null");
                        if (manager.rangedRegionIds.contains(region.identifier)) {
                            Logger.log("Region already ranged but that's OK: " + region);
                        }
                        manager.rangedRegionIds.add(region.identifier);

                        /* solicita ao serviço o início da varredura */
                        Message message = Message.obtain(null, 1);
                        message.getData().putParcelable("region", region);
                        message.replyTo = manager.replyMessenger;
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Logger.logError("Error while starting ranging", e);
                        }
                    }
                }

                @Override
                public void onExitedRegion() {
                    BeaconManager manager = RalratroApp.this.beaconManager;
                    BeaconRegion region = RalratroApp.monitoredRegion;

                    if (manager.serviceMessenger == null) {
                        Logger.log("Not stopping ranging, not connected to service");
                    } else {
                        Objects.requireNonNull(region, "region cannot be null");
                        String regionId = region.identifier;
                        // On exit the id is removed locally before the stop request. That message
                        // carries only the region id and sets no replyTo.
                        manager.rangedRegionIds.remove(regionId);

                        /* solicita ao serviço o fim da varredura */
                        Message message = Message.obtain(null, 2);
                        message.getData().putString("regionId", regionId);
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Logger.logError("Error while stopping ranging", e);
                        }
                    }
                }
            };
            // Ranging results go to BeaconRangingCallback, which decides whether to send a
            // campaign request.
            beaconManager.rangingListener = new BeaconRangingCallback();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /* Inicializa o registrador de eventos */
        // Facebook app events; the SDK is set up only when the app has a Facebook app id
        // (manifest meta-data and the SDK's init provider), else activateApp would throw.
        if (FacebookSdk.isInitialized())
            AppEventsLogger.Companion.activateApp(this, null);

        // Must be set before anything below, since the static getters, SdkManager and the beacon
        // code read appContext.
        appContext = getApplicationContext();

        /* salva identificador unico do device */
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), MODE_PRIVATE).edit();
        // Each of the six Build fields adds one digit, its length modulo 10. For example, lengths
        // 7, 12, 6, 9, 10 and 4 give android-726904.
        String m_szDevIDShort = "android-" +
          (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
          (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) +
          (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        try {
            // SERIAL is read by reflection, so a missing field or access error lands in the catch.
            // The prefix's hash becomes the high 64 bits of the UUID and the serial's hash the low
            // 64 bits.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            String unique = deviceUuid.toString();

            editor.putString("idUnicoDevice", "android-" + unique);
        } catch (Exception e) {
            // Without a serial the low half is this fixed constant, so devices with the same
            // six-digit prefix get the same id.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), -905839116L);
            String unique = deviceUuid.toString();

            editor.putString("idUnicoDevice", "android-" + unique);
        }

        // apply writes in the background; the stored value has the form android-<uuid>.
        editor.apply();

        /* carregamento da classe AsyncTask */
        try {
            // Class.forName initializes AsyncTask as a side effect; a missing class is only
            // printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Package.toString gives text such as "package app.ui"; removing the word and trimming
        // leaves "app.ui".
        appPackage = RalratroApp.class.getPackage().toString().replace("package", "").trim();
        sdkManager = new SdkManager(appContext, appPackage);
        // Rebuilt on every start with only favoritos enabled.
        featureFlags = new HashMap<>();
        featureFlags.put("favoritos", true);

        // The region is built only after the feature check. startBeaconMonitoring depends on
        // monitoredRegion already being set when its callbacks run.
        if (PermissionChecker.isBeaconFeatureAvailable(RalratroApp.this)) {
            new DevicesListRequest(this, new ErrorHandler(RalratroApp.this)).start();
            String beaconUUID = appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.uuid_beacon_fulllab);
            Integer major = null;
            Integer minor = null;
            // Major and minor are passed as null. UUID.fromString throws IllegalArgumentException
            // if the resource is not a valid UUID string.
            monitoredRegion = new BeaconRegion(appContext.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.region_beacon_fulllab), UUID.fromString(beaconUUID), major, minor);
            startBeaconMonitoring();
        }

        /* Habilitando cache para requisições HTTP */
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // HttpResponseCache is found and installed by reflection in cache/http with a limit of
            // 15 * 1024 * 1024 = 15,728,640 bytes. Any failure is ignored and leaves no cache
            // installed.
            Class.forName("android.net.http.HttpResponseCache")
              .getMethod("install", File.class, long.class)
              .invoke(null, httpCacheDir, 15L * 1024 * 1024);
        } catch (Exception e) {
            /* ignore */
        }
    }
}
