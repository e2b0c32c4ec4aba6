/*
 * Picasso callback that finishes a CouponAdapter row once its image load ends. On failure the
 * image background stays transparent. On success it sets the image background color and shows the
 * dim overlay only for a sold-out coupon.
 */
package app.adapters;

import android.view.View;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cupom;

public final class CouponImageCallback implements com.squareup.picasso.Callback {
    public final CouponAdapter.CouponViewHolder holder;

    public final Cupom coupon;

    public CouponImageCallback(Cupom coupon, CouponAdapter.CouponViewHolder holder) {
        this.coupon = coupon;
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
        this.holder.image.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        if (this.coupon.esgotado) holder.dimOverlay.setVisibility(View.VISIBLE);
        else holder.dimOverlay.setVisibility(View.GONE);
        holder.image.setBackgroundResource(R.color.fundo_imagem);
    }
}
