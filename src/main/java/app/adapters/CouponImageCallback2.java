package app.adapters;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Callback;

/**
 * Sets the coupon image backdrop when loading ends: the app background color on success,
 * transparent on error.
 */
public final class CouponImageCallback2 implements Callback {

  public final CouponListAdapter2.CouponHolder holder;

  public CouponImageCallback2(CouponListAdapter2.CouponHolder holder) {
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
