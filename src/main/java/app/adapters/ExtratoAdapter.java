/*
 * Binds a list of parking payment receipts to list rows. Each row's views are found once and kept
 * in a holder stored in the row's tag, so recycled rows skip the lookups. The highlight is drawn
 * by the base class's background helpers, chosen by comparing the row position with
 * posicaoSelecionada.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

import app.model.ComprovanteEstacionamento;

/**
 * NEPOS parking statement: one row per payment receipt (place, payment date and time, amount
 * paid). The row at posicaoSelecionada is highlighted; -1 highlights nothing.
 */
public final class ExtratoAdapter extends SelectableBaseAdapter {
	public ArrayList<ComprovanteEstacionamento> itens;
	public LayoutInflater inflater;
	public int posicaoSelecionada;

	public ExtratoAdapter(Context context, ArrayList<ComprovanteEstacionamento> itens) {
		super(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.itens = itens != null ? itens : new ArrayList<ComprovanteEstacionamento>();
		this.inflater = LayoutInflater.from(context);
		// -1 never equals a row position, so no row starts highlighted.
		this.posicaoSelecionada = -1;
	}

	@Override
	public final int getCount() {
		return itens.size();
	}

	@Override
	public final Object getItem(int position) {
		return itens.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is just the position, so ids shift when receipts are added or removed.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ExtratoViewHolder holder;
		// A view without a tag has no holder to reuse, so it is inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.lista_extrato_estacionamento_celula, parent, false);
			holder = new ExtratoViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ExtratoViewHolder) convertView.getTag();
		}

		final ComprovanteEstacionamento item = itens.get(position);
		holder.estabelecimento.setText(item.nomeEstabelecimento);
		// nomeEstabelecimento must not be null; an empty name hides the line.
		holder.estabelecimento.setVisibility(item.nomeEstabelecimento.isEmpty() ? View.GONE : View.VISIBLE);
		// trim drops the joining space when one part is empty; for example, an empty date and
		// "14:30" give "14:30".
		holder.data.setText((item.dataPagamento + " " + item.horaPagamento).trim());
		holder.valor.setText("R$ " + item.valorPago);

		// Both branches are needed because a recycled row may still carry the other background.
		if (position == posicaoSelecionada) {
			applySelectedBackground(convertView);
		} else {
			applyDefaultBackground(convertView);
		}
		return convertView;
	}

	public final class ExtratoViewHolder {
		public TextView estabelecimento;
		public TextView data;
		public TextView valor;

		public ExtratoViewHolder(View view) {
			estabelecimento = (TextView) view.findViewById(R.id.extrato_celula_estabelecimento);
			data = (TextView) view.findViewById(R.id.extrato_celula_data);
			valor = (TextView) view.findViewById(R.id.extrato_celula_valor);
		}
	}
}
