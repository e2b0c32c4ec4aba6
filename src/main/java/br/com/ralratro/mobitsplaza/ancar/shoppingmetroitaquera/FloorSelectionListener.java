/*
 * Handles a choice in the floor spinner of GuardarVagaActivity. It lists that floor's sector
 * labels in the sector spinner and passes sector choices to a SectorSelectionListener bound to the
 * same floor. The selected position indexes straight into the shared floor list, so spinner order
 * and list order must match.
 */
package br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public final class FloorSelectionListener implements AdapterView.OnItemSelectedListener {

    public final GuardarVagaActivity activity;
    public final ArrayList floors;

    public FloorSelectionListener(GuardarVagaActivity activity,
                           ArrayList floors) {
        this.activity = activity;
        this.floors = floors;
    }

    public final void onItemSelected(AdapterView<?> aadapterview, View view,
                                     int i, long l) {
        GuardarVagaActivity.Floor floor = (GuardarVagaActivity.Floor)floors.get(i);

        // Preencher o Spinner de setores com os setores do piso selecionado
        String[] sectorNames = new String[floor.sectors.size()];
        int j = 0;
        for (GuardarVagaActivity.VagaInfo sector : floor.sectors)
            sectorNames[j++] = sector.identificador;

        ArrayAdapter<String> setorAdapter = new ArrayAdapter<String>(
                activity,
                android.R.layout.simple_spinner_item,
                sectorNames);
        setorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.spinnerSetor.setAdapter(setorAdapter);
        // The listener is replaced on every floor change, so sector positions resolve against the
        // floor now chosen rather than an earlier one.
        activity.spinnerSetor.setOnItemSelectedListener(new SectorSelectionListener(activity, floor));
    }

    public final void onNothingSelected(AdapterView<?> adapterview) {}
}
