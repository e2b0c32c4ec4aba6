/*
 * Keeps a button's enabled state equal to a checkbox's checked state, read again on each click, so
 * the button works only while the box is ticked.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public final class TermCheckboxListener implements View.OnClickListener {
    public final Button button;
    public final CheckBox checkBox;

    public TermCheckboxListener(Button button, CheckBox checkBox) {
        this.button = button;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        this.button.setEnabled(this.checkBox.isChecked());
    }
}
