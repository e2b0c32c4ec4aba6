/*
 * Shows the mall's services as sections: each ServicoItem is a section header followed by one
 * button row per entry of its contacts. getSectionView and getChildView reuse a tagged row or
 * inflate a new one, then fill it. Each contact button gets a ServiceContactClickListener that
 * uses the IntentLauncher kept in helper. Dividers are found by resource name at runtime, so
 * layouts without them leave those holder fields null and the code skips them.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.ServicoItem;
import app.session.IntentLauncher;

import java.util.ArrayList;
import java.util.List;

public final class ServiceExpandableAdapter extends SectionListAdapter {
    /**
     * The constructor's context, used for resource lookups and for the Activity and
     * NavigationActivity casts.
     */
    public Context context2;
    /**
     * Recreated on every getChildView call, so it wraps context2 once any contact row has been
     * shown; until then it is null.
     */
    public IntentLauncher helper;
    public List<ServicoItem> groups;
    public LayoutInflater inflater;

    public ServiceExpandableAdapter(Context context, List<ServicoItem> groups) {
        super(context);
        this.context2 = context;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // Each group's contacts must be non-null; an empty list gives a section with no child
        // rows.
        return this.groups.get(groupPosition).contacts.size();
    }

    @Override
    public final int getSectionCount() {
        return this.groups.size();
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this.groups.get(groupPosition).contacts.get(childPosition);
    }

    @Override
    public final void onChildClick() {
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View view) {
        final ArrayList contacts = this.groups.get(groupPosition).contacts;
        final ServicoItem.Contato contact = (ServicoItem.Contato) contacts.get(childPosition);
        // Needs context2 to be an Activity; otherwise the cast throws ClassCastException.
        this.helper = new IntentLauncher((Activity) context2);
        ContactViewHolder holder;
        View view2;

        if (view == null || (view.getTag() == null)) {
            view2 = inflater.inflate(R.layout.contatos_servicos_celula, null);
            holder = new ContactViewHolder(view2);
            view2.setTag(holder);
        } else {
            view2 = view;
            holder = (ContactViewHolder) view.getTag();
        }

        if (holder.divider != null) {
            // Only the last contact of the last section shows the bottom divider, so it appears
            // once, at the end of the list.
            if (childPosition == contacts.size() - 1 && groupPosition == this.groups.size() - 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        holder.button.setVisibility(View.VISIBLE);
        holder.button.setCompoundDrawablesWithIntrinsicBounds(contact.iconResId, 0, 0, 0);
        holder.button.setText(contact.value);
        // A new listener per bind keeps a recycled button tied to the contact it now shows.
        holder.button.setOnClickListener(new ServiceContactClickListener(this, contact));

        return view2;
    }

    @Override
    public final View getSectionView(int groupPosition, View view) {
        ServicoItem group = this.groups.get(groupPosition);
        ServiceViewHolder holder;
        View view2;

        if (view == null || view.getTag() == null) {
            view2 = inflater.inflate(R.layout.servicos_shopping_celula, null);
            holder = new ServiceViewHolder(view2);
            view2.setTag(holder);
        } else {
            view2 = view;
            holder = (ServiceViewHolder) view.getTag();
        }

        if (holder.topDivider != null) {
            // The first section has no divider above it; every later section shows one to separate
            // it from the rows before it.
            if (groupPosition == 0) {
                holder.topDivider.setVisibility(View.GONE);
            } else {
                holder.topDivider.setVisibility(View.VISIBLE);
            }
        }
        if (holder.lastDivider != null) {
            // The closing divider goes on a section header only when it is the last section and
            // has no contacts, since then no contact row follows to carry the divider set in
            // getChildView.
            if ((group.contacts.size() == 0 && groupPosition == this.groups.size() - 1)) {
                holder.lastDivider.setVisibility(View.VISIBLE);
            } else {
                holder.lastDivider.setVisibility(View.GONE);
            }
        }

        if (group.imageUrl != null && !group.imageUrl.isEmpty()) {
            // Show service image
            RequestCreator request = Picasso.get().load(group.imageUrl);
            request.fit().centerInside();
            request.placeholder(android.R.color.transparent);
            request.into(holder.image, null);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        if (group.title != null && !group.title.isEmpty()) {
            // Show service name
            holder.title.setText(group.title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (group.description != null && !group.description.isEmpty()) {
            // Show service description
            holder.description.setText(Html.fromHtml(group.description, Html.FROM_HTML_MODE_COMPACT));

            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
        if (group.location != null && !group.location.isEmpty()) {
            // Show service location
            holder.location.setText(group.location);
            holder.location.setVisibility(View.VISIBLE);

        } else {
            holder.location.setVisibility(View.GONE);
        }

        return view2;
    }

    public final class ContactViewHolder {
        public View divider;
        public Button button;

        public ContactViewHolder(View view) {
            button = (Button) view.findViewById(R.id.botao_contato_servico);
            // getIdentifier returns 0 when the package has no id with this name, and findViewById
            // returns null when the layout lacks that view; either way divider stays null.
            int dividerID = context2.getResources().getIdentifier("ultimo_divisor_contato_servico_shopping", "id", context2.getPackageName());
            if (dividerID != 0) {
                if (view.findViewById(dividerID) != null) {
                    this.divider = view.findViewById(dividerID);
                }
            }
        }
    }

    public final class ServiceViewHolder {
        public View lastDivider, topDivider;
        public ImageView image;
        public TextView description, title, location;

        public ServiceViewHolder(View view) {
            int dividerID = context2.getResources().getIdentifier("divisor_servico_shopping", "id", context2.getPackageName());
            if (dividerID != 0) {
                if (view.findViewById(dividerID) != null) {
                    this.topDivider = view.findViewById(dividerID);
                }
            }
            int lastDividerID = context2.getResources().getIdentifier("ultimo_divisor_servico_shopping", "id", context2.getPackageName());
            if (lastDividerID != 0) {
                if (view.findViewById(lastDividerID) != null) {
                    this.lastDivider = view.findViewById(lastDividerID);
                }
            }

            image = (ImageView) view.findViewById(R.id.imagem_servico_shopping);
            title = (TextView) view.findViewById(R.id.titulo_servico_shopping);

            description = (TextView) view.findViewById(R.id.descricao_servico_shopping);
            String fontPath = context2.getResources().getString(R.string.fonte_servico_descricao);
            // An empty font path keeps the layout's typeface; any other value must name a font
            // file in the app's assets.
            if (!fontPath.isEmpty()) {
                Typeface tf = Typeface.createFromAsset(context2.getAssets(), fontPath);
                description.setTypeface(tf);
            }

            // ORs subpixel text positioning into the existing paint flags so the other flags are
            // kept.
            description.setPaintFlags(description.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            location = (TextView) view.findViewById(R.id.localizacao_servico_shopping);
        }
    }
}
