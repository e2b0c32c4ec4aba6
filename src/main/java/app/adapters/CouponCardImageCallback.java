/*
 * Picasso callback for a CouponListAdapter row that keeps the holder the load was started with. It
 * only switches that holder's image view background: transparent on failure, the image background
 * color on success.
 */
package app.adapters;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class CouponCardImageCallback implements com.squareup.picasso.Callback {
    public final CouponListAdapter.CouponViewHolder holder;

    public CouponCardImageCallback(CouponListAdapter.CouponViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
        this.holder.imageView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        // The fundo_imagem background appears only after onSuccess. Until then, onError leaves it
        // transparent.
        this.holder.imageView.setBackgroundResource(R.color.fundo_imagem);
    }
}
