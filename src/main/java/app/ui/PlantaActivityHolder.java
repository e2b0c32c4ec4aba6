package app.ui;

import br.com.ralratro.mobitsplaza.PlantaActivity;

/**
 * Only keeps a reference to the activity and adds no behaviour of its own.
 */
public final class PlantaActivityHolder implements j8.ActionSource.ActionCallback {

    public final PlantaActivity activity;

    public PlantaActivityHolder(PlantaActivity activity) {
        this.activity = activity;
    }
}
