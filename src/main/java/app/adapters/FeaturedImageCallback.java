/*
 * Picasso callback for a FeaturedCouponAdapter cell that only sets the background of the cell's
 * image view once loading ends: transparent on failure, the image background color on success.
 */
package app.adapters;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class FeaturedImageCallback implements com.squareup.picasso.Callback {
    public final FeaturedCouponAdapter.FeaturedViewHolder holder;

    public FeaturedImageCallback(FeaturedCouponAdapter.FeaturedViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
        this.holder.image.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        // The fundo_imagem background is applied only from onSuccess. onError keeps it transparent.
        this.holder.image.setBackgroundResource(R.color.fundo_imagem);
    }
}
