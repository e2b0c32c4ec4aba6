/*
 * On dialog cancel, calls cancel(true) on the promotions activity's presenter and sets it to null,
 * so a second cancel finds nothing to stop; a null presenter is left alone.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;

public final class PromocoesWpsCancelListener implements DialogInterface.OnCancelListener
{
    public final ListarPromocoesEstacionamentoWPSActivity activity;

    public PromocoesWpsCancelListener(ListarPromocoesEstacionamentoWPSActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (activity.presenter != null)
        {
            activity.presenter.cancel(true);
            activity.presenter = null;
        }
    }
}
