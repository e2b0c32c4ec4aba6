package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ListarCuponsDeModalidadeFidelidadeFragment;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import model.Cupom;
import app.ui.RalratroApp;

/**
 * Click handler for a loyalty coupon card. It logs the selection and opens the coupon screen.
 */
public final class CouponClickListener implements View.OnClickListener {
    public final CouponListAdapter owner;
    public final Cupom coupon;

    public CouponClickListener(CouponListAdapter owner, Cupom coupon) {
        this.owner = owner;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View v) {
        CouponListAdapter.OnCouponClickListener ownerListener = this.owner.listener;
        final Cupom cupom = this.coupon;
        // The owner's listener must be a CupomSelecionadoListener, or this cast throws on click. A
        // null listener throws at this.this$0.
        ListarCuponsDeModalidadeFidelidadeFragment.CupomSelecionadoListener listener =
                (ListarCuponsDeModalidadeFidelidadeFragment.CupomSelecionadoListener) ownerListener;
        Bundle bundle = new Bundle();
        ListarCuponsDeModalidadeFidelidadeFragment fragment = listener.this$0;
        bundle.putString("categoria", fragment.truncarFirebase(fragment.getString(R.string.ga_cupom_fidelidade)));
        bundle.putString("item_id", listener.this$0.truncarFirebase(String.valueOf(cupom.id)));
        bundle.putString("item_nome", listener.this$0.truncarFirebase(cupom.title));
        listener.this$0.getmFirebaseAnalytics().a("selecionar_item_na_lista", bundle);
        Intent intent = new Intent(listener.this$0.requireContext(),
                RalratroApp.activityRegistry.resolve(VerCupomActivity.class).getClass());
        // The coupon travels as an Intent extra, so Cupom must be Parcelable or Serializable for
        // this call to compile.
        intent.putExtra("cupom", cupom);
        listener.this$0.startActivity(intent);
    }
}
