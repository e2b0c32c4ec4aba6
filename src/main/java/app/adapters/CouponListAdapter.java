/*
 * Binds a list of Cupom objects to RecyclerView cards built from one cell layout. Each bind loads
 * the coupon image through Picasso from the app base URL. The selectable flag decides the click
 * handling and the availability state. The title, points and store lines are shown or hidden
 * depending on whether their data is present. A click handler is attached only when the adapter is
 * selectable and a listener was given.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Cupom;
import app.ui.RalratroApp;

public final class CouponListAdapter extends RecyclerView.Adapter {

	public LayoutInflater inflater;
	public Context context;
	public List<Cupom> coupons;
	/**
	 * When true, cards are clickable and show sold-out state; when false, the title takes the
	 * cupom_invalido color instead.
	 */
	public boolean selectable;
	/**
	 * May be null; with a null listener, cards get no click handler even in selectable mode.
	 */
	public CouponClickListener listener;

	public CouponListAdapter(Context context, List<Cupom> coupons, boolean selectable, CouponClickListener listener) {
		this.coupons = coupons;
		this.selectable = selectable;
		this.listener = listener;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public interface CouponClickListener {
	}
	
	/**
	 * Caches the cell's child views, looked up once per inflated card, so rebinding does not
	 * search the view tree again.
	 */
	public final static class CouponViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView pointsView;
		public TextView storeView;
		public ImageView imageView;
		public ImageView lockedView;
		public FrameLayout dimmedOverlay;
		public ImageView soldOutView;

		public CouponViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_titulo);
			storeView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_loja);
			pointsView = (TextView) view.findViewById(R.id.cupom_beneficio_celula_pontos);
			imageView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_imagem);
			lockedView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_bloqueado);
			dimmedOverlay = (FrameLayout) view.findViewById(R.id.cupom_beneficio_celula_fundo_esmaecido);
			soldOutView = (ImageView) view.findViewById(R.id.cupom_beneficio_celula_imagem_esgotado);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = inflater.inflate(R.layout.lista_cupons_modalidades_beneficios_fidelidade_celula,
            parent, false);
		return new CouponViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CouponViewHolder viewHolder = (CouponViewHolder)holder;
		final Cupom coupon = coupons.get(position);
		
		if (selectable && listener != null) {
			viewHolder.itemView.setOnClickListener(new app.adapters.CouponClickListener(this, coupon));
		}

		// Reset before loading so a recycled card shows no background left from its previous image
		// until the new load finishes.
		viewHolder.imageView.setBackgroundResource(android.R.color.transparent);

		final Picasso imageLoader = Picasso.get();
		final StringBuilder url = new StringBuilder();
		// The request Uri comes from ResourceHelper.imageUri, given the app base URL and
		// coupon.imagem.
		final Uri uri = ResourceHelper.imageUri(url.append(RalratroApp.getBaseUrl()), coupon.imagem);

		final RequestCreator request = imageLoader.load(uri);
		// fit() sizes the decoded image to the ImageView, and centerCrop fills it by cropping
		// whatever overflows.
		request.fit().centerCrop();
		request.into(viewHolder.imageView, new CouponCardImageCallback(viewHolder));

		// In selectable mode the lock icon is hidden, and the sold-out badge and dimmed overlay
		// follow coupon.esgotado. Both branches set visibility so recycled cards drop the previous
		// coupon's state.
		if (selectable) {
			viewHolder.lockedView.setVisibility(View.GONE);
			viewHolder.itemView.setClickable(true);

			if (coupon.esgotado) {
				viewHolder.soldOutView.setVisibility(View.VISIBLE);
				viewHolder.dimmedOverlay.setVisibility(View.VISIBLE);
			} else {
				viewHolder.soldOutView.setVisibility(View.GONE);
				viewHolder.dimmedOverlay.setVisibility(View.GONE);
			}
		} else {
			viewHolder.titleView.setTextColor(context.getColor(R.color.cupom_invalido));
		}

		// An empty title hides the view rather than leaving a blank line; titulo is dereferenced,
		// so it must be non-null.
		if (coupon.titulo.isEmpty()) {
			viewHolder.titleView.setVisibility(View.GONE);
		} else {
			viewHolder.titleView.setText(coupon.titulo);
			viewHolder.titleView.setVisibility(View.VISIBLE);
		}

		// Points show only when the text is non-empty and the numeric value is non-zero; for
		// example, a value of 0 hides the line even if getPontos returns text.
		if (coupon.getPontos().isEmpty() || coupon.getPontosValor() == 0) {
			viewHolder.pointsView.setVisibility(View.GONE);
		} else {
			viewHolder.pointsView.setText(context.getString(R.string.pontos_fidelidade, coupon.getPontos()));
			viewHolder.pointsView.setVisibility(View.VISIBLE);
		}

		// A coupon with no store, or a store with an empty name, hides the store line.
		if (coupon.loja == null || coupon.loja.nome.isEmpty()) {
			viewHolder.storeView.setVisibility(View.GONE);
		} else {
			viewHolder.storeView.setText(coupon.loja.nome);
			viewHolder.storeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final int getItemViewType(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		// Ids equal positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public final int getItemCount() {
		return coupons.size();
	}
	
}
