/*
 * Third step of the spot picker: when a sector is chosen, its area labels (secoes) from the floor
 * this listener was built with are copied into the area spinner of GuardarVagaActivity. Position i
 * is an index into floor.sectors. This works because the sector spinner was filled from that same
 * list in the same order.
 */
package br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public final class SectorSelectionListener implements AdapterView.OnItemSelectedListener {

    public final GuardarVagaActivity activity;
    public final GuardarVagaActivity.Floor floor;

    public SectorSelectionListener(GuardarVagaActivity activity,
                            GuardarVagaActivity.Floor floor) {
        this.activity = activity;
        this.floor = floor;
    }

    public final void onItemSelected(AdapterView<?> adapterview, View view,
            int i, long l) {
        GuardarVagaActivity.VagaInfo sector = (GuardarVagaActivity.VagaInfo)floor.sectors.get(i);

        // Preencher o Spinner de áreas com as áreas do setor selecionado
        String[] areas = new String[sector.secoes.size()];
        int j = 0;
        for (String area : sector.secoes)
            areas[j++] = area;

        ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(
                activity,
                android.R.layout.simple_spinner_item,
                areas);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.spinnerArea.setAdapter(areaAdapter);
        // invalidate only asks for a redraw; the new adapter has already replaced the previous
        // area choices.
        activity.spinnerArea.invalidate();
    }

    public final void onNothingSelected(AdapterView<?> adapterview) {}
}
