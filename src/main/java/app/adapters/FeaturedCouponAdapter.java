/*
 * Shows featured coupons in a RecyclerView, one cell per coupon. onBindViewHolder sets the cell's
 * outer margins, a click handler, the store name, the title and the image. Picasso loads the image
 * from the base_url string resource plus the coupon's image path and finishes it through
 * FeaturedImageCallback. Clicks reach the context only when it implements
 * OnCouponSelectedListener; otherwise listener stays null and clicks do nothing.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Cupom;

import java.util.List;

public final class FeaturedCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Cupom> coupons;
    public Context context;
    /**
     * Screen density used to turn the 10 dp end margins into pixels.
     */
    public float density;
    public OnCouponSelectedListener listener;

    public interface OnCouponSelectedListener {
        void onCouponClicked(Cupom coupon);
    }

    public FeaturedCouponAdapter(Context context, List<Cupom> coupons, float density) {
        this.coupons = coupons;
        this.context = context;
        this.density = density;
        // A failed cast is caught and leaves listener null, so a context without the interface
        // still gets a working list, only without click callbacks.
        try {
            this.listener = (OnCouponSelectedListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.coupons.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cupons_destaques_celula, parent, false);
        return new FeaturedViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeaturedViewHolder) {
            FeaturedViewHolder viewHolder = (FeaturedViewHolder) holder;
            final Cupom coupon = this.coupons.get(position);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.cellLayout.getLayoutParams();

            // Only the first cell gets a 10 dp left margin, rounded by adding 0.5 before
            // truncating: at density 2.0 that is (int) 20.5 = 20 px, and at 1.5 it is (int) 15.5 =
            // 15 px. Other positions get back the margin the layout inflated with, which a
            // recycled holder needs after it has shown position 0.
            if (position == 0) {
                layoutParams.leftMargin = (int) (10 * density + 0.5f);
            } else {
                layoutParams.leftMargin = viewHolder.defaultLeftMargin;
            }
            // Same rule for the right margin of the last cell; with a single coupon, position 0 is
            // both first and last and gets both margins.
            if (position == this.coupons.size() - 1) {
                layoutParams.rightMargin = (int) (10 * density + 0.5f);
            } else {
                layoutParams.rightMargin = viewHolder.defaultRightMargin;
            }

            viewHolder.cellLayout.setLayoutParams(layoutParams);

            // Built from the base_url string resource, unlike CouponAdapter, which uses
            // RalratroApp.getBaseUrl().
            String url = context.getResources().getString(R.string.base_url) + coupon.imagem;

            // A new listener is set on each bind so a click reports the coupon now shown in this
            // cell; listener is read at click time, not at bind time.
            viewHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (FeaturedCouponAdapter.this.listener != null) {
                        listener.onCouponClicked(coupon);
                    }
                }
            });

            if (coupon.loja != null) {
                viewHolder.store.setText(coupon.loja.nome);
                viewHolder.store.setVisibility(View.VISIBLE);
            } else {
                viewHolder.store.setVisibility(View.GONE);
            }

            viewHolder.title.setText(coupon.titulo);

            RequestCreator request = Picasso.get().load(url);
            request.fit().centerCrop();
            request.into(viewHolder.image, new FeaturedImageCallback(viewHolder));
        }
    }

    public final class FeaturedViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout cellLayout;
        public ImageView image;
        public TextView title;
        public TextView store;
        public RelativeLayout imageLayout;
        private int defaultLeftMargin;
        private int defaultRightMargin;

        public FeaturedViewHolder(View view) {
            super(view);

            cellLayout = (LinearLayout) view.findViewById(R.id.cell_layout);
            // Captured right after inflation, before any bind changes the margins, so these keep
            // the layout's own values for every later bind.
            ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) cellLayout.getLayoutParams();
            defaultLeftMargin = initialParams.leftMargin;
            defaultRightMargin = initialParams.rightMargin;

            image = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.imagem);
            ImageView imageBackground = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.imagem_fundo);
            title = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.titulo);
            store = (TextView) view.findViewById(R.id.loja);
            imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);

            // Allow all featured coupon titles to have up to two lines, then apply ellipsis
            title.setLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);

            // Clip the featured coupon image to the layout's outline
            imageLayout.setClipToOutline(true);
        }
    }
}
