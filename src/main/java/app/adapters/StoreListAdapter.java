/*
 * Sectioned store list for SectionListAdapter, built on FavoriteSection groups that each carry a
 * title and a list of Loja items. getChildView fills a recycled cell with the store name and a
 * frame chosen by whether the store sells food. It also loads a Picasso thumbnail and shows tag
 * icons for showcase or menu, promotion, badge and coupon. StoreHolder finds two optional icons by
 * resource name, so layouts without them still work. Unlike the other adapters, the class and
 * getChildView can be overridden.
 */
package app.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import app.session.FavoriteSection;
import app.ui.RalratroApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Loja;

public class StoreListAdapter extends SectionListAdapter {

  public LayoutInflater  inflater;
  public List<FavoriteSection> sections;

  /**
   * storeSections is kept by reference; count and bind calls always read its current contents.
   */
  public StoreListAdapter(Context context, List<FavoriteSection> storeSections) {

    super(context);

    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.sections = storeSections;
  }

  @Override
  public final int getChildCount(int section) {

    return this.sections.get(section).items.size();
  }

  @Override
  public final Object getChild(int section, int row) {

    return this.sections.get(section).items.get(row);
  }

  @Override
  public final int getSectionCount() {

    return this.sections.size();
  }

  @Override
  public View getChildView(final int section, int row, View convertView) {

    StoreHolder holder;

    // A missing tag means no holder exists yet, so a new cell is inflated; every field is then
    // rebound, since reused cells hold the last store's content.
    if(convertView == null || convertView.getTag() == null) {

      convertView = this.inflater.inflate(R.layout.lista_lojas_celula, null);

      holder = new StoreHolder(convertView);

      convertView.setTag(holder);

    } else {
      holder = (StoreHolder) convertView.getTag();
    }

    Loja store = this.sections.get(section).items.get(row);

    holder.title.setText(store.nome);
    // Cleared before the load so a reused cell loses the previous store's background;
    // CardImageCallback gets the adapter and holder for when the load ends.
    holder.thumbImage.setBackgroundResource(android.R.color.transparent);

    if(store.alimentacao) {
      holder.backgroundImage.setImageResource(R.drawable.moldura_foto_alimentacao);
    } else {
      holder.backgroundImage.setImageResource(R.drawable.moldura_foto_loja);
    }

    Picasso imageLoader = Picasso.get();
    // Full image address: base URL followed by the store's image path
    Uri imageUri = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), store.imagem);
    imageLoader.load(imageUri).into(holder.thumbImage, new CardImageCallback(this,holder));

    ImageView tempImage = new ImageView(this.context);
    tempImage.setImageResource(R.drawable.tem_promocao);

    // The tag row shows if any of showcase, promotion, coupon or an enabled badge applies. For a
    // store with only temCupom, the row is visible with the showcase and promotion icons hidden,
    // and the coupon icon appears only if RalratroApp.isCouponEnabled().
    if(store.temVitrine || store.temPromocao || store.temCupom || (store.badge != null && store.badge.enabled)) {

      holder.tagsContainer.setVisibility(View.VISIBLE);

      if(store.temVitrine) {

        holder.vitrineImage.setVisibility(View.VISIBLE);
        // This reads the same store as store.alimentacao; a food store shows the menu icon instead of
        // the showcase icon.
        if(this.sections.get(section).items.get(row).alimentacao) {

          holder.vitrineImage.setBackgroundResource(R.drawable.tem_cardapio);

        } else {

          holder.vitrineImage.setBackgroundResource(R.drawable.tem_vitrine);
        }

      } else {
        holder.vitrineImage.setVisibility(View.GONE);
      }

      if(store.temPromocao) {

        holder.promoImage.setVisibility(View.VISIBLE);
      } else {
        holder.promoImage.setVisibility(View.GONE);
      }

    } else {

      holder.tagsContainer.setVisibility(View.GONE);
    }

    // onyoImage stays null when the layout has no view with that name, and then the badge is not
    // shown.
    if(holder.onyoImage != null) {

      if(store.badge != null && store.badge.enabled) {
        holder.onyoImage.setVisibility(View.VISIBLE);
      } else {
        holder.onyoImage.setVisibility(View.GONE);
      }
    }

    if(holder.couponImage != null) {

      // The coupon icon needs both the store flag and the coupon feature being on at app level.
      if(store.temCupom && RalratroApp.isCouponEnabled()) {
        holder.couponImage.setVisibility(View.VISIBLE);
      } else {
        holder.couponImage.setVisibility(View.GONE);
      }
    }

    // Every row gets the default background; this adapter keeps no selected store.
    this.applyDefaultBackground(convertView);
    return convertView;
  }

  /**
   * convertView must be null or a TextView from an earlier call, since it is cast without a check.
   */
  @Override
  public final View getSectionView(int section, View convertView) {

    TextView textView = (TextView) convertView;

    if(textView == null) {
      textView = (TextView) this.inflater.inflate(R.layout.lista_secao, null);
    }

    textView.setText(this.sections.get(section).title);
    return textView;
  }

  @Override
  public final void onChildClick() {

  }

  public final class StoreHolder {

    public TextView  title;
    public ImageView vitrineImage;
    public ImageView promoImage;
    public ImageView thumbImage;
    public ImageView backgroundImage;
    public ImageView onyoImage;
    public ImageView couponImage;
    public View      tagsContainer;

    public StoreHolder(View view) {

      // The title uses the platform id text1 instead of an app id.
      title           = view.findViewById(android.R.id.text1);
      tagsContainer   = view.findViewById(R.id.lista_lojas_tags);
      vitrineImage    = view.findViewById(R.id.lista_lojas_img_vitrine);
      promoImage      = view.findViewById(R.id.lista_lojas_img_promocao);
      thumbImage      = view.findViewById(R.id.lista_lojas_img_thumb);
      backgroundImage = view.findViewById(R.id.lista_lojas_bkg_thumb);

      // Optional views that only exist in some layouts are looked up by name
      int onyoImgId = context.getResources().getIdentifier("lista_lojas_img_onyo", "id", context.getPackageName());

      // getIdentifier returns 0 when no id has that name, so onyoImage stays null.
      if(onyoImgId > 0) {
        onyoImage = view.findViewById(onyoImgId);
      }

      // This lookup does no id check, so couponImage may end up null; getChildView tests for that
      // before using it.
      couponImage = view.findViewById(context.getResources().getIdentifier("lista_lojas_img_cupom", "id", context.getPackageName()));

    }
  }
}
