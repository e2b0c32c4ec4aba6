/*
 * A second shared click handler: tipo picks one of five actions and fixes what alvo is cast to.
 * Type 0 validates a card security code and type 1 runs a ticket query. Type 2 logs an event and
 * opens the parking discount list, type 3 starts a barcode scan, and any other value cancels a
 * dialog. Fragments, activities and dialogs all implement View.OnCreateContextMenuListener, so the
 * single alvo field can hold any of these targets.
 */
package app.parking.ui;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.textfield.TextInputLayout;

import analytics.Analytics;
import analytics.AnalyticsEvent;

public final class ParkingClickListener implements View.OnClickListener {
    public final int tipo;
    public final View.OnCreateContextMenuListener alvo;

    public ParkingClickListener(View.OnCreateContextMenuListener alvo, int tipo) {
        this.tipo = tipo;
        this.alvo = alvo;
    }

    @Override
    public final void onClick(View view) {
        Object alvo = this.alvo;
        int tipo = this.tipo;
        switch (tipo) {
            case 0:
                int invalido;
                CodigoSegurancaDialog codigoSegurancaDialog = (CodigoSegurancaDialog) alvo;
                codigoSegurancaDialog.dataValidade = "";
                // An empty field gives the empty-code message. For bandeira "Amex", compared
                // ignoring case, 4 or more characters pass, so "1234" and "12345" are both valid.
                // For any other bandeira exactly 3 characters are needed, so "12" and "1234" fail.
                if (codigoSegurancaDialog.campoCodigo.length() != 0) {
                    if ("Amex".equalsIgnoreCase(codigoSegurancaDialog.bandeira)) {
                        if (codigoSegurancaDialog.campoCodigo.length() < 4) {
                            codigoSegurancaDialog.dataValidade = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_invalido);
                            invalido = 1;
                        } else {
                            invalido = 0;
                        }
                    } else if (codigoSegurancaDialog.campoCodigo.length() != 3) {
                        codigoSegurancaDialog.dataValidade = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_invalido);
                        invalido = 1;
                    } else {
                        invalido = 0;
                    }
                } else {
                    codigoSegurancaDialog.dataValidade = codigoSegurancaDialog.getString(R.string.mb_cod_seguranca_vazio);
                    invalido = 1;
                }
                // On failure the dialog stays open with the error under the code field;
                // dataValidade holds whichever message was chosen.
                if (invalido != 0) {
                    TextInputLayout inputLayout = (TextInputLayout) codigoSegurancaDialog.dialogView.findViewById(R.id.codigo_seguranca_layout);
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(codigoSegurancaDialog.dataValidade);
                } else {
                    // The entered code is stored in numeroCartao before the listener is called, so
                    // confirmarCodigo can read it. The keyboard is hidden and the dialog closed
                    // only afterwards.
                    codigoSegurancaDialog.numeroCartao = codigoSegurancaDialog.campoCodigo.getText().toString();
                    codigoSegurancaDialog.listener.confirmarCodigo(codigoSegurancaDialog);
                    ((InputMethodManager) codigoSegurancaDialog.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    codigoSegurancaDialog.getDialog().dismiss();
                }
                break;
            case 1:
                ConsultaTicketNeposFragment consultaTicketFragment = (ConsultaTicketNeposFragment) alvo;
                ((InputMethodManager) consultaTicketFragment.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                consultaTicketFragment.consultarTicket();
                break;
            case 2:
                PagarTicketWPSActivity pagarTicketActivity = (PagarTicketWPSActivity) alvo;
                int codigoPagamento = PagarTicketWPSActivity.DEFAULT_CODE;
                AnalyticsEvent analyticsEvent = new AnalyticsEvent(pagarTicketActivity, "ver_lista_de_itens", R.string.mb_fb_cat_estacionamento);
                analyticsEvent.setItemType(R.string.mb_fb_item_tipo_descontos_estacionamento);
                Analytics.trackEvent(pagarTicketActivity, pagarTicketActivity.getString(R.string.mb_ga_pagar_estacionamento), pagarTicketActivity.getString(R.string.mb_ga_exibir_descontos_estacionamento), analyticsEvent);
                Intent intent = new Intent(pagarTicketActivity.getApplicationContext(), ListarPromocoesEstacionamentoWPSActivity.class);
                intent.putExtra("ticket", pagarTicketActivity.estadoTicket);
                // The current estadoTicket goes to the discount list, and its result comes back to
                // the activity under request code 108.
                pagarTicketActivity.startActivityForResult(intent, 108);
                break;
            // Type 3 passes format code 2031 to the parking fragment's scanner launch.
            case 3:
                ((EstacionamentoNEPOSFragment) alvo).escanearCodigoBarras(2031);
                break;
            default:
                // Cancelling, rather than dismissing, also fires the dialog's cancel listener if
                // one is set.
                android.app.Dialog dialog = (android.app.Dialog) alvo;
                dialog.cancel();
        }
    }
}
