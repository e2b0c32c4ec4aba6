package app.session;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Classe responsável pelo registro da geofence do shopping.
 *
 */
public final class GeofenceManager implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Context is set only once permissions pass, and is read later in onConnected.
     */
    private static final String TAG = "geofence";

    /** Contexto para realização de registro de geofences. */
    public Context context;

    /** PendingIntent entregue ao GeofenceBroadcastReceiver nas transições da geofence. */
    public PendingIntent pendingIntent;

    /** Lista de Geofences atualmente utilizadas pelo sistema. */
    public ArrayList<Geofence> geofences;

    /** Cliente da API em uso para o registro atual. */
    private GoogleApiClient apiClient;

    @Override
    public final void onResult(Status status) {
        // resultado ignorado
    }

    /**
     * Adiciona uma geofence em volta do shopping, caso o usuário tenha concedido as permissões de
     * localização necessárias.
     *
     * @param  contexto  contexto utilizado nas requisições de serviço
     */
    public final void addShoppingGeofence(Context contexto) {
        boolean permitido = true;
        // Fine location is always required.
        if ((ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // se não possui permissão de localização de alta-precisão
            permitido = false;
        }
        else if (Build.VERSION.SDK_INT >= 29) {
            // se a versão do android é Android 10 ou mais, é necessário a permissão BACKGROUND_LOCATION
            if (ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permitido = false;
            }
        }

        // Returning early leaves the fields from any previous call untouched.
        if (!permitido) {
            // sem as permissões necessárias, não registrar a geofence
            return;
        }

        this.context = contexto;

        geofences = new ArrayList<>();
        // Cleared so that onConnected builds a fresh PendingIntent for this registration.
        pendingIntent = null;

        // gerar a geofence
        Geofence.Builder configuracaoBuilder = new Geofence.Builder();
        // A fixed request id means adding again replaces the previous geofence instead of
        // duplicating it.
        configuracaoBuilder.setRequestId("1");
        // Latitude, longitude and radius come from string resources. Non-numeric text throws
        // NumberFormatException here.
        configuracaoBuilder.setCircularRegion(Double.valueOf(context.getString(R.string.latitude_shopping)), Double.valueOf(context.getString(R.string.longitude_shopping)), Float.valueOf(context.getString(R.string.raio_geofence)));
        configuracaoBuilder.setExpirationDuration(Geofence.NEVER_EXPIRE);
        configuracaoBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
        geofences.add(configuracaoBuilder.build());

        // se comunicar com GoogleApiClient
        synchronized (this) {
            if (apiClient != null) {
                apiClient.disconnect();
            }
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // Reuse the PendingIntent if we already have it.
        try {
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            GeofencingRequest geofencingRequest = buildGeofencingRequest();
            if (pendingIntent == null) {
                Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);

                // From API 31 a mutability flag is required. Mutable lets location services add
                // the transition details to the intent.
                if (Build.VERSION.SDK_INT >= 31) {
                    // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses the same
                    // PendingIntent across registrations.
                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            GeofenceCallback geofenceCallback = new GeofenceCallback();
            // Only success is observed. A failed registration is not reported anywhere.
            geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(geofenceCallback);
        }
        catch (SecurityException e) {
            Log.e(TAG, "Invalid location permission. "
                    + "You need to use ACCESS_FINE_LOCATION with geofences", e);
        }

        synchronized (this) {
            if (apiClient != null) {
                apiClient.disconnect();
                apiClient = null;
            }
        }
    }

    /** Constrói e obtém um {@link GeofencingRequest}. */
    public final GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // If the device is already inside when the geofence is added, an enter event fires at
        // once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // adicionar cada geofence
        builder.addGeofences(geofences);
        return builder.build();
    }
}
