/*
 * Lists coupons in a ListView, one row per entry of filteredCoupons, which starts out as the same
 * list object passed in as coupons. getView reuses a tagged row or inflates a new one, then fills
 * it from the coupon. The image loads asynchronously through Picasso with a CouponImageCallback
 * that sets the image background and the sold-out dim overlay once loading ends. Title, store
 * name, loyalty points and sold-out badge are set right away. The row matching selectedPosition
 * gets the selected background from SelectableBaseAdapter, and every other row gets the
 * transparent one.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Cupom;
import app.ui.RalratroApp;
import app.util.ResourceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class CouponAdapter extends SelectableBaseAdapter {
    public boolean hideStoreDetails;
    public boolean hideStoreName;
    /**
     * getCount, getItem and getView read only filteredCoupons; since the constructor points it at
     * the same list as coupons, changes to that list show in both until filteredCoupons is
     * reassigned.
     */
    public List<Cupom> coupons, filteredCoupons;
    public LayoutInflater inflater;
    /**
     * -1 matches no row, so nothing is highlighted until a caller sets a real position.
     */
    public int selectedPosition;

    public CouponAdapter(Activity activity, List<Cupom> coupons, boolean hideStoreName, boolean hideStoreDetails) {
        super(activity);
        this.hideStoreName = hideStoreName;
        this.hideStoreDetails = hideStoreDetails;
        this.coupons = coupons;
        this.filteredCoupons = this.coupons;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = -1;
        String activityName = activity.getComponentName().getClassName();
        activityName.equals("br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity");
    }

    @Override
    public final int getCount() {
        return this.filteredCoupons.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.filteredCoupons.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        View view;

        // A recycled row without a tag has no holder to reuse, so a fresh row is inflated rather
        // than casting a null tag.
        if (convertView == null || convertView.getTag() == null) {
            view = this.inflater.inflate(R.layout.lista_cupons_celula, null);
            holder = new CouponViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CouponViewHolder) convertView.getTag();
        }

        Cupom coupon = (Cupom) getItem(position);

        // Load coupon image
        holder.image.setBackgroundResource(android.R.color.transparent);
        Picasso loader = Picasso.get();
        StringBuilder builder = new StringBuilder();
        Uri url = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()), coupon.imagem);
        RequestCreator request = loader.load(url);
        request.fit().centerCrop();
        request.into(holder.image, new CouponImageCallback(coupon, holder));

        // Initialize texts
        holder.title.setText(coupon.titulo);
        // hideStoreName overrides everything else. Otherwise the store name shows only when the
        // coupon has a store and hideStoreDetails is false, so hideStoreDetails alone also hides
        // it.
        if (this.hideStoreName) {
            holder.store.setVisibility(View.GONE);
        } else {
            if (coupon.loja != null && !this.hideStoreDetails) {
                holder.store.setText(coupon.loja.nome);
                holder.store.setVisibility(View.VISIBLE);
            } else {
                holder.store.setVisibility(View.GONE);
            }
        }

        if (coupon.titulo != null) {
            holder.title.setText(coupon.titulo);
        }

        if (coupon.usaPontosFidelidade()) {
            holder.points.setText(String.format(context.getString(R.string.pontos_fidelidade), coupon.getPontos()));
            holder.points.setVisibility(View.VISIBLE);
        } else {
            holder.points.setVisibility(View.GONE);
        }

        // For a sold-out coupon the dim overlay is left untouched here and is made visible by
        // CouponImageCallback after the image loads. For any other coupon it is hidden now so a
        // recycled row does not keep it.
        if (coupon.esgotado) {
            holder.soldOutImage.setVisibility(View.VISIBLE);
        } else {
            holder.soldOutImage.setVisibility(View.GONE);
            holder.dimOverlay.setVisibility(View.GONE);
        }

        // Both branches set a background so a recycled row never keeps the highlight of the
        // position it showed before.
        if (position == selectedPosition) {
            applySelectedBackground(view);
        } else {
            applyDefaultBackground(view);
        }
        return view;
    }

    public final class CouponViewHolder {
        public ImageView image;
        public TextView title;
        public TextView store;
        public TextView points;
        public RelativeLayout imageLayout;
        public FrameLayout dimOverlay;
        public ImageView soldOutImage;

        public CouponViewHolder(View view) {
            image = (ImageView) view.findViewById(br.com.ralratro.mobitsplaza.integradorestacionamento.R.id.imagem);
            title = (TextView) view.findViewById(br.com.ralratro.mobitsplaza.integradoreasypromo.R.id.titulo);
            store = (TextView) view.findViewById(R.id.loja);
            points = (TextView) view.findViewById(R.id.pontos);
            imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);
            dimOverlay = (FrameLayout) view.findViewById(R.id.fundo_esmaecido);
            soldOutImage = (ImageView) view.findViewById(R.id.imagem_esgotado);

            imageLayout.setClipToOutline(true);
        }
    }
}
