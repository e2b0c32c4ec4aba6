/*
 * Picasso callback for one coupon cell's image: once the load finishes, it puts the fundo_imagem
 * color behind a loaded image, or a transparent background when loading fails.
 */
package app.adapters;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Callback;

public final class IssuedCouponImageCallback implements Callback {

  public final IssuedCouponListAdapter.CouponHolder holder;

  public IssuedCouponImageCallback(IssuedCouponListAdapter.CouponHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void onSuccess() {

    this.holder.image.setBackgroundResource(R.color.fundo_imagem);
  }

  @Override
  public final void onError(Exception e) {

    this.holder.image.setBackgroundResource(android.R.color.transparent);
  }
}
