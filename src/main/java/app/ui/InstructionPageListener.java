/*
 * Keeps an instruction pager's controls in step with the page the user lands on. Each time a page
 * is selected, it reads that page's entry in the activity's instrucoes list. It then shows or
 * hides the activity's cancel text, sets the next button's label and checks the matching radio
 * button. It holds no state beyond the two references it is given.
 */
package app.ui;

import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.InstrucoesActivity;

public final class InstructionPageListener implements ViewPager.OnPageChangeListener {

	public final InstrucoesActivity activity;
	public final RadioGroup radioGroup;

	public InstructionPageListener(InstrucoesActivity activity, RadioGroup radioGroup) {
		this.activity = activity;
		this.radioGroup = radioGroup;
	}

	@Override
	public final void onPageScrolled(int arg1, float arg0, int arg2) {
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public final void onPageSelected(int position) {
		if (position == 0) {
			if (activity.instrucoes.get(0).mostrarCancelar) {
				activity.textoCancelar.setVisibility(View.VISIBLE);
			} else {
				activity.textoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.textoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoProximo());
		} else if (position == (activity.instrucoes.size() - 1)) {
			if (activity.instrucoes.get(position).mostrarCancelar) {
				activity.textoCancelar.setVisibility(View.VISIBLE);
			} else {
				activity.textoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.textoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoConcluir());
		} else {
			if (activity.instrucoes.get(position).mostrarCancelar) {
				activity.textoCancelar.setVisibility(View.VISIBLE);
			} else {
				activity.textoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.textoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoProximo());
		}
		// The radio button id is found by name, so a posicao of 2 maps to a view id named
		// radioButton2. getIdentifier returns 0 when no id has that name.
		String radioButtonName = "radioButton" + activity.instrucoes.get(position).posicao;
		int radioButtonId = activity.getResources().getIdentifier(radioButtonName, "id",
				activity.getPackageName());
		radioGroup.check(radioButtonId);
	}
}
