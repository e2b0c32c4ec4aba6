/*
 * Reformats an EditText into the pattern ##/##/#### on each change, filling each # from the typed
 * characters and moving the cursor to the end.
 */
package app.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class DateMaskWatcher implements TextWatcher
{
    public final String     mask = "##/##/####";
    public final EditText     editText;
    public       boolean suppressChange;

    public DateMaskWatcher(EditText editText) {this.editText = editText;}

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Only . - / ( ) are stripped; other characters, letters included, also fill # slots.
        String digitsText = text.toString();
        digitsText = digitsText.replaceAll("[.]", "");
        digitsText = digitsText.replaceAll("[-]", "");
        digitsText = digitsText.replaceAll("[/]", "");
        digitsText = digitsText.replaceAll("[(]", "");
        digitsText = digitsText.replaceAll("[)]", "");


        // setText below fires onTextChanged again, and this flag skips that one call so formatting
        // doesn't loop.
        if (suppressChange)
        {
            this.suppressChange = false;
            return;
        }

        int digits = 0;

        String masked = "";

        // Stops at the first # with no character left and ignores characters past the eighth:
        // "1203" builds "12/03/".
        for (char m_c : mask.toCharArray())
        {
            if (m_c != '#') masked += m_c;
            else
            {
                try
                {
                    masked += digitsText.charAt(digits);
                    ++digits;
                }
                catch (Exception e)
                {
                    break;
                }
            }
        }

        // A trailing separator is dropped, so "12/03/" shows as "12/03" and "12/" as "12".
        if (masked.endsWith("/")) masked = masked.substring(0, masked.length() - 1);

        this.suppressChange = true;
        this.editText.setText(masked);
        this.editText.setSelection(masked.length());
    }

    @Override
    public final void afterTextChanged(Editable s) {}

}
