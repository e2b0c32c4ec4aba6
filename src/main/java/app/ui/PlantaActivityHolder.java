package app.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import br.com.ralratro.mobitsplaza.PlantaActivity;

/**
 * Keeps the floor plan's camera position up to date. Store labels are drawn only from zoom 19 on,
 * so the markers are redrawn when the zoom crosses that level.
 */
public final class PlantaActivityHolder implements GoogleMap.OnCameraChangeListener {

    public final PlantaActivity activity;

    public PlantaActivityHolder(PlantaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraChange(CameraPosition position) {
        CameraPosition anterior = activity.cameraPosition;
        activity.cameraPosition = position;

        boolean rotulosAntes = anterior != null && anterior.zoom >= 19.0F;
        boolean rotulosAgora = position != null && position.zoom >= 19.0F;
        if (rotulosAntes != rotulosAgora) {
            synchronized (activity) {
                if (activity.pisos != null) {
                    activity.atualizarMapa();
                }
            }
        }
    }
}
