package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;

import app.model.Coupon;
import app.ui.listeners.PromocaoClickListener;
import app.util.DateFormatter;

/**
 * An issued coupon ("cupomEmitido"): its campaign, store, QR code, code and expiry. Copying the
 * code is the host's copiarCodigo (XML onClick); activating a coupon that carries activation data
 * and going back to "my coupons" are handed to the host through CupomListener.
 */
public class CupomFragment extends RalratroPlazaFragment {

	public Coupon cupom;
	/** True when the coupon was just issued (redeem flow): the way back leads to "my coupons". */
	public boolean paraRestage;
	public CupomListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cupom = getArguments().getParcelable("cupomEmitido");
		paraRestage = getArguments().getBoolean("paraRestage", false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (CupomListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " deve implementar CupomListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cupom_frag, container, false);

		TextView titulo = (TextView) view.findViewById(R.id.cupom_emitido_titulo);
		TextView loja = (TextView) view.findViewById(R.id.cupom_emitido_loja);
		if (cupom.cupom != null) {
			titulo.setText(cupom.cupom.titulo);
			if (cupom.cupom.loja != null && !TextUtils.isEmpty(cupom.cupom.loja.nome))
				loja.setText(cupom.cupom.loja.nome);
			else
				loja.setVisibility(View.GONE);
		} else {
			titulo.setVisibility(View.GONE);
			loja.setVisibility(View.GONE);
		}

		ImageView qrCode = (ImageView) view.findViewById(R.id.cupom_emitido_qrcode);
		if (!TextUtils.isEmpty(cupom.qrCodeUrl))
			Picasso.get().load(cupom.qrCodeUrl).into(qrCode);
		else
			qrCode.setVisibility(View.GONE);

		((TextView) view.findViewById(R.id.cupom_emitido_codigo)).setText(cupom.codigo);

		TextView validade = (TextView) view.findViewById(R.id.cupom_emitido_validade);
		if (cupom.expiresAt != null) {
			validade.setText(getString(R.string.expira_em_cupom,
					DateFormatter.formatDate(requireContext(), cupom.expiresAt),
					new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(cupom.expiresAt)));
		} else {
			validade.setVisibility(View.GONE);
		}

		// Only a coupon with activation data can be activated (parking coupons).
		if (cupom.cupom != null && cupom.cupom.ativacao != null) {
			Button ativar = (Button) view.findViewById(R.id.cupom_emitido_bt_ativar);
			ativar.setVisibility(View.VISIBLE);
			ativar.setOnClickListener(new PromocaoClickListener(3, this));
		}

		if (paraRestage) {
			Button voltar = (Button) view.findViewById(R.id.cupom_emitido_bt_voltar);
			voltar.setVisibility(View.VISIBLE);
			voltar.setOnClickListener(v -> mListener.voltarParaListaCupons());
		}
		return view;
	}

	/**
	 * Click of the activation button: the host activates the coupon (parking framework).
	 */
	public void abrirEstacionamento(View view) {
		mListener.ativarCupom();
	}

	public interface CupomListener {
		void onCupomAtualizado();

		void onCupomSelecionado();

		void ativarCupom();

		void onCupomFinalizado();

		void voltarParaListaCupons();
	}
}
