/*
 * Screen where the user looks up a prepaid parking card by typed number or by barcode scan. Both
 * paths set numeroCartao and call consultarCartao, which shows a progress dialog and starts a
 * ParkingCardRequest with this activity as its ConnectionListener. The request then calls back
 * conexaoRetornouComSucesso, which opens the recharge screen with the card, or
 * conexaoRetornouComErro, which shows an error alert. Both callbacks dismiss progressDialog, so
 * consultarCartao must have run before either of them. onCreate first sends users with an empty
 * account cookie to registration.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import app.parcel.ParcelItem;
import app.model.CartaoConsulta;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ParkingCardRequest;
import app.session.AccountStorage;
import app.session.AlertHelper;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CardRechargeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsultaCartaoPrePagoActivity extends NavigationActivity implements ConnectionListener {

    /**
     * Card number of the current lookup. The typed path and the scan path each set it just before
     * consultarCartao reads it.
     */
    public String numeroCartao;

    /**
     * Created by consultarCartao and dismissed by whichever request callback fires.
     */
    public ProgressDialog progressDialog;

    public EditText numeroInput;

    public final void consultarCartao() {
        // The fourth argument makes the spinner indeterminate, since the request reports no
        // progress.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.consultando), true);
        String str = this.numeroCartao;
        SharedPreferences sharedPreferences = getSharedPreferences("cliente", 0);
        JSONObject jSONObject;
        // The stored client JSON is optional. A missing or malformed value falls back to an empty
        // object, and a missing uuid leaves str2 as an empty string, so the request starts in
        // every case.
        try {
            jSONObject = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
        } catch (JSONException unused) {
            jSONObject = new JSONObject();
        }
        String str2 = "";
        try {
            str2 = jSONObject.getString("uuid");
        } catch (JSONException unused2) {
        }
        // Nothing is returned here; the outcome arrives only through the two ConnectionListener
        // callbacks below.
        new ParkingCardRequest(this, str, str2).start();
    }

    @Override
    public final void conexaoRetornouComErro(HttpTask connection) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        String defaultError = getString(R.string.erro_conexao_consultar_cartao);
        // For error code -422 the error's own message replaces the generic connection text in the
        // alert. The analytics event logs the raw error message whatever the code.
        if (connection.error.getCode() == -422) {
            defaultError = connection.error.getMessage();
        }
        Bundle analytics = new Bundle();
        analytics.putString("categoria", truncate(getString(R.string.ga_cartao_estacionamento)));
        analytics.putString("sucesso", truncate(getString(R.string.ga_sucesso_nao)));
        analytics.putString("mensagem", truncate(connection.error.getMessage()));
        this.analytics.logEvent("consultar_item_concluido", analytics);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_alerta_erro);
        builder.setMessage(defaultError);
        // The OK button has no listener, so it only closes the alert.
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public final void conexaoRetornouComSucesso(HttpTask connection) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        Bundle analytics = new Bundle();
        analytics.putString("categoria", truncate(getString(R.string.ga_cartao_estacionamento)));
        analytics.putString("sucesso", truncate(getString(R.string.ga_sucesso_sim)));
        this.analytics.logEvent("consultar_item_concluido", analytics);
        CartaoConsulta cartao = (CartaoConsulta) connection.getResult();
        // The class launched is that of the object sdkManager.resolve returns for
        // CardRechargeActivity, not necessarily CardRechargeActivity itself.
        Intent intent = new Intent(this, RalratroApp.sdkManager.resolve(CardRechargeActivity.class).getClass());
        intent.putExtra("cartao_pre_pago", (android.os.Parcelable) cartao);
        startActivity(intent);
        // The field is cleared after the launch, so it is empty when the user returns for another
        // lookup.
        this.numeroInput.setText("");
    }

    public void consultarCartaoPrePago(View view) {
        Bundle analytics = new Bundle();
        analytics.putString("categoria", truncate(getString(R.string.ga_cartao_estacionamento)));
        this.analytics.logEvent("consultar_item_iniciado", analytics);
        String trim = this.numeroInput.getText().toString();
        this.numeroCartao = trim;
        boolean isEmpty = trim.length() == 0;
        // An empty field shows the fill-in-the-number error and returns before any request or
        // progress dialog.
        if (isEmpty) {
            AlertHelper.showErrorDialog(this, R.string.preencha_numero_cartao);
        }
        if (isEmpty) {
            return;
        }
        consultarCartao();
    }

    public void escanearCartaoPrePago(View view) {
        Bundle analytics = new Bundle();
        analytics.putString("categoria", truncate(getString(R.string.ga_cartao_estacionamento)));
        this.analytics.logEvent("escanear_item", analytics);
        // The scanner starts with autofocus on and flash off, and the format value 1775 is passed
        // as given.
        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 1775);
        intent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode_cartao_pre_pago));
        // Request code 1005 routes the scan result to the barcode branch of onActivityResult.
        startActivityForResult(intent, 1005);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 1005) {
            // Account registration was left without signing in
            if (i2 == 0 && i == 4000) {
                finish();
            }
        } else if (i2 == 0 && intent != null) {
            ParcelItem result = (ParcelItem) intent.getParcelableExtra("Barcode");
            String str = result.rawValue;
            this.numeroCartao = str;
            this.numeroInput.setText(result.rawValue);
            consultarCartao();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.consulta_cartao_pre_pago_wps);
        this.numeroInput = (EditText) findViewById(R.id.cartao_pre_pago_wps_edit_text);
        // With an empty account cookie, registration opens with index_tela 110 under request code
        // 4000. onActivityResult finishes this screen if that registration returns result code 0.
        if (AccountStorage.getAccountCookie(this).equalsIgnoreCase("")) {
            Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", 110);
            startActivityForResult(intent, 4000);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_consulta_cartao_estacionamento));
    }
}
