package app.adapters;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.squareup.picasso.Callback;

/**
 * Image callback for offer gallery cells: the spinner goes away when the load ends, and a loaded
 * photo fades in.
 */
public final class GalleryImageCallback implements Callback {
    public final OfferGalleryAdapter.GalleryViewHolder holder;

    public GalleryImageCallback(OfferGalleryAdapter.GalleryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        this.holder.progress.setVisibility(View.GONE);
        this.holder.photo.startAnimation(
                AnimationUtils.loadAnimation(this.holder.photo.getContext(), android.R.anim.fade_in));
    }

    @Override
    public final void onError(Exception e) {
        this.holder.progress.setVisibility(View.GONE);
    }
}
