/*
 * Lists parking receipts (ComprovanteEstacionamento) passed in the "extrato" argument and forwards
 * a tapped receipt to the host activity, which must implement ExtratoItemListener. An optional
 * "posicaoInicial" argument marks one row as selected when the adapter is built and scrolls to it
 * on the first resume only.
 */
package br.com.ralratro.mobitsplaza;

import app.adapters.ExtratoAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.util.ArrayList;

import app.model.ComprovanteEstacionamento;

public class ExtratoNEPOSFragment extends RalratroPlazaListFragment
{
	private ExtratoAdapter adapter;
	private ExtratoItemListener mListener;
	private boolean primeiraVezResume;
	private int posicaoInicial;
	
	/**
	 * A subclass can override this factory to supply a different adapter for the same list.
	 */
	public ExtratoAdapter getExtratoAdapter(ArrayList<ComprovanteEstacionamento> extrato)
	{
		return new ExtratoAdapter(getActivity(), extrato);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle arguments = getArguments();
		ArrayList<ComprovanteEstacionamento> extrato = arguments.getParcelableArrayList("extrato");
		// -1 is both the default and the marker for no initial position; any other value selects
		// and later scrolls to that row.
		posicaoInicial = arguments.getInt("posicaoInicial", -1);
		adapter = getExtratoAdapter(extrato);
		
		if(posicaoInicial != -1)
		{
			adapter.posicaoSelecionada = posicaoInicial;
			adapter.notifyDataSetChanged();
		}
		
		// Reset on every creation so the scroll to posicaoInicial happens once per fragment
		// instance.
		primeiraVezResume = true;
		
		// Carrega ou atualiza a listview configurando seu Adapter
		listar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.extrato_frag, container, false);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setScrollingCacheEnabled(false);
		return view;
	}

	public void listar()
	{
		setListAdapter(adapter);
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try
		{
			// Fails at attach time with a clear message if the host does not implement the
			// callback, rather than later on the first click.
			mListener = (ExtratoItemListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity + " must implement ExtratoItemListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// The click position indexes the adapter's itens list directly, so list positions and item
		// indexes must match one to one.
		ComprovanteEstacionamento extrato = adapter.itens.get(position);
		mListener.onExtratoItemSelected(extrato);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		ListView lista = getListView();
		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// The scroll happens only on the first resume; later resumes keep whatever position the
		// user scrolled to.
		if(primeiraVezResume && posicaoInicial != -1)
		{
			setSelection(posicaoInicial);
			primeiraVezResume = false;
		}
	}

	public interface ExtratoItemListener
	{
		public void onExtratoItemSelected(ComprovanteEstacionamento extrato);
	}
}
