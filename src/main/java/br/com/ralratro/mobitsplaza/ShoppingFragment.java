/*
 * Displays one mall record. onCreate takes the first element of the "shopping" parcelable list,
 * and onCreateView fills the inflated layout from that object. Two static helpers share one rule:
 * a null or empty value hides its view instead of leaving it blank. The button helper also stores
 * a separate tag value, which click handlers outside this class can read.
 */
package br.com.ralratro.mobitsplaza;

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

import java.util.ArrayList;

import app.model.Shopping;
import app.ui.RalratroApp;
import app.util.ResourceHelper;

/**
 * The mall's data (first of the "shopping" argument): name, description, opening hours and the
 * address, phone, e-mail and site buttons, whose value goes in the view's tag for the host
 * (ShoppingActivity.irParaMapa/ligar/enviarEmail/irParaSite); a button with no value is hidden.
 */
public class ShoppingFragment extends RalratroPlazaFragment {

	public Shopping shopping;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<Shopping> shoppings = getArguments().getParcelableArrayList("shopping");
		// A null or empty list falls back to a new Shopping, so onCreateView always has an object
		// to read from; any extra elements are ignored.
		shopping = shoppings != null && !shoppings.isEmpty() ? shoppings.get(0) : new Shopping();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shopping_frag, container, false);

		ImageView imagem = view.findViewById(R.id.shopping_frag_imagem);
		if (!TextUtils.isEmpty(shopping.imagem)) {
			// ResourceHelper builds the full image URI from the base URL and the image's path, and
			// Picasso loads it into the ImageView.
			Picasso.get().load(ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), shopping.imagem))
					.into(imagem);
		} else {
			imagem.setVisibility(View.GONE);
		}

		preencherTexto(view.findViewById(R.id.shopping_frag_nome), shopping.nome);
		preencherTexto(view.findViewById(R.id.shopping_frag_descricao), shopping.descricao);
		preencherTexto(view.findViewById(R.id.shopping_frag_horario), shopping.horario);
		// The address button is tagged with the mall name, not the address; the phone, e-mail and
		// site buttons are tagged with the value they display.
		preencherBotao(view.findViewById(R.id.shopping_frag_bt_endereco), shopping.endereco, shopping.nome);
		preencherBotao(view.findViewById(R.id.shopping_frag_bt_telefone), shopping.telefone, shopping.telefone);
		preencherBotao(view.findViewById(R.id.shopping_frag_bt_email), shopping.email, shopping.email);
		preencherBotao(view.findViewById(R.id.shopping_frag_bt_site), shopping.site, shopping.site);
		// "Fale conosco": the contact form
		view.findViewById(R.id.shopping_frag_bt_contato).setOnClickListener(v -> startActivity(
				new android.content.Intent(getActivity(), RalratroApp.sdkManager.resolve(ContatoActivity.class).getClass())));
		return view;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so either one hides the view.
	 */
	private static void preencherTexto(TextView view, String texto) {
		if (TextUtils.isEmpty(texto)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(texto);
		}
	}

	/**
	 * The tag is set only when there is text, so a hidden button keeps whatever tag it already
	 * had.
	 */
	private static void preencherBotao(Button botao, String texto, String tag) {
		if (TextUtils.isEmpty(texto)) {
			botao.setVisibility(View.GONE);
		} else {
			botao.setText(texto);
			botao.setTag(tag);
		}
	}
}
