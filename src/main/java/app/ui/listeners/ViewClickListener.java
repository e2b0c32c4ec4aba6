/*
 * Handles view clicks by action: it closes a barcode screen as cancelled, opens PalpiteActivity,
 * starts a ticket scan, resets a ticket query, expands a details text, or registers a Linkc query.
 * The target is cast to the class of the chosen action. Any action above 4 or below 0 takes the
 * EstacionamentoLinkcFragment branch.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.PalpiteActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.mobitsplaza.EstacionamentoLinkcFragment;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import app.parking.ui.ConsultaHolder;
import app.parking.ui.ConsultaTicketFragment;
import analytics.Analytics;
import analytics.AnalyticsEvent;

public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ViewClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                Activity activity = (BarcodeActivity) this.target;
                Intent intent = new Intent();
                intent.putExtra("Cancel", true);
                // Cancellation is reported with RESULT_OK plus "Cancel" set to true, so the caller
                // has to read the extra to tell it from a scan result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case 1: {
                PromocaoActivity activity = (PromocaoActivity) this.target;
                Intent intent = new Intent(activity, PalpiteActivity.class);
                intent.putExtra("promocao", activity.promocao);
                // Request code 8 marks the PalpiteActivity result in the activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 8);
                break;
            }
            case 2: {
                ConsultaTicketFragment fragment = (ConsultaTicketFragment) this.target;
                ((InputMethodManager) fragment.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                Context context = fragment.requireContext();
                AnalyticsEvent event = new AnalyticsEvent(context, "escanear_item", R.string.mb_fb_cat_estacionamento);
                event.setItemType(R.string.mb_fb_item_tipo_ticket);
                Analytics.trackEvent(fragment.requireContext(), fragment.getString(R.string.mb_ga_estacionamento),
                        fragment.getString(R.string.mb_ga_escanear_codigo_barras), event);
                // These are the same steps as PromocaoClickListener action 1, with 161 instead of
                // 416 passed to escanearCodigoBarras.
                fragment.escanearCodigoBarras(161);
                break;
            }
            case 3: {
                ConsultaHolder holder = (ConsultaHolder) this.target;
                ((InputMethodManager) holder.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The plate held by the MBFrameworkEstacionamento singleton is cleared before
                // exibirConsulta(false); DialogActionListener action 3 calls exibirConsulta(true)
                // without clearing it.
                MBFrameworkEstacionamento.getInstance(holder.requireContext()).setPlaca(null);
                holder.exibirConsulta(false);
                break;
            }
            case 4: {
                ControleValorAPagarView controle = (ControleValorAPagarView) this.target;
                // Integer.MAX_VALUE removes the line limit so the whole detail text shows, and
                // hiding verMaisView leaves nothing to tap to expand it again.
                controle.detalhesTextView.setMaxLines(Integer.MAX_VALUE);
                controle.verMaisView.setVisibility(View.GONE);
                break;
            }
            default:
                ((EstacionamentoLinkcFragment) this.target).registrarConsultaLinkc(view);
        }
    }
}
