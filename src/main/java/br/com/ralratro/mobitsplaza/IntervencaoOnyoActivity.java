/*
 * Shows an intro screen for the Onyo app, with a description filled in with the mall's full name.
 * The cancel and install texts get click listeners from app.ui that are built with this activity,
 * and those listeners decide what each click does.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.ui.OnyoFinishClickListener;
import app.ui.OnyoOpenAppClickListener;
import app.ui.NavigationActivity;

public class IntervencaoOnyoActivity extends NavigationActivity {

	/**
	 * Points to this same activity and is set in onCreate.
	 */
	public IntervencaoOnyoActivity activityRef;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervencao_onyo);
		activityRef = this;
		TextViewCustomFont descricao = (TextViewCustomFont) findViewById(R.id.descricao_onyo);
		// The description string's format placeholder is filled with nome_extenso_shopping.
		descricao.setText(String.format(getString(R.string.apresentacao_onyo_descricao), getString(R.string.nome_extenso_shopping)));
		((TextViewCustomFont) findViewById(R.id.cancelar_intervencao_onyo)).setOnClickListener(new OnyoFinishClickListener(this));
		((TextViewCustomFont) findViewById(R.id.instalar_onyo)).setOnClickListener(new OnyoOpenAppClickListener(this));
	}
}
