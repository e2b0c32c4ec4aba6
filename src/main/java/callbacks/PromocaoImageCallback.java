package callbacks;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Image of the promocao card on the home screen: shown once it has loaded, hidden when it can't be
 * loaded.
 */
public final class PromocaoImageCallback implements Callback {

    public final ImageView imageView;

    public PromocaoImageCallback(ImageView imageView) {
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
