/*
 * Binds a list of Nota, where null entries are allowed, to a RecyclerView. getItemViewType picks
 * the cell layout for each entry, and onCreateViewHolder inflates it. onBindViewHolder clears a
 * cell for a null entry; otherwise it loads the picture of a photo receipt and sets the status
 * icon, text, colour and date line. getTipoItem is separate from the view type: it tells callers
 * whether a position holds a receipt or an empty slot.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.model.Nota;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The customer's receipts of one promotion (NotasActivity's grid). A photo receipt (tipo 0) is a
 * cell with its picture (view type 0, one column); an electronic receipt (tipo 1, NF-e url) has no
 * picture and takes a whole row (view type 1). Each shows its status: approved, rejected with the
 * reason, or still being evaluated.
 */
public class NotasAdapter extends RecyclerView.Adapter<NotasAdapter.NotaViewHolder> {

    public static final int TIPO_FOTO = 0;
    public static final int TIPO_ELETRONICA = 1;

    public final Activity activity;
    public final ArrayList<Nota> notas;

    public NotasAdapter(Activity activity, ArrayList<Nota> notas) {
        this.activity = activity;
        // The list is kept as passed and may be null; getItemCount treats null as an empty list.
        this.notas = notas;
    }

    @Override
    public int getItemViewType(int position) {
        Nota nota = notas.get(position);
        // A null entry gets the photo type, so empty slots use the one-column cell. For example,
        // tipo 1 gives TIPO_ELETRONICA, while tipo 0, any other tipo, or null gives TIPO_FOTO.
        return nota != null && nota.tipo == 1 ? TIPO_ELETRONICA : TIPO_FOTO;
    }

    /** 0 for a receipt, 1 for an empty slot (a null entry), which a tap leaves alone (ActionCallback kind 3). */
    public int getTipoItem(int position) {
        // Unlike getItemViewType, this does not look at tipo; only a null entry counts as 1.
        return notas.get(position) == null ? 1 : 0;
    }

    @NonNull
    @Override
    public NotaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TIPO_ELETRONICA inflates the photo cell.
        int layout = viewType == TIPO_ELETRONICA ? R.layout.notas_eletronica_celula : R.layout.notas_foto_celula;
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        return new NotaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotaViewHolder holder, int position) {
        Nota nota = notas.get(position);
        // An empty slot cancels any pending picture load and blanks every part of the recycled
        // cell before returning.
        if (nota == null) {
            Picasso.get().cancelRequest(holder.imagemImageView);
            holder.imagemImageView.setImageDrawable(null);
            holder.statusImageView.setVisibility(View.GONE);
            holder.statusTextView.setText(null);
            holder.dataTextView.setText(null);
            return;
        }

        // Only a photo receipt loads a picture. Black shows while it loads, and the picture is
        // cropped to fill the cell.
        if (nota.tipo == 0) {
            Picasso.get().load(nota.getUrl()).placeholder(android.R.color.black).fit().centerCrop().into(holder.imagemImageView);
        }

        // Same three states as NotaActivity: approved, rejected (decision date without approval)
        // and pending (no decision yet).
        String data;
        if (nota.isAprovado()) {
            holder.statusImageView.setImageResource(R.drawable.ico_aprovado);
            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.statusTextView.setText(R.string.ep_nota_aprovada);
            holder.statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.nota_aprovada));
            data = activity.getString(R.string.ep_aprovada_em, nota.getDataDecisao());
        } else if (nota.getDataDecisao() != null) {
            holder.statusImageView.setImageResource(R.drawable.ico_reprovado);
            holder.statusImageView.setVisibility(View.VISIBLE);
            // The rejection reason is shown in lower case using the device's default locale.
            holder.statusTextView.setText(nota.getMotivo().toLowerCase(Locale.getDefault()));
            holder.statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.nota_reprovada));
            data = activity.getString(R.string.ep_reprovada_em, nota.getDataDecisao());
        } else {
            holder.statusImageView.setVisibility(View.GONE);
            holder.statusTextView.setText(R.string.ep_nota_em_analise);
            // A pending status takes the date line's colour, which replaces the green or red left
            // by an earlier bind of this cell.
            holder.statusTextView.setTextColor(holder.dataTextView.getCurrentTextColor());
            data = activity.getString(R.string.ep_enviada_em, nota.getDataEnvio());
        }
        // All three branches set data, so the date line is always rewritten on a recycled cell.
        holder.dataTextView.setText(data);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no cells.
        return notas == null ? 0 : notas.size();
    }

    public static class NotaViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imagemImageView;
        public final ImageView statusImageView;
        public final TextView statusTextView;
        public final TextView dataTextView;

        public NotaViewHolder(View view) {
            super(view);
            imagemImageView = (ImageView) view.findViewById(R.id.notaImagemImageView);
            statusImageView = (ImageView) view.findViewById(R.id.notaStatusImageView);
            statusTextView = (TextView) view.findViewById(R.id.notaStatusTextView);
            dataTextView = (TextView) view.findViewById(R.id.notaDataTextView);
        }
    }
}
