/*
 * Configures the Iris flow. It uses the same screen index and registration path as the loyalty
 * flow, but its own app id, secret and campaign id from resources. It overrides the success
 * callback so the parameters built by mapaParams go to iniciarIris instead of iniciarPrizor.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.util.Log;

import app.network.HttpTask;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Cliente;

import java.lang.reflect.InvocationTargetException;

public class IntegradorCadastroAntecipadoIris extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoIris(NavigationActivity activity) {
        super(activity);
    }

    @Override
    public int escolherFonte() {
        return 102;
    }

    @Override
    public String getUrl() {
        return "/api/v1/prizor/fidelidade/registrar.json";
    }

    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_iris_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_iris_secret);
    }

    @Override
    public String getCampaignID() {
        // This is the only subclass here that supplies a campaign id rather than null.
        return activity.getString(R.string.antecipado_app_iris_campaignid);
    }

    /**
     * Repeats the base success handling step for step, changing only the target method, so changes
     * to the base version must be copied here.
     */
    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        esconderCarregando();

        Cliente cliente = (Cliente) task.getResult();
        cliente.save(activity);
        try {
            IntegradorAntecipado.iniciarIris(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }
}
