/*
 * Base screen for the parking feature: it inflates one fixed layout and an options menu, and
 * leaves data, views and card handling to subclasses through abstract hooks. The lifecycle methods
 * are final, so onViewCreated always runs carregarDados and then configurarViews. The delete item
 * hides when getCards returns an empty string. Barcode scanning starts BarcodeActivity with
 * request code 1001, and the scan comes back through onActivityResult to onBarcodeResult. Deleting
 * a card goes through a confirmation dialog whose positive button calls apagarCartao via
 * ConfirmDialogClickListener.
 */
package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.Fragment;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import barcode.ScanResult;
import app.session.CartaoUtil;

public abstract class BaseParkingFragment extends Fragment {
    public abstract void apagarCartao();
    public abstract void carregarDados();
    public abstract void configurarViews();
    public abstract void irParaExtrato();
    public abstract String getCards();
    public abstract void onBarcodeResult(ScanResult scanResult);

    /**
     * Launches the scanner for the given format; requireContext throws if the fragment is
     * detached. The request code 1001 must match the check in onActivityResult, or the result is
     * ignored.
     */
    public final void escanearCodigoBarras(int formatoBarras) {
        Intent intentCameraBarcode = new Intent(this.requireContext(), BarcodeActivity.class);
        intentCameraBarcode.putExtra("AutoFocus", true);
        intentCameraBarcode.putExtra("UseFlash", false);
        intentCameraBarcode.putExtra("BarcodeFormat", formatoBarras);
        intentCameraBarcode.putExtra("BarcodeMessage", this.getString(R.string.mb_aponte_camera_barcode));
        intentCameraBarcode.putExtra("GAScreenView", this.getString(R.string.mb_ga_scanner_de_ticket));
        intentCameraBarcode.putExtra("FBScreenView", this.getString(R.string.mb_fb_sw_scanner_ticket));
        this.startActivityForResult(intentCameraBarcode, 1001);
    }

    /**
     * Shows a non-cancelable notice with a single OK button that only closes the dialog.
     */
    public final void mostrarAlerta(String mensagem) {
        MaterialAlertDialogBuilder alerta = new MaterialAlertDialogBuilder(this.getContext());
        alerta.setTitle(R.string.mb_atencao);
        alerta.setCancelable(false);
        alerta.setMessage(mensagem);
        alerta.setPositiveButton(R.string.mb_ok, (DialogInterface.OnClickListener) null);
        alerta.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1001 is handled here. The parcel under "Barcode" is forwarded as is, so
        // subclasses may receive null when that extra is absent.
        if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED && data != null) {
            ScanResult result = data.getParcelableExtra("Barcode");
            this.onBarcodeResult(result);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.mb_menu_bt_opcoes, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.mb_estacionamento_frag, viewGroup, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both menu actions hide the soft keyboard first, using the fragment view's window token;
        // requireView throws if the view no longer exists.
        if (menuItem.getItemId() == R.id.menu_bt_comprovantes) {
            ((InputMethodManager) this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.requireView().getWindowToken(), 0);
            this.irParaExtrato();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_bt_apagar_cartao) {
            ((InputMethodManager) this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.requireView().getWindowToken(), 0);
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this.getContext());
            alert.setTitle(R.string.mb_apagar_cartao);
            alert.setCancelable(false);
            // The prompt is the message text, a space, the formatted cards and a question mark.
            // apagarCartao runs only on the positive button, and the negative button just closes
            // the dialog.
            String cartoes = this.getString(R.string.mb_apagar_cartao_mensagem) + " " + CartaoUtil.formatarCartao(this.getCards()) + "?";
            alert.setMessage(cartoes);
            alert.setPositiveButton(R.string.mb_sim, new ConfirmDialogClickListener(this));
            alert.setNegativeButton(this.getString(R.string.mb_nao), null);
            alert.show();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemApagarCartao = menu.findItem(R.id.menu_bt_apagar_cartao);

        // When getCards returns null, the item's visibility is left as it was. An empty string
        // hides it: "" gives setVisible(false).
        if (this.getCards() != null) {
            itemApagarCartao.setVisible(!this.getCards().isEmpty());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters to subclasses: carregarDados always runs before configurarViews.
        this.carregarDados();
        this.configurarViews();
    }
}
