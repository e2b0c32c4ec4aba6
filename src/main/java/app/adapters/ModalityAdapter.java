/*
 * RecyclerView adapter that lists coupon modalities and marks each one unlocked when its codigo
 * matches, ignoring case, the codigo of the ClientModality it was given; all others show as
 * blocked. onCreateViewHolder inflates a cell and wraps it in a ModalityHolder, and
 * onBindViewHolder sets the lock icons, the name and the selected state. selectedPosition starts
 * at -1, which matches no position, so no cell is selected until that field changes.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.List;

import app.model.ClientModality;
import app.model.CouponModality;

public final class ModalityAdapter extends RecyclerView.Adapter {

  public List<CouponModality> items;
  /**
   * The client's modality, whose codigo unlocks matching items; when it is null, every item shows
   * as blocked.
   */
  public ClientModality selectionListener;
  public int selectedPosition;
  public LayoutInflater inflater;

  public ModalityAdapter(Context context, List<CouponModality> items, ClientModality listener) {

    this.items             = items;
    this.selectionListener = listener;
    this.selectedPosition  = -1;
    this.inflater          = LayoutInflater.from(context);
  }

  @Override
  public final int getItemCount() {

    return this.items.size();
  }

  /**
   * The id is just the position, so ids change whenever items are inserted or removed.
   */
  @Override
  public final long getItemId(int position) {

    return position;
  }

  /**
   * Every position is its own view type, so a holder from the recycled pool only goes back to the
   * position it was first created for.
   */
  @Override
  public final int getItemViewType(int position) {

    return position;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    ModalityHolder modalityHolder = (ModalityHolder)holder;
    CouponModality item           = this.items.get(position);

    // The client's own modality is shown as unlocked
    if(this.selectionListener != null &&
       this.selectionListener.codigo != null && userModalitiesContains(item)) {

      // Matching is case-insensitive. A null modality.codigo never matches, so it shows as blocked.
      modalityHolder.blockedIcon.setVisibility(View.GONE);
      modalityHolder.unlockedIcon.setVisibility(View.VISIBLE);

    } else {

      modalityHolder.blockedIcon.setVisibility(View.VISIBLE);
      modalityHolder.unlockedIcon.setVisibility(View.GONE);
    }

    if (item.nome != null) {

      modalityHolder.titleText.setText(item.nome);
      modalityHolder.titleText.setVisibility(View.VISIBLE);
    }

    // Selection is set on every bind, because the holder may have been selected while showing
    // another item.
    if(this.selectedPosition == position) {

      modalityHolder.itemView.setSelected(true);

    } else {

      modalityHolder.itemView.setSelected(false);
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // Inflated with the parent for its layout parameters but not attached, as RecyclerView
    // attaches the view itself.
    View modalityCelula = this.inflater.inflate(R.layout.lista_modalidades_beneficios_fidelidade_celula, parent, false);
    return new ModalityHolder(modalityCelula);
  }

  /**
   * Only called after selectionListener and its codigo have been checked for null.
   */
  private boolean userModalitiesContains(CouponModality modality) {

    return this.selectionListener.codigo.equalsIgnoreCase(modality.codigo);
  }

  public static final class ModalityHolder extends RecyclerView.ViewHolder {

    public TextView titleText;
    public ImageView blockedIcon;
    public ImageView unlockedIcon;

    public ModalityHolder(View view) {

      super(view);

      LinearLayout modalityLayout = view.findViewById(R.id.lista_cupons_modalidade_celula);

      this.titleText     = view.findViewById(R.id.titulo_modalidade_beneficios);
      this.blockedIcon   = view.findViewById(R.id.modalidade_bloqueada);
      this.unlockedIcon  = view.findViewById(R.id.modalidade_desbloqueada);
    }
  }
}
