/*
 * Keeps the account form's submit button enabled only while the terms checkbox is checked, reading
 * the checkbox state again on every click.
 */
package app.ui;

import android.view.View;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;

public final class CadastroContaCheckListener implements View.OnClickListener {
    public final CadastroContaActivity activity;

    public CadastroContaCheckListener(CadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.submitButton.setEnabled(this.activity.termsCheckBox.isChecked());
    }
}
