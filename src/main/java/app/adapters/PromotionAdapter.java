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

import config.AppSettings;
import model.Loja;
import model.Promocao;
import app.ui.RalratroApp;

import java.util.List;

/**
 * List adapter for promotions with an optional highlighted row. A selectedPosition of -1
 * highlights nothing.
 */
public final class PromotionAdapter extends SelectableBaseAdapter {
    public List<Promocao> promotions;
    public LayoutInflater inflater;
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
        // Resets the background on every bind because recycled cells may still carry the previous
        // row's image background.
        holder.image.setBackgroundResource(android.R.color.transparent);
        qc.s_2 loader = qc.s_2.d();
        StringBuilder builder = new StringBuilder();
        int environment = AppSettings.environment;
        // Uses thumbnailPath when present, otherwise imagePath, and otherwise an empty path
        // appended to the base URL.
        Uri url = androidx.fragment.app.n_2.d(builder.append(RalratroApp.getBaseUrl()),
                !TextUtils.isEmpty(promotion.thumbnailPath) ? promotion.thumbnailPath :
                 !TextUtils.isEmpty(promotion.imagePath) ? promotion.imagePath : "", loader);
        qc.w_2 request = new qc.w_2(loader, url);
        request.d(holder.image, new PromotionImageCallback(holder));
        holder.title.setText(promotion.title);
        Loja loja = promotion.store;
        // Without a store, the subtitle is hidden rather than blanked, so a recycled cell never
        // shows the previous promotion's store name.
        if (loja != null) {
            holder.subtitle.setText(loja.name);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // The description is filled only when the layout leaves it visible. A layout that hides it
        // keeps it hidden and untouched.
        if (holder.description.getVisibility() != View.GONE) {
            holder.description.setText(promotion.description);
            holder.description.setMaxLines(2);
        }
        // Both branches are needed. Cells are recycled, so a cell that was once selected must be
        // reset explicitly.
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
