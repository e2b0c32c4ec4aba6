/*
 * Feeds a client's coupons to SectionListAdapter as a sectioned list, with one section per
 * CouponGroup. getSectionCount, getChildCount and getChild index into sections by section and then
 * by row. getSectionView titles each header from the group's status index. getChildView fills a
 * recycled cell: it loads the image with Picasso, then sets store, title, obtained date and a
 * status line chosen by the status string. It also colors the cell by whether the coupon is still
 * valid, and selectedCoupon picks the one cell drawn with the selected background.
 */
package app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.util.DateFormatter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import app.session.CouponGroup;
import app.ui.RalratroApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.util.ResourceHelper;
import app.model.Coupon;

public final class IssuedCouponListAdapter extends SectionListAdapter {

  public LayoutInflater   inflater;
  public List<CouponGroup> sections;
  /**
   * Compared with equals in getChildView to choose the selected background; null means no cell is
   * selected.
   */
  public Coupon           selectedCoupon;
  /**
   * Source of the strings, colors and styles used when binding cells and headers.
   */
  public Context          context3;

  /** Header text per CouponGroup.status: a_expirar, emitido, expirado, consumido, cancelado. */
  private static final int[] SECTION_TITLES = {
      R.string.secao_meus_cupons_a_expirar, R.string.secao_meus_cupons_emitidos,
      R.string.secao_meus_cupons_expirados, R.string.secao_meus_cupons_consumidos,
      R.string.secao_meus_cupons_cancelados};

  /**
   * couponSections is a raw List, but its elements are read as CouponGroup, so anything else fails
   * with a ClassCastException when a section is first accessed.
   */
  public IssuedCouponListAdapter(FragmentActivity context, List couponSections) {

    super(context);

    this.inflater       = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.sections       = couponSections;
    this.selectedCoupon = null;
    this.context3 = context;
  }

  @Override
  public final int getChildCount(int section) {

    return this.sections.get(section).coupons.size();
  }

  @Override
  public final Object getChild(int section, int row) {

    return this.sections.get(section).coupons.get(row);
  }

  @Override
  public final int getSectionCount() {

    return this.sections.size();
  }

  @Override
  public final View getChildView(int section, int row, View convertView) {

    CouponHolder holder;

    // A view without a tag has no holder, so a fresh cell is inflated. Otherwise the tagged holder
    // is reused, and every field below must be rewritten, because the cell still shows the
    // previous coupon.
    if(convertView == null || convertView.getTag() == null) {

      convertView = this.inflater.inflate(R.layout.lista_meus_cupons_celula, null);
      holder = new CouponHolder(convertView);

      convertView.setTag(holder);

    } else {

      holder = (CouponHolder) convertView.getTag();

    }

    Coupon coupon = this.sections.get(section).coupons.get(row);

    // Cleared before the load starts so a recycled cell doesn't show the previous coupon's
    // background; IssuedCouponImageCallback sets it again when Picasso finishes.
    holder.image.setBackgroundResource(android.R.color.transparent);

    Picasso imageLoader    = Picasso.get();
    // Full image address: base URL followed by the campaign's image path
    Uri         imageUri       = ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), coupon.cupom.imagem);
    RequestCreator imageRequest  = imageLoader.load(imageUri);
                 // fit() waits until the ImageView has been measured and resizes to it; centerCrop
                 // then fills that size, cropping the overflow.
                 imageRequest.fit().centerCrop();

    imageRequest.into(holder.image, new IssuedCouponImageCallback(holder));

    // The store line is hidden when loja is missing, when its nome is null, or when nome is empty.
    if (coupon.cupom.loja != null && coupon.cupom.loja.nome != null) {
      if (coupon.cupom.loja.nome.length() > 0) {
        holder.storeText.setText(coupon.cupom.loja.nome);
        holder.storeText.setVisibility(View.VISIBLE);
      }else{
        holder.storeText.setVisibility(View.GONE);
      }
    }else{
      holder.storeText.setVisibility(View.GONE);
    }
    // First pass at the status line. coupon.status must be non-null because equals is called on
    // it. Expired coupons show expiry date and time, consumed ones show only the usedAt date, and
    // every other status shows the expiry date and time; the expires-today check below may replace
    // this text.
    if(coupon.status.equals("expirado")){
      holder.statusText.setText(String.format(context3.getString(R.string.expirado_em_cupom), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_data_cupom)), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_hora_cupom))));
    }else if(coupon.status.equals("consumido")){
      holder.statusText.setText(String.format(context3.getString(R.string.utilizado_em_cupom), DateFormatter.formatDate(coupon.usedAt, context3.getString(R.string.formato_data_cupom))));
    }else{
      holder.statusText.setText(String.format(context3.getString(R.string.expira_em_cupom), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_data_cupom)), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_hora_cupom))));
    }

    if (coupon.cupom.titulo != null && coupon.cupom.titulo.length() > 0) {
      holder.titleText.setText(coupon.cupom.titulo);
      holder.titleText.setVisibility(View.VISIBLE);
    }else{
      holder.titleText.setVisibility(View.GONE);
    }

    // A null obtainedAt clears the text so that a recycled cell drops the old date.
    if(coupon.obtainedAt != null){
      holder.redeemDateText.setText(String.format(context3.getString(R.string.obtido_em_cupom),DateFormatter.formatDate(coupon.obtainedAt, context3.getString(R.string.formato_data_cupom))));
    }else{
      holder.redeemDateText.setText("");
    }

    // Cancelled, expired and consumed coupons grey out all four texts and make the cell clickable.
    // Every other status takes each text color from a style and makes the cell not clickable.
    if(coupon.status.equals("cancelado") || coupon.status.equals("expirado") || coupon.status.equals("consumido")){

      holder.storeText.setTextColor(ContextCompat.getColor(context3,R.color.cupom_invalido));
      holder.statusText.setTextColor(ContextCompat.getColor(context3,R.color.cupom_invalido));
      holder.titleText.setTextColor(ContextCompat.getColor(context3,R.color.cupom_invalido));
      holder.redeemDateText.setTextColor(ContextCompat.getColor(context3,R.color.cupom_invalido));
      convertView.setClickable(true);

    }else {
      // Each style is read only for textColor; getColor(0, 0) yields 0 (a fully transparent color)
      // when a style defines none.
      int[] attrs = new int[]{android.R.attr.textColor};
      TypedArray ta = context3.obtainStyledAttributes(R.style.ListaCelulaTituloStyle, attrs);
      TypedArray ta2 = context3.obtainStyledAttributes(R.style.CupomSubtituloStyle, attrs);
      TypedArray ta3 = context3.obtainStyledAttributes(R.style.CupomSubtitulo1Style, attrs);
      TypedArray ta4 = context3.obtainStyledAttributes(R.style.CupomSubtitulo2Style, attrs);

      holder.storeText.setTextColor(((TypedArray) ta2).getColor(0, 0));
      holder.titleText.setTextColor(((TypedArray) ta).getColor(0, 0));
      holder.statusText.setTextColor(((TypedArray) ta3).getColor(0, 0));
      holder.redeemDateText.setTextColor(((TypedArray) ta4).getColor(0, 0));
      convertView.setClickable(false);

    }
    // Today's date is formatted as dd/MM/yyyy, or as MM/dd/yyyy when the default language is
    // English. The check below compares strings, so a coupon counts as expiring today only when
    // formato_data_cupom gives this same text.
    DateTimeFormatter dtf1 = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
      dtf1 = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    }
    String dia = dtf1.format(LocalDateTime.now());
    // Coupons expiring today get a highlighted status line
    if(!coupon.status.equals("expirado") && !coupon.status.equals("consumido") && DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_data_cupom)).equals(dia)){
      holder.statusText.setText(String.format(context3.getString(R.string.expira_hoje_cupom), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_hora_cupom))));
      holder.statusText.setTextColor(context3.getColor(R.color.texto_atencao));
    }else{
      // For coupons not expiring today, invalid statuses keep their text and get the invalid color
      // again. Valid ones rewrite the expires-on line, replacing any expires-today text left on a
      // recycled cell, and switch to subtitulo1_cupom.
      if(coupon.status.equals("cancelado") || coupon.status.equals("expirado") || coupon.status.equals("consumido")){
        holder.statusText.setTextColor(ContextCompat.getColor(context3,R.color.cupom_invalido));
      }else {
        holder.statusText.setText(String.format(context3.getString(R.string.expira_em_cupom), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_data_cupom)), DateFormatter.formatDate(coupon.expiresAt, context3.getString(R.string.formato_hora_cupom))));
        holder.statusText.setTextColor(context3.getColor(R.color.subtitulo1_cupom));
      }
    }
    // Set on every bind, so that a cell recycled from a cancelled coupon shows its status line
    // again.
    if (coupon.status.equals("cancelado")) {
      holder.statusText.setVisibility(View.GONE);
    }else{
      holder.statusText.setVisibility(View.VISIBLE);
    }
    // Selection is decided by Coupon.equals, not by position, so it follows the coupon wherever it
    // lands in the list.
    if (this.selectedCoupon != null && this.selectedCoupon.equals(coupon)) {

      this.applySelectedBackground(convertView);

    } else {

      this.applyDefaultBackground(convertView);
    }

    return convertView;
  }

  @Override
  public final View getSectionView(int section, View convertView) {

    // convertView must be null or a TextView from an earlier call. The group's status must lie
    // between 0 and 4, or indexing SECTION_TITLES throws.
    TextView textView = (TextView) convertView;

    if(textView == null) {
      textView = (TextView) this.inflater.inflate(R.layout.lista_secao, null);
    }

    // The header names the group's status (its index in CouponGroup.statusCodes).
    textView.setText(context3.getString(SECTION_TITLES[this.sections.get(section).status]));
    return textView;
  }

  /**
   * Has no body, so a child click triggers nothing in this adapter.
   */
  @Override
  public final void onChildClick() {

  }

  /**
   * Looks the cell's views up once per inflation, so getChildView can reach them through the
   * view's tag.
   */
  public final class CouponHolder {

    public ImageView image;
    public TextView  statusText;
    public TextView  titleText;
    public TextView  storeText;
    public TextView  redeemDateText;

    /**
     * Clipping the image container to its outline makes the image follow the container's
     * background shape.
     */
    public CouponHolder(View view) {

      this.image          = view.findViewById(R.id.imagem);
      ImageView imagem_fundo = view.findViewById(R.id.imagem_fundo);
      this.statusText     = view.findViewById(R.id.data_status);
      this.titleText     = view.findViewById(R.id.titulo);
      this.storeText     = view.findViewById(R.id.loja);
      this.redeemDateText     = view.findViewById(R.id.data_resgate);

      ((RelativeLayout) view.findViewById(R.id.imagem_layout)).setClipToOutline(true);
    }
  }
}
