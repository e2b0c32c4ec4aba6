/*
 * Opens one coupon's detail screen when its list row is clicked. Each click first logs a
 * selecionar_item_na_lista event to Firebase Analytics with the loyalty coupon category, the
 * coupon id and the title, each passed through AnalyticsTracker.sanitize. It then starts the
 * activity class resolved by RalratroApp.sdkManager, with the coupon under the extra cupom.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.AnalyticsTracker;
import app.model.Cupom;
import app.ui.RalratroApp;

public final class CouponClickListener implements View.OnClickListener {
    public final CouponListAdapter owner;
    public final Cupom coupon;

    public CouponClickListener(CouponListAdapter owner, Cupom coupon) {
        this.owner = owner;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View v) {
        // The owner's listener only marks the list as selectable (ListarCuponsDeModalidadeFidelidadeFragment
        // gives an empty one); the selection is logged and the coupon opened from the adapter's context.
        final Context context = this.owner.context;
        final Cupom cupom = this.coupon;
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsTracker.sanitize(context.getString(R.string.ga_cupom_fidelidade)));
        bundle.putString("item_id", AnalyticsTracker.sanitize(String.valueOf(cupom.id)));
        bundle.putString("item_nome", AnalyticsTracker.sanitize(cupom.titulo));
        FirebaseAnalytics.getInstance(context).logEvent("selecionar_item_na_lista", bundle);
        Intent intent = new Intent(context,
                RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass());
        // The cast requires the Cupom instance to be Parcelable; otherwise it throws
        // ClassCastException before the activity starts.
        intent.putExtra("cupom", (Parcelable) cupom);
        context.startActivity(intent);
    }
}
