/*
 * Store detail fragment that adds a photo loaded with Picasso, a table-reservation section driven
 * by a TagmeDelegate, a showcase shortcut that prefers an external link, and a contacts box shown
 * only when the store has contact data. onCreate builds the delegate, and preencherTelaComLoja,
 * onActivityResult and onDestroy all rely on it, so onCreate must run before them.
 */
package br.com.ralratro.mobitsplaza.ancar;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.network.HttpTask;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import delegate.TagmeDelegate;

public class LojaFragment extends br.com.ralratro.mobitsplaza.LojaFragment
{
	private static final int INTERVENCAO_TAGME_CODE = 1;

	private TagmeDelegate tagmeDelegate;

	@Override
	public void inicializarImagem(View parent)
	{
		ImageView imagemLoja = parent.findViewById(R.id.imagem_loja);
		ProgressBar bar = parent.findViewById(R.id.imagem_loja_progress);
		// With an image path, the URI is built from the base URL and loaded over a transparent
		// placeholder, and LojaImageCallback hides the spinner when loading ends. Without one, the
		// spinner is hidden at once.
		if (!TextUtils.isEmpty(loja.imagem))
		{
			Uri uri = app.util.ResourceHelper.imageUri(new StringBuilder().append(RalratroApp.getBaseUrl()), loja.imagem);
			RequestCreator request = Picasso.get().load(uri);
			request.placeholder(android.R.color.transparent);
			request.into(imagemLoja, new LojaImageCallback(bar, parent));
		}
		else
			bar.setVisibility(View.GONE);
	}

	public void inicializarReservaMesa(View view)
	{
		// The views are looked up by name at run time, so a layout without them yields a null view
		// and the section stays hidden.
		LinearLayout reservaMesa = view.findViewById(getResources().getIdentifier("reservaMesa", "id",
				requireActivity().getPackageName()));
		Button bt_reserva_mesa = view.findViewById(getResources().getIdentifier("bt_reserva_mesa", "id",
				requireActivity().getPackageName()));
		if (loja.idReservaMesa != null && !loja.idReservaMesa.isEmpty())
		{
			if (reservaMesa != null)
			{
				reservaMesa.setVisibility(View.VISIBLE);
				// The store id is set on the delegate before the click handler is attached, so the
				// reservation always starts for this store.
				tagmeDelegate.lojaId = loja.id;
				bt_reserva_mesa.setOnClickListener(v -> tagmeDelegate.iniciarReserva());
			}
		}
	}

	@Override
	public void inicializarVitrine(View view)
	{
		// Uma loja com link externo de vitrine passa a exibir o atalho da vitrine
		if (loja.urlVitrine != null && !loja.urlVitrine.isEmpty())
			loja.temVitrine = true;

		super.inicializarVitrine(view);
	}

	@Override
	public void irParaVitrine()
	{
		// The label defaults to the showcase text and switches to the menu text when the store has
		// a menu. It is used only for the external-link case.
		String url = getString(R.string.actionbar_vitrine);

		if (loja.temCardapio)
			url = getString(R.string.actionbar_cardapio);

		if (loja.urlVitrine != null && !loja.urlVitrine.isEmpty())
			abrirUrl(loja.urlVitrine, url);
		else if (loja.temVitrine)
			mListener.abrirVitrine(loja);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The delegate sees every result first, before the inherited handling runs.
		tagmeDelegate.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = requireActivity().getIntent();
		int ordenacao = ListarLojasComReservaMesaActivity.ORDENACAO_PADRAO;
		// Only the analytics store type changes when the screen is opened from the reservation
		// list.
		if (intent.getBooleanExtra("veio_de_reserva", false))
			tipo_loja = getString(R.string.ga_lojas_com_reserva_de_mesa);

		tagmeDelegate = new TagmeDelegate((NavigationActivity) requireActivity());
	}

	@Override
	public void onDestroy()
	{
		// Cancels any pending reservation request and closes the delegate's dialog before the
		// fragment is destroyed.
		HttpTask task = tagmeDelegate.requestTask;
		if (task != null)
			task.cancelRequest();
		Dialog dialog = tagmeDelegate.dialog;
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public View preencherTelaComLoja(View container)
	{
		// Runs before the inherited fill, so the reservation section and the contacts box are set
		// up by the time super fills the rest.
		inicializarReservaMesa(container);
		// A caixa de contatos só aparece quando a loja tem alguma informação de contato
		container.findViewById(R.id.contatos_layout).setVisibility(View.GONE);
		// Any single non-empty contact (phone, email, site or WhatsApp) is enough to show the box.
		if (!TextUtils.isEmpty(loja.telefone) || !TextUtils.isEmpty(loja.email) || !TextUtils.isEmpty(loja.getSite()) || !TextUtils.isEmpty(loja.getWhatsapp()))
		{
			container.findViewById(R.id.contatos_layout).setVisibility(View.VISIBLE);

		}

		return super.preencherTelaComLoja(container);
	}
}
