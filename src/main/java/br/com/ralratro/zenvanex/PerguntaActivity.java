/*
 * Shows a promotion's multiple-choice question and accepts the activity only when a correct
 * alternative is chosen. onCreate inflates one radio button per alternative and gives each button
 * its list index as its id. enviar uses the checked id as an index into promocao.alternativas and
 * reads that alternative's correta flag. A correct pick finishes with RESULT_OK. A wrong pick or
 * no pick clears the selection and shakes the group, leaving the activity open for another try.
 */
package br.com.ralratro.zenvanex;

import analytics.AnalyticsTracker;
import app.ui.listeners.AnalyticsActivity;

import br.com.ralratro.zenvanex.model.Alternative;
import br.com.ralratro.zenvanex.model.Promocao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import analytics.AnalyticsEvent;

import br.com.ralratro.zenvanex.componente.ToolbarCustomFont;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import analytics.Analytics;

import java.util.ArrayList;

public class PerguntaActivity extends AnalyticsActivity {

	public Promocao promocao;
	/**
	 * Kept as a field so enviar can read the checked button set up in onCreate.
	 */
	public RadioGroup respostasRadioGroup;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pergunta);

		ToolbarCustomFont toolbar = (ToolbarCustomFont) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.ep_pergunta);
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The toolbar's navigation icon behaves the same as the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PerguntaActivity.this.onBackPressed();
			}
		});

		// A missing promotion shows a toast and returns before promocao is dereferenced.
		if (getIntent() == null
				|| getIntent().getParcelableExtra("promocao") == null) {
			Toast.makeText(this, R.string.ep_erro_inesperado, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		promocao = getIntent().getParcelableExtra("promocao");
		TextView perguntaTextView = (TextView) findViewById(R.id.perguntaTextView);
		perguntaTextView.setText(promocao.pergunta);

		respostasRadioGroup = (RadioGroup) findViewById(R.id.respostasRadioGroup);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Alternative alternative : (ArrayList<Alternative>) promocao.alternativas) {
			// the radio button id is the answer's index in the list
			int id = promocao.alternativas.indexOf(alternative);
			View raioButtonItemView = inflater.inflate(R.layout.resposta_item,
					null);
			raioButtonItemView.setVisibility(View.VISIBLE);
			RadioButton radioButton = (RadioButton) raioButtonItemView
					.findViewById(R.id.respostaRadioButton);
			radioButton.setText(alternative.texto);
			// The third alternative, for example, gets id 2, which enviar later passes straight to
			// alternativas.get.
			radioButton.setId(id);
			ViewGroup.MarginLayoutParams layoutParams = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so this adds a fixed 16 px gap above each button.
			layoutParams.setMargins(0, 16, 0, 0);
			radioButton.setLayoutParams(layoutParams);
			respostasRadioGroup.addView(raioButtonItemView);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(this, getString(R.string.ep_ga_tela_pergunta));
	}

	public void enviar(View v) {

		// The event is logged on every press, before correctness is checked, including presses
		// with nothing selected.
		AnalyticsEvent analyticsParams = new AnalyticsEvent(this);
		analyticsParams.put(R.string.ep_ga_categoria_promocao_ep, "categoria");
		analyticsParams.put("item_nome", promocao.nome);
		analytics.logEvent("respondeu_pergunta", analyticsParams.params);

		boolean respostaCorreta = false;
		int checkedRadioButtonId = respostasRadioGroup
				.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, so the >= 0 test keeps get
		// from receiving a negative index.
		if ((checkedRadioButtonId >= 0)
				&& ((Alternative) promocao.alternativas.get(checkedRadioButtonId)).correta) {
			respostaCorreta = true;
		} else {
			respostasRadioGroup.clearCheck();
			Animation shakeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			respostasRadioGroup.startAnimation(shakeAnimation);
		}
		// Only a correct answer ends the activity; otherwise it stays open so the user can choose
		// again.
		if (respostaCorreta) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
