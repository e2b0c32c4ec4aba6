package callbacks;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Image of the evento card on the home screen: shown once it has loaded, hidden when it can't be
 * loaded.
 */
public final class EventoImageCallback implements Callback {

    public final ImageView imageView;

    public EventoImageCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Exception e) {
        imageView.setVisibility(View.GONE);
    }
}
