/*
 * Keeps the instruction screen's controls in step with a three-page ViewPager: each selected page
 * checks its matching radio button and sets the cancel and next labels of InstrucoesActivity for
 * that page. Only positions 0, 1 and 2 are handled, and any other page changes nothing. Pages 0
 * and 1 read instrucoes at the same index, so that list needs at least two entries.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.zenvanex.InstrucoesActivity;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

public final class InstrucoesPageChangeListener implements ViewPager.OnPageChangeListener {
    public final InstrucoesActivity instrucoesActivity;
    public final RadioGroup radioGroup;

    public InstrucoesPageChangeListener(InstrucoesActivity activity, RadioGroup group) {
        this.instrucoesActivity = activity;
        this.radioGroup = group;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int position) {
        switch (position) {
            case 0:
                this.radioGroup.check(R.id.radioButton0);
                if (this.instrucoesActivity.instrucoes.get(0).cancelable) {
                    this.instrucoesActivity.cancelarTextView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the cancel text's space in the layout.
                    this.instrucoesActivity.cancelarTextView.setVisibility(View.INVISIBLE);
                }
                // Both labels are set again on pages 0 and 1 because page 2 swaps the next label
                // for the finish text; swiping back from page 2 would otherwise keep that text.
                this.instrucoesActivity.cancelarTextView.setText(R.string.ep_cancelar_instrucoes);
                this.instrucoesActivity.proximoTextView.setText(R.string.ep_proxima_instrucao);
                break;
            case 1:
                this.radioGroup.check(R.id.radioButton1);
                if (this.instrucoesActivity.instrucoes.get(1).cancelable) {
                    this.instrucoesActivity.cancelarTextView.setVisibility(View.VISIBLE);
                } else {
                    this.instrucoesActivity.cancelarTextView.setVisibility(View.INVISIBLE);
                }
                this.instrucoesActivity.cancelarTextView.setText(R.string.ep_cancelar_instrucoes);
                this.instrucoesActivity.proximoTextView.setText(R.string.ep_proxima_instrucao);
                break;
            case 2:
                this.radioGroup.check(R.id.radioButton2);
                // The last page never offers cancel, whatever its Instrucao's cancelable says.
                this.instrucoesActivity.cancelarTextView.setVisibility(View.INVISIBLE);
                this.instrucoesActivity.proximoTextView.setText(this.instrucoesActivity.getString(R.string.ep_finalizar_instrucoes));
                break;
        }
    }
}
