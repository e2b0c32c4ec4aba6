/*
 * Lists promotions in a ListView, one row per entry of promotions. getView reuses a tagged row or
 * inflates a new one and starts a Picasso load of the promotion image with a
 * PromotionImageCallback. It then fills the title, the store name when the promotion has a store,
 * and up to two lines of details. The row at selectedPosition gets the selected background and all
 * others the transparent one.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Loja;
import app.model.Promocao;
import app.ui.RalratroApp;
import app.util.ResourceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class PromotionAdapter extends SelectableBaseAdapter {
    public List<Promocao> promotions;
    public LayoutInflater inflater;
    /**
     * -1 matches no row; nothing in this adapter changes it, so a highlight needs a caller to set
     * this public field.
     */
    public int selectedPosition;

    public PromotionAdapter(FragmentActivity context, List<Promocao> promotions) {
        super(context);
        this.promotions = promotions;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = -1;
    }

    @Override
    public final int getCount() {
        return this.promotions.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.promotions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PromotionViewHolder holder;
        View view;
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.lista_promocoes_celula, null);
            holder = new PromotionViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PromotionViewHolder) convertView.getTag();
        }

        final Promocao promotion = (Promocao) this.getItem(position);
        // Reset because the row may be recycled from another promotion.
        holder.image.setBackgroundResource(android.R.color.transparent);
        Picasso loader = Picasso.get();
        StringBuilder builder = new StringBuilder();
        // Uses the promotion's image, otherwise an empty path appended to the base URL.
        Uri url = ResourceHelper.imageUri(builder.append(RalratroApp.getBaseUrl()),
                !TextUtils.isEmpty(promotion.imagem) ? promotion.imagem : "");
        RequestCreator request = loader.load(url);
        // Unlike the coupon adapters, no fit or crop is requested, so the image is not resized to
        // the view's bounds.
        request.into(holder.image, new PromotionImageCallback(holder));
        holder.title.setText(promotion.titulo);
        Loja loja = promotion.loja;
        if (loja != null) {
            holder.subtitle.setText(loja.nome);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // The adapter never changes the description's visibility, so this depends only on how the
        // inflated layout sets it; a hidden description is left unfilled.
        if (holder.description.getVisibility() != View.GONE) {
            holder.description.setText(promotion.detalhes);
            holder.description.setMaxLines(2);
        }
        // Both branches set a background so a recycled row drops the highlight of its previous
        // position.
        if (position == this.selectedPosition)
            this.applySelectedBackground(view);
        else
            this.applyDefaultBackground(view);

        return view;
    }

    public final class PromotionViewHolder {
        public ImageView image;
        public TextView title, subtitle, description;

        public PromotionViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.promocao_imagem);
            ImageView image_bg = (ImageView) view.findViewById(R.id.promocao_imagem_fundo);
            title = (TextView) view.findViewById(R.id.promocao_titulo);
            subtitle = (TextView) view.findViewById(R.id.promocao_subtitulo);
            description = (TextView) view.findViewById(R.id.promocao_descricao);
        }
    }
}
