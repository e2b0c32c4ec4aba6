/*
 * List adapter for submitted notes. Each cell shows a status with its icon and color, an
 * evaluation date, a sent date and a type icon. getView reuses the NoteHolder kept in the view's
 * tag. The holder saves the status views' state as first inflated, and getView restores that state
 * for notes not yet evaluated, so recycled cells lose any approved or rejected look. The layout's
 * top status drawable also supplies the bounds that the approved and rejected icons are drawn
 * with.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.RalratroApp;
import app.model.Note;

public final class NotesAdapter extends SelectableBaseAdapter {

  public List<Note> notes;
  public LayoutInflater inflater;

  /**
   * notes is a raw ArrayList; its elements are cast to Note in getView, so they must all be Note.
   */
  public NotesAdapter(FragmentActivity context, ArrayList notes) {

    super(context);

    this.inflater = LayoutInflater.from(context);
    this.notes    = notes;
  }

  @Override
  public final int getCount() {

    return this.notes.size();
  }

  @Override
  public final Object getItem(int position) {

    return this.notes.get(position);
  }

  @Override
  public final long getItemId(int position) {

    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup group) {

    NoteHolder holder;

    // Without a tag there is no holder, so a new cell is inflated; its holder records the layout's
    // pending state at that moment.
    if(convertView == null || convertView.getTag() == null) {

      convertView = this.inflater.inflate(R.layout.lista_notas_celula, null);
      holder = new NoteHolder(convertView);

      convertView.setTag(holder);

    } else {
      holder = (NoteHolder) convertView.getTag();
    }

    Note note = (Note) this.getItem(position);
    Drawable img;

    // Replacement drawables keep the size of the layout's top drawable
    Rect aux = holder.statusText.getCompoundDrawables()[1].getBounds();

    // Approved takes priority. Otherwise, a note with an dataAvaliacao counts as rejected. With
    // neither, the status views are reset to the state the layout first inflated with.
    if (note.aprovada) {

      img = RalratroApp.appContext.getResources().getDrawable(R.drawable.ico_aprovado);
      // setCompoundDrawables draws with each drawable's own bounds, and a freshly loaded drawable
      // has empty ones, so the layout icon's bounds are copied first or the icon would not show.
      img.setBounds(aux);
      holder.statusText.setCompoundDrawables(null, img, null, null);
      holder.statusText.setText(RalratroApp.appContext.getString(R.string.nota_aprovada));
      holder.statusText.setTextColor(RalratroApp.appContext.getResources().getColor(R.color.nota_aprovada));
      // aprovada_em is a format string, and getString fills it with dataAvaliacao.
      holder.evaluationDateText.setText(RalratroApp.appContext.getString(R.string.aprovada_em, note.dataAvaliacao));
      holder.evaluationDateText.setVisibility(View.VISIBLE);

    } else if (note.dataAvaliacao != null) {

      img = RalratroApp.appContext.getResources().getDrawable(R.drawable.ico_reprovado);
      img.setBounds(aux);
      holder.statusText.setCompoundDrawables(null, img, null, null);
      // The rejection reason is shown as the status text, lowercased for the default locale;
      // motivo must be non-null for a rejected note.
      holder.statusText.setText(note.motivo.toLowerCase(Locale.getDefault()));
      holder.statusText.setTextColor(RalratroApp.appContext.getResources().getColor(R.color.nota_reprovada));
      holder.evaluationDateText.setText(RalratroApp.appContext.getString(R.string.reprovada_em, note.dataAvaliacao));
      holder.evaluationDateText.setVisibility(View.VISIBLE);

    } else {

      // Restores the snapshot taken when the cell was inflated, undoing any approved or rejected
      // state from a previous note.
      holder.statusText.setCompoundDrawables(null, holder.pendingIcon, null, null);
      holder.statusText.setText(holder.pendingText);
      holder.statusText.setTextColor(holder.pendingColor);
      holder.evaluationDateText.setText(holder.pendingEvaluationText);
      holder.evaluationDateText.setVisibility(holder.pendingEvaluationVisibility);

    }

    // urlNfce must not be null. A non-empty value shows the QR icon, and an empty one shows the
    // camera icon.
    if (!note.urlNfce.equals("")) {
      img = RalratroApp.appContext.getResources().getDrawable(R.drawable.ico_fidelidade_qrcode);
      holder.typeIcon.setImageDrawable(img);
    } else {
      img = RalratroApp.appContext.getResources().getDrawable(R.drawable.ico_fidelidade_camera);
      holder.typeIcon.setImageDrawable(img);
    }

    holder.statusText.setMaxLines(2);
    // The sent date is set for every note regardless of status, via the enviada_em format.
    holder.sentDateText.setText(RalratroApp.appContext.getString(R.string.enviada_em, note.dataEnvio));

    return convertView;
  }

  public final class NoteHolder {

    public TextView  statusText;
    public TextView  sentDateText;
    public TextView  evaluationDateText;
    public ImageView typeIcon;
    /**
     * These five fields hold the inflated state of statusText and evaluationDateText, which
     * getView reapplies to pending notes.
     */
    public Drawable       pendingIcon;
    public CharSequence   pendingText;
    public ColorStateList pendingColor;
    public CharSequence   pendingEvaluationText;
    public int            pendingEvaluationVisibility;

    public NoteHolder(View view) {

      this.typeIcon           = view.findViewById(R.id.adapter_notas_tipo_fidelidade);
      this.statusText         = view.findViewById(R.id.adapter_notas_status);
      this.evaluationDateText = view.findViewById(R.id.adapter_notas_data_avaliacao);
      this.sentDateText       = view.findViewById(R.id.adapter_notas_data_envio);

      // Index 1 is the top drawable; the layout must define one, since getView reads its bounds on
      // every bind.
      this.pendingIcon                 = this.statusText.getCompoundDrawables()[1];
      this.pendingText                 = this.statusText.getText();
      this.pendingColor                = this.statusText.getTextColors();
      this.pendingEvaluationText       = this.evaluationDateText.getText();
      this.pendingEvaluationVisibility = this.evaluationDateText.getVisibility();
    }
  }
}
