/*
 * Handles the choice made in the store invitation dialog. Item 0 logs an e-mail "abrir_aplicativo"
 * event and sends an invitation e-mail through the activity's helper. Any other index logs an SMS
 * event and sends an SMS instead. Both texts are formatted from string resources with the store
 * name and the mall's full name.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Listener de click de botão na dialog de convite na tela de detalhe da loja
 */
public final class LojaInviteClickListener implements DialogInterface.OnClickListener {

    public final LojaActivity activity;

    /**
     * Construtor da classe
     *
     * @param activity activity
     */
    public LojaInviteClickListener(LojaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only index 0 selects e-mail. Every other value of which, including the negative button
        // constants, goes to the SMS branch.
        if(which == 0 ) {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncate(activity.getString(R.string.ga_loja)));
            bundle.putString("item_nome", activity.truncate(activity.loja.nome));
            bundle.putString("aplicativo", activity.truncate(activity.getString(R.string.ga_email)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);

            // The subject takes the store name and the mall name. The body is a fixed resource
            // string.
            String subject = activity.getString(R.string.assunto_email_convite, activity.loja.nome, activity.getString(R.string.nome_extenso_shopping));
            String text = activity.getString(R.string.mensagem_email_convite);

            String uri = "";

            activity.helper.sendEmail(uri, subject, text);

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("categoria", activity.truncate(activity.getString(R.string.ga_loja)));
            bundle.putString("item_nome", activity.truncate(activity.loja.nome));
            bundle.putString("aplicativo", activity.truncate(activity.getString(R.string.ga_sms)));
            activity.analytics.logEvent("abrir_aplicativo", bundle);

            // The SMS text embeds the same store and mall names as the e-mail subject.
            String smsText = activity.getString(R.string.mensagem_sms_convite, activity.loja.nome, activity.getString(R.string.nome_extenso_shopping));
            activity.helper.sendSms(smsText);

        }
    }
}
