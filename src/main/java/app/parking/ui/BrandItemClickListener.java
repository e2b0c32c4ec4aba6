/*
 * Clears the payment activity's card brand when the item at the first position of a dropdown is
 * picked; a click at any other position does nothing here.
 */
package app.parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class BrandItemClickListener implements AdapterView.OnItemClickListener
{
    public final CardPaymentActivity activity;

    public BrandItemClickListener(CardPaymentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if (position == CardPaymentActivity.INITIAL_INDEX)
        {
            activity.setBrand(null);
        }
    }
}
