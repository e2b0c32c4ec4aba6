/*
 * Hooks the Nepos list fragment into the shared payments screen. A picked payment's receipt is
 * fetched over the network, with a loading dialog shown while it is fetched.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;

import app.parking.ui.ReciboNeposListener;
import app.requests.ReciboNeposRequest;

import br.com.ralratro.frameworkestacionamento.modelo.ReciboNeposData;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * The client's Nepos payments (see ExtratoParceiroActivity), listed in ExtratoNeposFragment; a
 * chosen one is fetched with ReciboNeposRequest and opened by ReciboNeposListener.
 */
public class ExtratoNeposActivity extends ExtratoParceiroActivity<ReciboNeposData> implements ExtratoNeposFragment.OnExtratoNeposSelecionadoListener {

    /**
     * "extrato_nepos" is the argument key the list fragment reads its items from.
     */
    public ExtratoNeposActivity() {
        super("extrato_nepos", ExtratoNeposFragment::new);
    }

    @Override
    public final void onExtratoNeposSelecionado(ReciboNeposData item) {
        // Replaces the inherited progressDialog field. Unlike the list's dialog, this one cannot
        // be cancelled by the user.
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The receipt is requested by the picked item's transaction id.
        new ReciboNeposRequest(this, new ReciboNeposListener(this), item.idTransacao).execute();
    }
}
