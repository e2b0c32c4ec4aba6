/*
 * On click, closes the soft keyboard for the clicked view's window and then opens a
 * DatePickerFragment through the activity's support fragment manager under the tag datePicker.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.DatePickerFragment;

public final class CadastroContaDatePickerListener implements View.OnClickListener {
    public final CadastroContaActivity activity;

    public CadastroContaDatePickerListener(CadastroContaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The tag lets the fragment manager find this picker again by name.
        new DatePickerFragment().show(this.activity.getSupportFragmentManager(), "datePicker");
    }
}
