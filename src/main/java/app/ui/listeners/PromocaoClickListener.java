/*
 * Handles view clicks by action. Action 0 opens QrcodeActivity for the current promocao, 1 logs a
 * scan event and starts a ticket barcode scan, and 2 starts a card scan once the camera is
 * allowed. Actions 3 and 4 hand the click to CupomFragment and EstacionamentoNEPOSFragment, and
 * any other value goes to LojaFragment. The target must be of the class its action casts to, or
 * the click throws ClassCastException.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.QrcodeActivity;
import br.com.ralratro.mobitsplaza.CupomFragment;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.ancar.LojaFragment;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.parking.ui.CardPaymentActivity;
import app.parking.ui.ConsultaTicketNeposFragment;
import analytics.Analytics;
import analytics.AnalyticsEvent;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public final class PromocaoClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public PromocaoClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                PromocaoActivity activity = (PromocaoActivity) this.target;
                Intent intent = new Intent(activity, QrcodeActivity.class);
                intent.putExtra("promocao", activity.promocao);
                // Request code 12 lets the activity's onActivityResult recognise the
                // QrcodeActivity result.
                activity.startActivityForResult(intent, 12);
                break;
            }
            case 1: {
                ConsultaTicketNeposFragment fragment = (ConsultaTicketNeposFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                Context context = fragment.requireContext();
                // The AnalyticsEvent carries the ticket item type and is sent with the category
                // and action strings before escanearCodigoBarras starts the scan.
                AnalyticsEvent event = new AnalyticsEvent(context, "escanear_item", R.string.mb_fb_cat_estacionamento);
                event.setItemType(R.string.mb_fb_item_tipo_ticket);
                Analytics.trackEvent(fragment.requireContext(), fragment.getString(R.string.mb_ga_estacionamento),
                        fragment.getString(R.string.mb_ga_escanear_codigo_barras), event);
                // These are the same steps as ViewClickListener action 2, except that the code
                // passed to escanearCodigoBarras is 416 rather than 161.
                fragment.escanearCodigoBarras(416);
                break;
            }
            case 2: {
                CardPaymentActivity activity = (CardPaymentActivity) this.target;
                // 0 is PackageManager.PERMISSION_GRANTED. Without it, this click only requests the
                // camera with request code 1, and the card scan is not started here.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    activity.startCardScan();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
                }
                break;
            }
            case 3:
                ((CupomFragment) this.target).abrirEstacionamento(view);
                break;
            case 4:
            {
                // The NEPOS parking screen's two buttons: scan the ticket, or look it up and pay.
                EstacionamentoNEPOSFragment fragment = (EstacionamentoNEPOSFragment) this.target;
                // Every view id other than the scanner button goes to pagarAoConsultar.
                if (view.getId() == R.id.estacionamento_nepos_scanner_ticket) {
                    fragment.escanearTicket(view);
                } else {
                    fragment.pagarAoConsultar(view);
                }
            }
                break;
            default:
                // The store's showcase shortcut.
                ((LojaFragment) this.target).irParaVitrine();
        }
    }
}
