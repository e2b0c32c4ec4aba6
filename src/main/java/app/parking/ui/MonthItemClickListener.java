/*
 * When the placeholder at the first position of the month dropdown is picked, empties the month
 * field without filtering, so the label is not left as a month; other picks are ignored.
 */
package app.parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class MonthItemClickListener implements AdapterView.OnItemClickListener
{
    public final MBValidadeCartaoDialogFragment dialog;

    public MonthItemClickListener(MBValidadeCartaoDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (position == MBValidadeCartaoDialogFragment.FIRST_INDEX)
        {
            dialog.monthField.setText(null, false);
        }
    }
}
