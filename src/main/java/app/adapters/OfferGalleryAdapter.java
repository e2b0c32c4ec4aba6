/*
 * Adapter for an offer's photo gallery, one cell per path in photoUrls. getView reuses a tagged
 * cell or inflates a new one. It then loads the photo with Picasso from RalratroApp.getBaseUrl()
 * followed by the path, with a transparent placeholder and a GalleryImageCallback holding the
 * cell's holder. An empty or null path starts no load and only hides the cell's progress bar.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.ui.RalratroApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public final class OfferGalleryAdapter extends SelectableBaseAdapter {
    /**
     * Each path is appended to the base URL in getView; getItem returns it as a plain string.
     */
    public ArrayList<String> photoUrls;
    public LayoutInflater inflater;

    public OfferGalleryAdapter(Context context, ArrayList<String> photoUrls) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoUrls = photoUrls;
    }

    @Override
    public final int getCount() {
        return this.photoUrls.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.photoUrls.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        View view;
        // A recycled cell without a tag has no holder, so it is inflated again.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.galeria_fotos_oferta_celula, null);
            holder = new GalleryViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GalleryViewHolder) convertView.getTag();
        }

        String photoPath = (String) this.getItem(position);
        if (!TextUtils.isEmpty(photoPath)) {
            // Stops any animation left on the recycled image view before the new load starts.
            holder.photo.clearAnimation();

            // Load the photo from the server with a transparent placeholder
            Picasso loader = Picasso.get();
            Uri uri = Uri.parse(RalratroApp.getBaseUrl() + photoPath);
            RequestCreator request = loader.load(uri);
            request.placeholder(android.R.color.transparent);
            request.into(holder.photo, new GalleryImageCallback(holder));
        } else {
            // With no path no load is started, so the progress bar is hidden here directly.
            holder.progress.setVisibility(View.GONE);
        }

        return view;
    }

    public final class GalleryViewHolder {
        public ImageView photo;
        public ProgressBar progress;

        public GalleryViewHolder(View view) {
            photo = (ImageView) view.findViewById(R.id.oferta_galeria_foto);
            progress = (ProgressBar) view.findViewById(R.id.oferta_galeria_foto_progress);
        }
    }
}
