/*
 * Shows the service items passed under "servicosShopping" in a list through
 * ServiceExpandableAdapter. The adapter is built and attached in onCreate, before the view is
 * inflated. Taps do nothing beyond the base class handling, and single-choice mode is set again on
 * each resume.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.ServicoItem;

import java.util.ArrayList;

import app.adapters.ServiceExpandableAdapter;

public class ListarServicosDoShoppingFragment extends RalratroPlazaListFragment {
  private ServiceExpandableAdapter adapter;

  // Adapter
  public ServiceExpandableAdapter getServicosShoppingAdapter(Context context, ArrayList<ServicoItem> servicosShopping){
    return new ServiceExpandableAdapter(context, servicosShopping);
  }

  public void listar() {
    this.setListAdapter(this.adapter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = this.getArguments();
    // Arguments must be set before creation; ListarServicosDoShoppingActivity sets them before
    // committing.
    ArrayList<ServicoItem> servicosShopping = arguments.getParcelableArrayList("servicosShopping");

    // The host activity is the adapter's context.
    this.adapter = this.getServicosShoppingAdapter(this.getActivity(), servicosShopping);

    this.listar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout must contain a ListView with android.R.id.list.
    View v = inflater.inflate(R.layout.servicos_shopping_frag, container, false);
    ListView listView = (ListView) v.findViewById(android.R.id.list);
    listView.setScrollingCacheEnabled(false);
    return v;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Only delegates; a tap triggers no navigation.
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public void onResume() {
    super.onResume();

    // alterar a listview para o estado de selecionar itens
    this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
  }
}
