/*
 * Shows a swipeable tutorial built from the "instrucoes" list in the launching Intent, one
 * InstrucaoFragment per entry, inside a ViewPager fed by the inner InstrucoesPagerAdapter. The
 * "next" text moves forward one page. On the last page it logs an analytics event for the
 * promotion in the "promocao" extra and closes with RESULT_OK. The cancel text closes with
 * RESULT_CANCELED. addFragment both fills the adapter's list and reveals the matching radio button
 * in the page indicator.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import br.com.ralratro.zenvanex.model.Instrucao;
import br.com.ralratro.zenvanex.model.Promocao;

import app.util.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import analytics.AnalyticsEvent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ui.listeners.AnalyticsActivity;
import app.ui.listeners.InstrucaoFragment;
import app.ui.listeners.InstrucoesPageChangeListener;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.ArrayList;

public class InstrucoesActivity
        extends AnalyticsActivity {

	public ArrayList<Instrucao> instrucoes;
	public ViewPager viewPager;
	public TextView cancelarTextView;
	public TextView proximoTextView;
	public Promocao promocao;

	public InstrucoesPagerAdapter pagerAdapter;


	public InstrucoesActivity() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.instrucoes_nota);
		// When there is no Intent, nothing below is bound, so the screen has no pager and no
		// button handlers.
		if (getIntent() != null) {
			instrucoes = getIntent().getParcelableArrayListExtra("instrucoes");
			promocao = getIntent().getParcelableExtra("promocao");
			cancelarTextView = (TextView) this.findViewById(R.id.instrucoes_cancelar);
			// The cancel link appears only when the first instruction is marked cancelable; the
			// flags of later entries are not read.
			if (instrucoes.get(0).cancelable) {
				cancelarTextView.setVisibility(View.VISIBLE);
				cancelarTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InstrucoesActivity.this.setResult(Activity.RESULT_CANCELED);
						InstrucoesActivity.this.finish();
					}

				});
			}
			proximoTextView = (TextView) this.findViewById(R.id.instrucoes_proximo);
			proximoTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with three pages, a tap on page index 2 gives 3, which equals
					// getCount, so the tutorial is logged and closes with RESULT_OK. On pages 0
					// and 1 the tap only moves forward one page.
					int currentItem = viewPager.getCurrentItem() + 1;
					if (currentItem == pagerAdapter.getCount()) {
						trackEventEnviarTutorial();
						InstrucoesActivity.this.setResult(Activity.RESULT_OK);
						InstrucoesActivity.this.finish();

					}
					viewPager.setCurrentItem(currentItem);
				}

			});

			// The adapter is attached before any fragment is added, so the notifyDataSetChanged
			// call after the addFragment calls is what makes the pager see the pages.
			pagerAdapter = new InstrucoesPagerAdapter(this.getSupportFragmentManager());

			viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(pagerAdapter);
			RadioGroup sliderRG = (RadioGroup) findViewById(R.id.radiogroup);

			// Exactly three pages are built, from instrucoes positions 0 to 2. The list needs at
			// least three entries, since fewer makes get throw IndexOutOfBoundsException, and any
			// entry after the third is not shown.
			addFragment(0);
			addFragment(1);
			addFragment(2);
			pagerAdapter.notifyDataSetChanged();

			viewPager.addOnPageChangeListener(new InstrucoesPageChangeListener(this, sliderRG));

		}

	}
        /**
         * Reads promocao.nome, so the "promocao" extra must be present when the last page is
         * confirmed.
         */
        private void trackEventEnviarTutorial() {
                AnalyticsEvent evento = new AnalyticsEvent(InstrucoesActivity.this);
                evento.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
                evento.put("item_nome", promocao.nome);
                analytics.logEvent("exibir_tutorial", evento.params);
        }

	/**
	 * getItem returns the fragment at a position and getCount returns the page count. Both read the list filled
	 * by addFragment.
	 */
	public final class InstrucoesPagerAdapter
	        extends FragmentPagerAdapter {

		public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public InstrucoesPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final Fragment getItem(int position) {
			return (fragments.get(position));
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}

	}

	/**
	 * Looks up an id resource whose name StringUtils.buildName builds from "radioButton" and the
	 * position, and shows that button if it exists. It then creates an InstrucaoFragment carrying
	 * instrucoes.get(position) under "instrucao" and appends it, so pages follow the order of the
	 * calls, not the position argument.
	 */
	public final void addFragment(int position) {
		RadioGroup sliderRG = (RadioGroup) findViewById(R.id.radiogroup);
		int id = getResources().getIdentifier(StringUtils.buildName("radioButton", position), "id", getPackageName());
		RadioButton rb = (RadioButton) sliderRG.findViewById(id);
		if (rb != null) {
			rb.setVisibility(View.VISIBLE);
		}
		Fragment fragment = new InstrucaoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("instrucao", instrucoes.get(position));
		fragment.setArguments(bundle);
		pagerAdapter.fragments.add(fragment);

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Records the tutorial screen view each time the screen resumes.
		AnalyticsTracker.trackScreen(this, this.getString(R.string.ep_ga_tela_instrucao_nota));
	}

}
