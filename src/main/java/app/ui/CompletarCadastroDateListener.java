/*
 * Click handler for the registration form's date field. It hides the soft keyboard for the clicked
 * view's window, then shows a DatePickerFragment tagged "datePicker" through the activity's
 * support fragment manager.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.DatePickerFragment;

public final class CompletarCadastroDateListener implements View.OnClickListener {
    public final CompletarCadastroContaActivity activity;

    public CompletarCadastroDateListener(CompletarCadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard first keeps it from staying open over the picker dialog.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.show(activity.getSupportFragmentManager(), "datePicker");
    }
}
