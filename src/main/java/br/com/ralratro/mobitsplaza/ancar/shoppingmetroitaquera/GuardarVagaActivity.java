/*
 * A parking-spot reminder screen for one mall: the user picks floor, sector and area from a fixed
 * static table, and the choice is saved as text with a timestamp in SharedPreferences.
 * onVagaNaoEncontrada fills the floor spinner and attaches FloorSelectionListener, which fills the
 * sector spinner and attaches SectorSelectionListener, which fills the area spinner. Each step
 * indexes the table by spinner position. onVagaCarregada shows a stored spot with its save time.
 * Both buttons write the preferences and then call carregarVaga.
 */
package br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Extends the shared activity of the same name, using its inherited analytics, truncate and
 * carregarVaga, and overrides the two display callbacks and onCreate.
 */
public class GuardarVagaActivity extends br.com.ralratro.mobitsplaza.GuardarVagaActivity {

    /**
     * These are two alternative panels: the picker for choosing a spot and the saved-spot view.
     * Each display callback sets one of them VISIBLE and the other GONE, so only one shows at a
     * time.
     */
    public LinearLayout vagaNaoEncontrada, vagaEncontrada;
    /**
     * A cascade of pickers, each refilled when the level above changes; their selected items are
     * joined into the saved text.
     */
    public Spinner spinnerPiso, spinnerSetor, spinnerArea;
    /**
     * Floor table shared by every instance and by both listeners; list order is the order shown in
     * the floor spinner and the index a selection resolves to.
     */
    public static ArrayList<Floor> floors;

    static {
        // Built once when the class loads. Each floor holds VagaInfo entries made from a sector
        // label and the list of its area labels, in display order.
        floors = new ArrayList<Floor>();

        ArrayList<VagaInfo> tmp = new ArrayList<VagaInfo>();
        tmp.add(new VagaInfo("E",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14",
                        "15",
                        "16"
                ))));
        // The ground floor has a single sector, so the sector spinner there offers only E, with
        // areas 1 to 16.
        floors.add(new Floor("Térreo", tmp));

        tmp = new ArrayList<VagaInfo>();
        tmp.add(new VagaInfo("A",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3"
                ))));
        tmp.add(new VagaInfo("B",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3"
                ))));
        tmp.add(new VagaInfo("C",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        // Area lists need not start at 1 or be contiguous: D here offers 4 to 14, and later
        // entries skip numbers such as 5 in G1 sector B. Only the listed labels can be picked.
        tmp.add(new VagaInfo("D",
                new ArrayList<String>(Arrays.asList(
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("E",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14",
                        "15",
                        "16",
                        "17",
                        "18",
                        "19",
                        "20",
                        "21",
                        "22",
                        "23"
                ))));
        tmp.add(new VagaInfo("F",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13"
                ))));
        floors.add(new Floor("Piso Metrô", tmp));

        tmp = new ArrayList<VagaInfo>();
        tmp.add(new VagaInfo("A",
                new ArrayList<String>(Arrays.asList(
                        "6",
                        "7",
                        "8"
                ))));
        tmp.add(new VagaInfo("B",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("C",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("D",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "7",
                        "8",
                        "9"
                ))));
        tmp.add(new VagaInfo("E",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2"
                ))));
        // Sector letters repeat across floors (E appears on three). This is harmless because
        // lookups go by position within the chosen floor, not by label.
        floors.add(new Floor("G1", tmp));

        tmp = new ArrayList<VagaInfo>();
        tmp.add(new VagaInfo("G",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("H",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("J",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "4",
                        "7",
                        "8",
                        "9"
                ))));
        tmp.add(new VagaInfo("K",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2"
                ))));
        floors.add(new Floor("G2", tmp));

        tmp = new ArrayList<VagaInfo>();
        tmp.add(new VagaInfo("L",
                new ArrayList<String>(Arrays.asList(
                        "5",
                        "6",
                        "7",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("M",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11",
                        "12",
                        "13",
                        "14"
                ))));
        tmp.add(new VagaInfo("N",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "3",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "10",
                        "11"
                ))));
        tmp.add(new VagaInfo("P",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2",
                        "3",
                        "5",
                        "6",
                        "7",
                        "9"
                ))));
        tmp.add(new VagaInfo("Q",
                new ArrayList<String>(Arrays.asList(
                        "1",
                        "2"
                ))));
        floors.add(new Floor("G3", tmp));
    }

    /**
     * Plain holder pairing a floor's display name with its sectors; in this code its public fields
     * are written only by the constructor.
     */
    public static final class Floor {
        public String name;
        public ArrayList<VagaInfo> sectors;

        public Floor(String name, ArrayList<VagaInfo> sectors) {
            this.name = name;
            this.sectors = sectors;
        }
    }

    /**
     * Copies floor names into an array in table order, e.g. position 2 is G1. The spinner index
     * therefore equals the list index that FloorSelectionListener reads.
     */
    @Override
    public final void onVagaNaoEncontrada() {
        // Preencher o Spinner com Pisos
        String[] floorNames = new String[floors.size()];
        int i = 0;
        for (Floor floor : floors)
            floorNames[i++] = floor.name;

        ArrayAdapter<String> pisoAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                floorNames);
        pisoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPiso.setAdapter(pisoAdapter);
        // When the adapter's first floor becomes selected, FloorSelectionListener fires and in
        // turn fills sectors and areas, so all three spinners end up holding a choice.
        spinnerPiso.setOnItemSelectedListener(new FloorSelectionListener(this, floors));

        vagaNaoEncontrada.setVisibility(View.VISIBLE);
        vagaEncontrada.setVisibility(View.GONE);
    }

    /**
     * vaga is shown as stored. data, in milliseconds since the epoch as written by the save
     * button, is split into a date and a time for the salvo_em_as string.
     */
    @Override
    public final void onVagaCarregada(final String vaga, final long data) {
        ((TextView) findViewById(R.id.estacionamento_vaga_marcada)).setText(vaga);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Only an English default locale switches to month-first order; every other language keeps
        // day-first.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        // English also gets a 12-hour clock, so a spot saved at 14:30 reads 02:30 PM there and
        // 14:30 elsewhere; the AM/PM text follows the default locale.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            timeFormat = new SimpleDateFormat("hh:mm a");

        ((TextView) findViewById(R.id.estacionamento_data_salvo)).setText(
                getString(
                        R.string.salvo_em_as,
                        dateFormat.format(new Date(data)),
                        timeFormat.format(new Date(data))));

        vagaNaoEncontrada.setVisibility(View.GONE);
        vagaEncontrada.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before the lookups below, which return null if no layout holding these ids has been
        // set.
        super.onCreate(savedInstanceState);

        vagaNaoEncontrada = (LinearLayout)findViewById(R.id.estacionamento_opcoes_vaga);
        vagaEncontrada = (LinearLayout)findViewById(R.id.estacionamento_vaga_salva);

        spinnerPiso = (Spinner)findViewById(R.id.estacionamento_spinner_piso);
        spinnerSetor = (Spinner)findViewById(R.id.estacionamento_spinner_setor);
        spinnerArea = (Spinner)findViewById(R.id.estacionamento_spinner_area);
        // The area spinner is forced visible because the saved text always includes its selection.
        spinnerArea.setVisibility(View.VISIBLE);

        ((Button)findViewById(R.id.estacionamento_bt_salvar)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // getSelectedItem is dereferenced without a check, so saving requires all three
                // spinners to have been filled by the selection cascade.
                String piso = spinnerPiso.getSelectedItem().toString();
                String setor = spinnerSetor.getSelectedItem().toString();
                String area = spinnerArea.getSelectedItem().toString();
                // Builds e.g. "G1 - B7" from floor G1, sector B and area 7. Floor and sector are
                // separated by " - ", while sector and area are joined directly.
                String vaga = piso + " - " + setor + area;

                Bundle bundle = new Bundle();
                // Save and clear log the same category under different event names, salvar_item
                // here and apagar_item below.
                bundle.putString("categoria", truncate(getString(R.string.ga_guardar_vaga_estacionamento)));
                analytics.logEvent("salvar_item", bundle);

                // Mode 0 is private. apply() updates the in-memory values at once and writes to
                // disk later, so carregarVaga below already reads the new spot.
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), 0).edit();
                editor.putString("vaga", vaga);
                // The save time in milliseconds since the epoch, the form that onVagaCarregada
                // formats.
                editor.putLong("dataVaga", new Date().getTime());
                editor.apply();

                carregarVaga();
            }
        });

        ((Button)findViewById(R.id.estacionamento_bt_limpar)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncate(getString(R.string.ga_guardar_vaga_estacionamento)));
                analytics.logEvent("apagar_item", bundle);

                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix), 0).edit();
                // A null value removes the key under the SharedPreferences.Editor contract, and
                // dataVaga is reset to 0 alongside it.
                editor.putString("vaga", null);
                editor.putLong("dataVaga", 0L);
                editor.apply();

                // Same ending as the save handler: carregarVaga runs once the editor has been
                // applied.
                carregarVaga();
            }
        });
    }
}
