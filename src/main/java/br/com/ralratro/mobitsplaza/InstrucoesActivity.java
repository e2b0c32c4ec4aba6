/*
 * Walks the user through a list of instruction pages passed in the intent, one pager page each,
 * with a radio group as the page indicator. onCreate builds one InstrucoesFragment per instruction
 * and shows the radio button named after each instruction's posicao. It also wires a next button
 * that advances the pager and, past the last page, finishes with RESULT_OK. The cancel link
 * appears only when the first instruction allows it, and it finishes with RESULT_CANCELED.
 * Subclasses change the texts and the endings by overriding the getTexto methods, cancelar and
 * concluir.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.model.InstrucaoConta;
import app.ui.NavigationActivity;
import app.ui.InstructionPageListener;
import app.ui.RalratroApp;
import app.util.StringUtils;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

public class InstrucoesActivity extends NavigationActivity {

    public ViewPager viewPager;
    public InstrucoesPagerAdapter pagerAdapter;
    public ArrayList<InstrucaoConta> instrucoes;
    public TextView botaoProximo;
    public TextView textoCancelar;
    /**
     * Optional text for the final button, from the "custom_string_concluir" extra. When it is
     * null, getTextoConcluir falls back to the default string.
     */
    public String textoConcluir;

    public void cancelar() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void concluir() {
        setResult(RESULT_OK);
        finish();
    }

    public String getTextoCancelar() {
        return getString(R.string.cancelar_instrucoes);
    }

    public String getTextoConcluir() {
        return textoConcluir != null ? textoConcluir : getString(R.string.introducao_entrar);
    }

    public String getTextoProximo() {
        return getString(R.string.proxima_instrucao);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucoes);
        if (getIntent() == null) {
            return;
        }

        // The list must be present and non-empty, because the first item is read below for
        // mostrarCancelar.
        instrucoes = getIntent().getParcelableArrayListExtra("instrucoes");
        textoConcluir = getIntent().getStringExtra("custom_string_concluir");

        textoCancelar = (TextView) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.instrucoes_cancelar);
        textoCancelar.setText(getTextoCancelar());

        // The cancel text is always set, but the link stays hidden unless the first instruction
        // asks for it.
        if (instrucoes.get(0).mostrarCancelar) {
            textoCancelar.setVisibility(View.VISIBLE);
            textoCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    cancelar();
                }
            });
        }

        botaoProximo = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.instrucoes_proximo);
        botaoProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Index of the next page. Reaching the page count means the last page was showing,
                // so the flow completes.
                int current = viewPager.getCurrentItem() + 1;
                if (current == pagerAdapter.getCount()) {
                    concluir();
                }

                // Still runs after concluir, since finish() doesn't return from this method.
                // ViewPager clamps an out-of-range index: with 3 pages on page 2, current is 3,
                // concluir runs, and setCurrentItem(3) stays on page 2.
                viewPager.setCurrentItem(current);
            }
        });

        botaoProximo.setText(getTextoProximo());

        // The adapter is set on the pager while still empty and is filled in the loop below;
        // notifyDataSetChanged then makes the pager see every page.
        pagerAdapter = new InstrucoesPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        RadioGroup radioGroup = findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.radiogroup);
        for (int i = 0; i < instrucoes.size(); i++) {
            // posicao names the page's radio button and is also the list position whose instruction
            // the page shows.
            int indicePagina = instrucoes.get(i).posicao;

            // The name is looked up as a view id at run time. When no such id exists, no button is
            // shown, but the page is still added.
            String radioButtonName = StringUtils.buildName("radioButton", indicePagina);
            RadioButton radioButton = (RadioButton) ((RadioGroup) findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.radiogroup))
                    .findViewById(getResources().getIdentifier(radioButtonName, "id", getPackageName()));
            if (radioButton != null) {
                radioButton.setVisibility(View.VISIBLE);
            }
            pagerAdapter.adicionarTelaInstrucao(indicePagina);
        }

        pagerAdapter.notifyDataSetChanged();
        // Page changes are reported to an InstructionPageListener that holds this activity and the
        // radio group.
        viewPager.addOnPageChangeListener(new InstructionPageListener(this, radioGroup));
    }

    /**
     * Keeps the page fragments in the order they were added. Only the current page is resumed, per
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    public final class InstrucoesPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> fragments = new ArrayList<>();

        public InstrucoesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        protected final void adicionarTelaInstrucao(int indice) {
            Fragment fragment = RalratroApp.sdkManager.resolve(InstrucoesFragment.class);

            Bundle arguments = new Bundle();
            // Takes the instruction at position indice, not at the loop position, so every posicao
            // must be a valid list position.
            arguments.putParcelable(InstrucoesFragment.INSTRUCAO, instrucoes.get(indice));
            fragment.setArguments(arguments);

            this.fragments.add(fragment);
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final Fragment getItem(int i) {
            return (Fragment) this.fragments.get(i);
        }
    }
}
