/*
 * Shows one issued coupon. onCreate reads the coupon and the redemption flag from the launching
 * intent, passes them as arguments to a CupomFragment resolved through the SDK manager, and places
 * that fragment in the details container. The fragment calls back through CupomListener, and
 * ativarCupom hands activation to the shared CupomActivator. Back, home and child-result handling
 * set result code 2 for the calling activity when the activator reports an update. Copy, back and
 * home handling read cupom's fields directly, so they rely on onCreate having found the
 * "cupomEmitido" extra.
 */
package br.com.ralratro.mobitsplaza;


import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import cupons.CupomActivator;
import cupons.CupomActivatorRemote;

import app.model.Coupon;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;

import analytics.AnalyticsTracker;

public class CupomActivity extends NavigationActivity implements CupomFragment.CupomListener {
    /**
     * Shared instance from CupomActivator.getInstance; its wasUpdated state decides whether result
     * code 2 is returned.
     */
    public CupomActivator cupomActivator;
    /**
     * Read from "paraRestage" and false when that extra is absent; here it is only forwarded to
     * the fragment.
     */
    public boolean isRestage;
    public Coupon cupom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Inicia estado
        super.onCreate(savedInstanceState);

        // Define layout do cupom
        setContentView(R.layout.cupom);

        // Recupera referência ao repositório de cupons
        cupomActivator = CupomActivator.getInstance(this);

        // Recupera extras do intent de carregamento desta activity
        Intent iniciador = getIntent();
        if (iniciador !=  null) {
            // Recupera detalhe de cupom previamente selecionado
            cupom = iniciador.getParcelableExtra("cupomEmitido");

            // Recupera indicação de resgate
            isRestage = iniciador.getBooleanExtra("paraRestage", false);
        }

        // Dispara evento em Analytics
        AnalyticsTracker.trackScreen(this, getString(R.string.ga_cupom_emitido));

        // Recupera instância de fragmento de detalhes de cupom
        CupomFragment cupomFragment = (CupomFragment) RalratroApp.sdkManager.resolve(CupomFragment.class);

        // Cria argumentos do fragmento
        Bundle params = new Bundle();
        // The fragment receives the same keys as the intent extras, so cupom is null here if the
        // extra was missing.
        params.putParcelable("cupomEmitido", cupom);
        params.putBoolean("paraRestage", isRestage);
        cupomFragment.setArguments(params);

        // Recupera gerenciador de fragmentos
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Abre transação
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Carrega detalhes do cupom no contêiner
        transaction.replace(R.id.meus_cupons_detalhes_frag, cupomFragment);

        // Finaliza transação
        transaction.commit();

    }

    @Override
    public final void onCupomAtualizado() {

    }

    @Override
    public final void onCupomSelecionado() {

    }

    @Override
    public final void ativarCupom() {
        // Both conditions are required: a non-remote activator, or one with activation disabled,
        // gets the error dialog instead.
        if (cupomActivator.isActivationEnabled() && cupomActivator instanceof CupomActivatorRemote){
            cupomActivator.activateCoupon(this, cupom);
        } else {
            // Not cancelable, so only the OK button closes it; its null listener just dismisses.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.erro)
                    .setMessage(R.string.erro_ativar_cupom)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
        }

    }

    @Override
    public final void onCupomFinalizado() {

    }

    @Override
    public final void voltarParaListaCupons() {
        // Abre a lista de cupons
        Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarMeusCuponsActivity.class).getClass());
        // With CLEAR_TOP plus SINGLE_TOP, an existing list instance in the task is reused and
        // receives this intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Passa o cupom
        intent.putExtra("cupom", cupom);

        startActivity(intent);
        // Finishing removes this screen, so going back from the list does not return here.
        finish();
    }

    public void copiarCodigo(View v) {
        // Recupera gerenciador da área de transferência
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Copia o código para a área de transferência
        ClipData clip = ClipData.newPlainText("simple text",cupom.codigo);
        clipboard.setPrimaryClip(clip);

        // Se estiver em uma versão menor que o android 13
        // Só mostra o toast se for menor que o android 13
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Toast.makeText(this, R.string.aviso_codigo_copiado, Toast.LENGTH_SHORT).show();
        }

        Bundle bundle = new Bundle();
        // Both the category and the copied code pass through truncate before the "copiar_item"
        // event is logged.
        bundle.putString("categoria", truncate(getString(R.string.ga_cupom)));
        bundle.putString("item", truncate(cupom.codigo));
        analytics.logEvent("copiar_item", bundle);
    }

    @Override
    public final void onBackPressed() {
        // Result 2 is set only for a coupon with an activation whose activator reports an update;
        // otherwise back runs with no result set.
        if (cupom.cupom.ativacao != null) {
            if (cupomActivator.wasUpdated()) {
                setResult(2);
            }
        }
        super.onBackPressed();
    }

    // aciona botão voltar da seta no canto esquerdo
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When the coupon list started this screen for a result and the coupon has an
            // activation, result 2 is returned without checking wasUpdated.
            if (getCallingActivity() != null && getCallingActivity().getClassName().equals(RalratroApp.sdkManager.resolve(ListarMeusCuponsActivity.class).getClass().getName())) {
                if (cupom.cupom.ativacao != null) {
                    setResult(2);
                    finish();
                    return true;
                }
            }
            // A coupon without an activation reopens the list just as voltarParaListaCupons does.
            // An activated coupon opened from elsewhere falls through to the default handling.
            if (cupom.cupom.ativacao == null) {
                Intent intent = new Intent(getApplicationContext(), RalratroApp.sdkManager.resolve(ListarMeusCuponsActivity.class).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("cupom", cupom);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2000 and 2 are handled the same way: if the activator was updated, result
        // 2 is passed on and the screen closes. Super is still called after finish.
        if (requestCode == 2000 && cupomActivator.wasUpdated()) {
            setResult(2);
            finish();
        }
        if (requestCode == 2 && cupomActivator.wasUpdated()) {
            setResult(2);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
