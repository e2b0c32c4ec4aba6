package app.adapters;

import com.squareup.picasso.Callback;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Image callback for promotion cells: the image background becomes the image colour once the
 * picture is loaded, and stays transparent when the load fails.
 */
public final class PromotionImageCallback implements Callback {
    public final PromotionAdapter.PromotionViewHolder holder;

    public PromotionImageCallback(PromotionAdapter.PromotionViewHolder holder) {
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
