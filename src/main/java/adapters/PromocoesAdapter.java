/*
 * Binds a list of Promocao to a RecyclerView with a single cell layout. onCreateViewHolder
 * inflates promocoes_celula, and PromocaoViewHolder looks up its five views once. onBindViewHolder
 * fills them from the promotion at that position, hiding the headline, validity and participation
 * mark when they do not apply. The picture is loaded with Picasso, and the promotion icon is shown
 * when there is no image address.
 */
package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.model.Promocao;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the promotions module's list (PromocoesActivity): image, name, headline, validity and a
 * mark when the signed-in customer already takes part. Taps are handled by the activity's
 * RecyclerItemClickListener, by position in the same list.
 */
public class PromocoesAdapter extends RecyclerView.Adapter<PromocoesAdapter.PromocaoViewHolder> {

    public final ArrayList<Promocao> promocoes;

    public PromocoesAdapter(ArrayList<Promocao> promocoes) {
        // The list is kept as passed and may be null; getItemCount then returns 0.
        this.promocoes = promocoes;
    }

    @NonNull
    @Override
    public PromocaoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is inflated with the parent's layout parameters but not attached, since
        // RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promocoes_celula, parent, false);
        return new PromocaoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromocaoViewHolder holder, int position) {
        Promocao promocao = promocoes.get(position);

        holder.nomeTextView.setText(promocao.nome);
        holder.chamadaTextView.setText(promocao.chamada);
        // An empty headline hides its line; a null one is treated as empty by TextUtils.isEmpty.
        holder.chamadaTextView.setVisibility(TextUtils.isEmpty(promocao.chamada) ? View.GONE : View.VISIBLE);

        // Rows are recycled, so every optional line is set or hidden on each bind.
        if (TextUtils.isEmpty(promocao.validade)) {
            holder.validadeTextView.setVisibility(View.GONE);
        } else {
            // The validity text is placed into the ep_valido_ate_data_promo string as its
            // argument.
            holder.validadeTextView.setText(holder.itemView.getContext().getString(R.string.ep_valido_ate_data_promo, promocao.validade));
            holder.validadeTextView.setVisibility(View.VISIBLE);
        }
        // The participation mark depends only on isParticipando, and it is shown or hidden on
        // every bind.
        holder.participandoTextView.setVisibility(promocao.isParticipando() ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(promocao.urlImagem)) {
            Picasso.get().cancelRequest(holder.imagemImageView);
            // With no image address, any pending load is cancelled so it cannot overwrite the icon
            // set here.
            holder.imagemImageView.setImageResource(R.drawable.ico_promocao);
        } else {
            // The same icon is the placeholder while the picture loads, and the loaded picture is
            // cropped to fill the view.
            Picasso.get().load(promocao.urlImagem).placeholder(R.drawable.ico_promocao).fit().centerCrop().into(holder.imagemImageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return promocoes == null ? 0 : promocoes.size();
    }

    public static class PromocaoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imagemImageView;
        public final TextView nomeTextView;
        public final TextView chamadaTextView;
        public final TextView validadeTextView;
        public final TextView participandoTextView;

        public PromocaoViewHolder(View view) {
            super(view);
            imagemImageView = (ImageView) view.findViewById(R.id.promoImagemImageView);
            nomeTextView = (TextView) view.findViewById(R.id.promoNomeTextView);
            chamadaTextView = (TextView) view.findViewById(R.id.promoChamadaTextView);
            validadeTextView = (TextView) view.findViewById(R.id.promoValidadeTextView);
            participandoTextView = (TextView) view.findViewById(R.id.promoParticipandoTextView);
        }
    }
}
