/*
 * Enables CompletarCadastroContaActivity's cadastrarButton only while its termoCheckBox is
 * checked, reading the box again on each click.
 */
package app.ui;

import android.view.View;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;

public final class CompletarCadastroCheckListener implements View.OnClickListener {
    public final CompletarCadastroContaActivity activity;

    public CompletarCadastroCheckListener(CompletarCadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.cadastrarButton.setEnabled(this.activity.termoCheckBox.isChecked());
    }
}
