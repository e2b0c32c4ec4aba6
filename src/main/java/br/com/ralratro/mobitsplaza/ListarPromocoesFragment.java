/*
 * Shows the promotions passed in its arguments under "promocoes" in a list backed by
 * PromotionAdapter, and reports taps to the host activity through PromocaoSelecionadaListener. An
 * optional "posicaoInicial" argument marks that item as selected in the adapter and scrolls to it
 * on the first resume only. The host must implement the listener, or onAttach throws.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.Promocao;

import java.util.ArrayList;

import app.adapters.PromotionAdapter;

/** Fragmento que lista as promoções em uma lista sobre superfície em {@link ListarPromocoesActivity}. */
public class ListarPromocoesFragment extends RalratroPlazaListFragment {

  // paramentro da fragment Promocao
  private int posicaoInicial;
  /**
   * Set in onCreate and cleared at the first onResume, so the initial scroll happens only once.
   */
  private boolean primeiraVezResume;
  private PromotionAdapter adapter;
  /**
   * Host activity, cast in onAttach.
   */
  private PromocaoSelecionadaListener mListener;

  //Adapter
  public PromotionAdapter getPromocoesAdapter(ArrayList<Promocao> promocoes) {
    return new PromotionAdapter(this.getActivity(), promocoes);
  }

  public void listar() {
    // Called from onCreate, so the adapter is attached before the view exists.
    this.setListAdapter(this.adapter);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      this.mListener = (PromocaoSelecionadaListener) activity;
    }
    catch (ClassCastException e) {
      // Rethrown with the host named in the message, so a host that does not implement the
      // listener fails at attach time rather than on the first tap.
      throw new ClassCastException(activity + " must implement OnPromocaoSelecionadaListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = this.getArguments();
    // Arguments must be set before the fragment is created; the promotions activity sets them
    // before committing.
    ArrayList<Promocao> promocoes = arguments.getParcelableArrayList("promocoes");
    // receber a posicao do item exibido
    this.posicaoInicial = arguments.getInt("posicaoInicial", ListView.INVALID_POSITION);

    this.adapter = this.getPromocoesAdapter(promocoes);
    if (this.posicaoInicial != ListView.INVALID_POSITION) {
      this.adapter.selectedPosition = this.posicaoInicial;
      this.adapter.notifyDataSetChanged();
    }
    this.primeiraVezResume = true;

    this.listar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.lista_promocoes_frag, container, false);
    // The inflated layout must contain a ListView with android.R.id.list, the id looked up here.
    ListView listView = (ListView) v.findViewById(android.R.id.list);
    listView.setScrollingCacheEnabled(false);
    return v;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // exibir promocao activity
    Promocao promocao = (Promocao) this.adapter.getItem(position);
    this.mListener.onPromocaoSelecionada(promocao);
  }

  public interface PromocaoSelecionadaListener {
    public void onPromocaoSelecionada(Promocao promocao);
  }

  @Override
  public void onResume() {
    super.onResume();

    // alterar a listview para o estado de selecionar itens
    this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    // validar se deve posicionar o item selecionado
    if (this.primeiraVezResume) {
      // For example, posicaoInicial 3 scrolls to item 3 on the first resume; later resumes keep
      // the user's own scroll.
      if (this.posicaoInicial != ListView.INVALID_POSITION) {
        this.setSelection(this.posicaoInicial);
      }
      this.primeiraVezResume = false;
    }
  }
}
