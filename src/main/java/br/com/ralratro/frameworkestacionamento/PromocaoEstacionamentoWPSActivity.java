package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import app.parking.ui.BaseActivity;

import br.com.ralratro.frameworkestacionamento.modelo.ParkingTicketState;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

/**
 * One WPS discount ("promocaoEstacionamento") for the ticket ("ticket"), shown by
 * VerPromocaoEstacionamentoFragment. Once the discount applies the ticket with it goes back as
 * RESULT_OK with the "ticket" extra.
 */
public class PromocaoEstacionamentoWPSActivity extends BaseActivity implements VerPromocaoEstacionamentoFragment.FuncoesPromocaoListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_estacionamento_wps);
        showToolbarTitle(R.string.mb_actionbar_descontos);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.estacionamento_wps_container, VerPromocaoEstacionamentoFragment.class, getIntent().getExtras())
                    .commit();
        }
    }

    @Override
    public void aplicarTicket(ParkingTicketState ticket) {
        Intent resultado = new Intent();
        resultado.putExtra("ticket", ticket);
        setResult(RESULT_OK, resultado);
        finish();
    }
}
