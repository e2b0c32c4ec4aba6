/*
 * Adapter for a plain list of social media entries, each cell showing an icon and a name from a
 * ListarMidiasSociaisActivity.SocialMediaItem. getView reuses the SocialHolder kept in the view's
 * tag, or inflates a new cell when there is none, then binds the item at that position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

public final class SocialMediaAdapter extends SelectableBaseAdapter {

  public ArrayList<ListarMidiasSociaisActivity.SocialMediaItem> items;
  public LayoutInflater inflater;

  /**
   * socialMediaList is a raw ArrayList; getView casts its elements to SocialMediaItem, so they
   * must all be of that type.
   */
  public SocialMediaAdapter(FragmentActivity context, ArrayList socialMediaList) {

    super(context);

    this.items    = socialMediaList;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {

    return this.items.size();
  }

  @Override
  public final Object getItem(int position) {

    return this.items.get(position);
  }

  @Override
  public final long getItemId(int position) {

    // The id is the position, so it stays stable only while the list is unchanged.
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    SocialHolder holder;

    // A view without a tag has no holder, so a new cell is inflated and tagged.
    if(convertView == null || convertView.getTag() == null) {

      convertView = this.inflater.inflate(R.layout.lista_midias_sociais_celula, null);
      holder = new SocialHolder(convertView);

      convertView.setTag(holder);

    } else {
      holder = (SocialHolder) convertView.getTag();
    }

    ListarMidiasSociaisActivity.SocialMediaItem socialMedia = (ListarMidiasSociaisActivity.SocialMediaItem)this.getItem(position);

    // iconRes must be a drawable resource id, because it goes straight to setImageResource.
    holder.photo.setImageResource(socialMedia.iconRes);
    holder.name.setText(socialMedia.name);


    return convertView;
  }

  public final class SocialHolder {

    public ImageView photo;
    public TextView  name;

    public SocialHolder(View view) {

      this.photo = view.findViewById(R.id.social_lista_foto);
      this.name  = view.findViewById(R.id.social_lista_nome);
    }
  }
}
