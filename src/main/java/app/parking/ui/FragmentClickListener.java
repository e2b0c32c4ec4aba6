/*
 * One click handler shared by three screens; tipo chooses the behaviour and the type the stored
 * fragment is cast to. Type 0 closes the security-code dialog. Type 1 logs a scan event and starts
 * barcode scanning from ConsultaHolder. Every other value validates the month and year fields of
 * the card-validity dialog. Pairing a tipo with the wrong fragment type fails with
 * ClassCastException on click.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import br.com.ralratro.frameworkestacionamento.CodigoSegurancaDialog;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.android.material.textfield.TextInputLayout;

import analytics.Analytics;
import analytics.AnalyticsEvent;

public final class FragmentClickListener implements View.OnClickListener {
    public final int tipo;
    public final Fragment fragmento;

    public FragmentClickListener(Fragment fragment, int number) {
        this.tipo = number;
        this.fragmento = fragment;
    }

    @Override
    public final void onClick(View view) {
        Object alvo = this.fragmento;
        int tipo = this.tipo;
        switch (tipo) {
            case 0:
                CodigoSegurancaDialog codigoSegurancaDialog = (CodigoSegurancaDialog) alvo;
                int codigoDialog = CodigoSegurancaDialog.DEFAULT_CODE;
                ((InputMethodManager) codigoSegurancaDialog.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Type 0 hides the keyboard and dismisses without reading or validating any input.
                codigoSegurancaDialog.getDialog().dismiss();
                break;
            case 1:
                ConsultaHolder consultaHolder = (ConsultaHolder) alvo;
                int codigoConsulta = ConsultaHolder.DEFAULT_CODE;
                ((InputMethodManager) consultaHolder.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                Context requireContext = consultaHolder.requireContext();
                AnalyticsEvent analyticsEvent = new AnalyticsEvent(requireContext, "escanear_item", R.string.mb_fb_cat_estacionamento);
                analyticsEvent.setItemType(R.string.mb_fb_item_tipo_ticket);
                Analytics.trackEvent(consultaHolder.requireContext(), consultaHolder.getString(R.string.mb_ga_estacionamento), consultaHolder.getString(R.string.mb_ga_escanear_codigo_barras), analyticsEvent);
                // Passes format code 1423 to the holder's scanner launch.
                consultaHolder.escanearCodigoBarras(1423);
                break;
            default:
                MBValidadeCartaoDialogFragment validadeCartaoDialogFragment = (MBValidadeCartaoDialogFragment) alvo;
                // expiry is reset here and then reused to hold the last error message. When both
                // fields are empty, both layouts show an error and expiry ends up holding the year
                // message.
                validadeCartaoDialogFragment.expiry = "";
                boolean invalido = false;
                if (validadeCartaoDialogFragment.monthField.getText().length() == 0) {
                    validadeCartaoDialogFragment.expiry = validadeCartaoDialogFragment.getString(R.string.mb_mes_vazio);
                    TextInputLayout textInputLayout2 = (TextInputLayout) validadeCartaoDialogFragment.dialogView.findViewById(R.id.validade_cartao_mes_layout);
                    textInputLayout2.setErrorEnabled(true);
                    textInputLayout2.setError(validadeCartaoDialogFragment.expiry);
                    invalido = true;
                }
                if (validadeCartaoDialogFragment.yearField.getText().length() == 0) {
                    validadeCartaoDialogFragment.expiry = validadeCartaoDialogFragment.getString(R.string.mb_ano_vazio);
                    TextInputLayout textInputLayout3 = (TextInputLayout) validadeCartaoDialogFragment.dialogView.findViewById(R.id.validade_cartao_ano_layout);
                    textInputLayout3.setErrorEnabled(true);
                    textInputLayout3.setError(validadeCartaoDialogFragment.expiry);
                    invalido = true;
                }
                // Only when both fields have text is the listener notified, and only then is the
                // dialog dismissed. On any error the dialog stays open with the errors shown.
                if (invalido == false) {
                    validadeCartaoDialogFragment.listener.onValidadeSelected(validadeCartaoDialogFragment);
                    validadeCartaoDialogFragment.getDialog().dismiss();
                }
        }
    }
}
