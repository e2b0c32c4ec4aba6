/*
 * Runs an early-registration handoff for a navigation activity. iniciar checks for a stored
 * account cookie. Without one, it opens the account-creation screen with request code 4000 and
 * resumes in onActivityResult when that screen returns OK. With one, it shows a progress dialog
 * and starts a ClienteRequest to the subclass URL, with this object as the listener. On success
 * the returned Cliente is saved, then mapaParams builds credentials, colors, the user profile and
 * support texts for the reflective integrator call. On error an alert shows the message and logs
 * out on code -401. The host activity must forward onActivityResult and onDestroy.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.network.ClienteRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.session.AccountStorage;
import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.snackbar.Snackbar;

import app.model.Cliente;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class IntegradorCadastroAntecipado implements ConnectionListener {
    /**
     * Type codes for the factory below; any other value falls back to the promotion flow.
     */
    public static final int ANTECIPADO_PROMOCAO = 1;
    public static final int ANTECIPADO_FIDELIDADE = 2;
    public static final int ANTECIPADO_IRIS = 3;

    public final static String TAG = "IntegradorCadastroAntec";

    public final NavigationActivity activity;
    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private ClienteRequest conexao;
    /**
     * Null until the first request starts, which is why esconderCarregando checks it.
     */
    private ProgressDialog carregando;

    public IntegradorCadastroAntecipado(NavigationActivity activity) {
        this.activity = activity;
    }

    private void exibirCarregando() {
        // Indeterminate dialog with no title; the reference is kept so either callback or
        // onDestroy can dismiss it.
        carregando = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        carregando.show();
    }

    /**
     * For example, tipo 2 gives the loyalty integrator, 3 gives Iris, and 1 or an unknown value
     * such as 7 gives promotion.
     */
    public static IntegradorCadastroAntecipado getIntegradorCadastroAntecipado(NavigationActivity activity, int tipo) {
        switch (tipo) {
            case ANTECIPADO_FIDELIDADE:
                return new IntegradorCadastroAntecipadoFidelidade(activity);
            case ANTECIPADO_IRIS:
                return new IntegradorCadastroAntecipadoIris(activity);
            case ANTECIPADO_PROMOCAO:
            default:
                return new IntegradorCadastroAntecipadoPromocao(activity);
        }
    }

    private void iniciarAntecipado() {
        exibirCarregando();

        // The request sends the stored account cookie and the current time in milliseconds, and
        // reports back through this object's two ConnectionListener callbacks.
        conexao = new ClienteRequest(this, AccountStorage.getAccountCookie(activity),
                getUrl(), System.currentTimeMillis());
        conexao.start();
    }

    /**
     * Only an error that required reauthentication logs the account out; otherwise the button just
     * closes the alert.
     */
    private void onErroDialogClick(boolean requireReauthentication, DialogInterface dialog, int which) {
        if (requireReauthentication) {
            AccountStorage.logout(activity);
        }
    }

    private List<Map<String, Object>> listaAddresses(Cliente cliente) {
        List<Map<String, Object>> addresses = new ArrayList<>();

        // The address is sent only when city, neighborhood, type, street, number and zip code are
        // all non-empty, so the list holds zero or one entry; state and complement are not
        // checked.
        if (!cliente.getCity().isEmpty() && !cliente.getNeighborhood().isEmpty() && !cliente.getAddressType().isEmpty() && !cliente.getStreet().isEmpty() && !cliente.getNumber().isEmpty() && !cliente.getZipCode().isEmpty()) {
            Map<String, Object> address = new HashMap<>();

            address.put("zipCode", cliente.getZipCode());
            address.put("country", "Brasil");
            address.put("state", cliente.getState());
            address.put("city", cliente.getCity());
            address.put("neighborhood", cliente.getNeighborhood());
            // The address type and street are joined with a single space into one field.
            address.put("address", cliente.getAddressType() + " " + cliente.getStreet());
            address.put("number", cliente.getNumber());
            address.put("complement", cliente.getComplement());
            address.put("isOptIn", true);

            addresses.add(address);
        }
        return addresses;
    }

    private List<Map<String, Object>> listaEmails(Cliente cliente) {
        List<Map<String, Object>> emails = new ArrayList<>();

        // Exactly one email entry is always added, even when the client's email is empty.
        Map<String, Object> email= new HashMap<>();
        email.put("email", cliente.getEmail());
        email.put("isOptIn", true);
        emails.add(email);

        return emails;
    }

    private List<Map<String, Object>> listaTelefones(Cliente cliente) {
        List<Map<String, Object>> telefones= new ArrayList<>();
        // The phone is sent only when both the number and the area code are present.
        if (!cliente.getPhoneNumber().isEmpty() && !cliente.getAreaCode().isEmpty()) {


            Map<String, Object> phone = new HashMap<>();

            // Area code and number are concatenated without a separator, so "21" and "1234" become
            // "211234".
            phone.put("phoneNumber", cliente.getAreaCode() + cliente.getPhoneNumber());
            phone.put("isOptIn", true);
            telefones.add(phone);
        }

        return telefones;
    }

    private Map<String, Object> mapaSac() {
        Map<String, Object> sac = new HashMap<>();
        sac.put("title", activity.getString(R.string.prizor_sac_title));
        sac.put("content", activity.getString(R.string.prizor_sac_content));
        sac.put("email", activity.getString(R.string.prizor_sac_email));
        sac.put("phone1", activity.getString(R.string.prizor_sac_phone_1));
        sac.put("phone1caption", activity.getString(R.string.prizor_sac_phone_1_caption));
        sac.put("phone2", activity.getString(R.string.prizor_sac_phone_2));
        sac.put("phone2caption", activity.getString(R.string.prizor_sac_phone_2_caption));
        return sac;
    }

    private Map<String, Object> mapaUser() {
        Map<String, Object> user = new HashMap<>();

        // This Cliente is built from the activity rather than taken from the request result; it
        // runs after that result has been saved.
        Cliente cliente = new Cliente(activity);
        user.put("name", cliente.getNome());
        user.put("documentNumber", cliente.getCpf());

        String other;
        try {
            // A missing or JSON-null "rg", or a JSONException, sends an empty otherDocument.
            other = cliente.json.isNull("rg") ? "" : cliente.json.getString("rg");
        } catch (JSONException e) {
            other = "";
        }
        user.put("otherDocument", other);

        // getSexo is compared with string resource ids from the easypromo module: male maps to 1
        // and female to 2, "prefer not to say" to an empty string, and anything else to null.
        if (cliente.getSexo() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_masculino) {
            user.put("gender", 1);
        } else if (cliente.getSexo() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_feminino) {
            user.put("gender", 2);
        } else if (cliente.getSexo() == br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.cadastro_prefiro_nao_informar) {
            user.put("gender", "");
        } else {
            user.put("gender", null);
        }

        String birthDate = cliente.getBirthDate();

        // The date is cut at fixed positions, so it must look like "05/03/1990", which gives day
        // 5, month 3 and year 1990. A shorter string or non-digits throw an exception that is not
        // caught here.
        user.put("day", Integer.parseInt(birthDate.substring(0, 2)));
        user.put("month", Integer.parseInt(birthDate.substring(3, 5)));
        user.put("year", Integer.parseInt(birthDate.substring(6, 10)));

        user.put("phones", listaTelefones(cliente));
        user.put("emails", listaEmails(cliente));
        user.put("addresses", listaAddresses(cliente));

        return user;
    }


    @Override
    public void conexaoRetornouComErro(HttpTask task) {
        esconderCarregando();
        // Code -401 is the only case that triggers logout when the alert is acknowledged.
        final boolean requereAutentificacao = task.error.getCode() == -401;
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.actionbar_aviso);
        dialog.setMessage(task.error.getMessage());
        dialog.setPositiveButton(R.string.ok, (dialogInterface, which) -> onErroDialogClick(requereAutentificacao, dialogInterface, which));
        final AlertDialog dialogo = dialog.create();
        dialogo.show();
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask task) {
        esconderCarregando();

        // The result is cast to Cliente and saved before mapaParams runs, because mapaUser builds
        // its data afterwards.
        Cliente cliente = (Cliente) task.getResult();
        cliente.save(activity);
        try {
            IntegradorAntecipado.iniciarPrizor(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing if no request has ever shown the dialog.
     */
    public void esconderCarregando() {
        if (carregando != null) carregando.dismiss();
    }

    public void iniciar() {
        if (AccountStorage.hasAccountCookie(activity)) {
            iniciarAntecipado();
        } else {
            // The account screen class is resolved through sdkManager. escolherFonte picks the
            // screen index, and request code 4000 must match the check in onActivityResult.
            final Intent it = new Intent(activity.getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
            it.putExtra("index_tela", escolherFonte());
            activity.startActivityForResult(it, 4000);
        }
    }

    /**
     * Value passed as "index_tela" to the account-creation screen.
     */
    public abstract int escolherFonte();

    /**
     * Relative request path handed to ClienteRequest.
     */
    public abstract String getUrl();

    public abstract String getAppId();

    public abstract String getAppSecret();

    /**
     * May return null; that null is then sent as campaignId.
     */
    public abstract String getCampaignID();

    /**
     * Colors are read through getString with color resource ids, which needs the ResourceType lint
     * suppression.
     */
    @SuppressLint("ResourceType")
    public Map<String, Object> mapaParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", getAppId());
        params.put("secret", getAppSecret());
        params.put("campaignId", getCampaignID());
        params.put("appName", activity.getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.app_name));
        params.put("appLogo", "http://maven.prizor.com/assets/logo.svg");
        params.put("appBrand", "http://maven.prizor.com/assets/brand.svg");
        params.put("accentColor", activity.getString(R.color.cor_accent_prizor));
        params.put("accentForegroundColor", activity.getString(R.color.branco));
        params.put("user", mapaUser());
        params.put("sac", mapaSac());
        return params;
    }

    /**
     * Must be forwarded by the host activity. Only request 4000 with RESULT_OK resumes the flow; a
     * cancelled account screen does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            iniciarAntecipado();
        }
    }

    /**
     * Dismisses the dialog and cancels any running request. conexao stays null if
     * iniciarAntecipado never ran.
     */
    public void onDestroy() {
        esconderCarregando();
        if (conexao != null) conexao.cancelRequest();
    }

}
