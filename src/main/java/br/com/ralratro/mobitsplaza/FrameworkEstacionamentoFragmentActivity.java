/*
 * Hosts the parking flow. onCreate takes the issued coupon from the intent and, when the coupon
 * activator reports itself available, hands it the coupon and the fragment manager, on first
 * creation only. When the activator is not available, an error dialog is shown whose OK button
 * goes to a PermissionDialogClickListener with code 3. Having a coupon also switches the
 * navigation type to the no-menu-with-up layout.
 */
package br.com.ralratro.mobitsplaza;

import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;

import app.model.Coupon;
import cupons.CupomActivator;
import app.ui.NavigationActivity;
import app.ui.listeners.PermissionDialogClickListener;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public class FrameworkEstacionamentoFragmentActivity extends NavigationActivity {

    /**
     * Null when the intent has no "CupomEmitido" extra. While it is null, getNavigationType falls
     * back to the parent's type.
     */
    public Coupon cupom;
    public static final int valorInicial = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cupom = getIntent().getParcelableExtra("CupomEmitido");

        CupomActivator cupomActivator = CupomActivator.getInstance(this);

        setContentView(R.layout.framework_estacionamento);

        // A pending PIX payment swaps the action bar title.
        if (getIntent().getBooleanExtra("PagamentoPixPendente", false)) {
            updateMenuTitle(getString(R.string.actionbar_pagamento_pix));
        }

        if(cupomActivator.isAvailable()){
            // Skipped on recreation, so the flow is not started a second time after a
            // configuration change.
            if (savedInstanceState == null) {
                cupomActivator.activate(
                        FrameworkEstacionamentoFragmentActivity.this,
                        cupom,
                        getSupportFragmentManager());
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.erro_abrir_framework_descricao);
            builder.setPositiveButton(R.string.ok, new PermissionDialogClickListener(this, 3));
            builder.show();
        }
    }

    @Override
    public final int getNavigationType() {
        if (cupom != null) {
            return getResources().getInteger(R.integer.config_sem_menu_com_up);
        } else {
            return super.getNavigationType();
        }
    }
    @Override
    public final void onResume(){
        super.onResume();
        // Rebuilds the options menu each time the screen returns to the foreground.
        invalidateOptionsMenu();
    }
}
