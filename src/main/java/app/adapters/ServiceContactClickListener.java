/*
 * Handles a tap on one service contact button. It reads the adapter's context as a
 * NavigationActivity and logs an analytics event under the shopping services category, with a
 * value matching the contact type. It then hands the contact to the adapter's IntentLauncher to
 * dial, open WhatsApp, write an email or open a link.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import app.model.ServicoItem;
import app.ui.NavigationActivity;

public final class ServiceContactClickListener implements View.OnClickListener {
    public final ServiceExpandableAdapter adapter;

    public final ServicoItem.Contato contact;

    public ServiceContactClickListener(ServiceExpandableAdapter adapter, ServicoItem.Contato contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        // The cast throws ClassCastException when the adapter was built with any other kind of
        // context.
        NavigationActivity activity = (NavigationActivity) adapter.context2;
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.truncate(adapter.context2.getString(R.string.ga_servicos_do_shopping)));

        // Only the types telefone, whatsapp, email and site are handled. Any other type does nothing
        // and logs nothing.
        switch (this.contact.type) {
            case "telefone":
                bundle.putString("aplicativo", activity.truncate(adapter.context2.getString(R.string.ga_telefone)));
                activity.analytics.logEvent("abrir_aplicativo", bundle);
                // adapter.helper is read at click time; getChildView assigns it before creating
                // this listener, so it is set by then.
                adapter.helper.dialPhone(this.contact.value);
                break;
            case "whatsapp":
                bundle.putString("aplicativo", activity.truncate(adapter.context2.getString(R.string.ga_whatsapp)));
                activity.analytics.logEvent("abrir_aplicativo", bundle);
                adapter.helper.openWhatsapp(this.contact.value);
                break;
            case "email":
                bundle.putString("aplicativo", activity.truncate(adapter.context2.getString(R.string.ga_email)));
                activity.analytics.logEvent("abrir_aplicativo", bundle);
                // Subject and body are passed empty; only the address comes from the contact.
                adapter.helper.sendEmail(this.contact.value, "", "");
                break;
            case "site":
                // Unlike the other cases, this one logs abrir_navegador under the mini_browser key
                // and opens contact.url instead of contact.value.
                bundle.putString("mini_browser", activity.truncate(adapter.context2.getString(R.string.ga_sucesso_nao)));
                activity.analytics.logEvent("abrir_navegador", bundle);
                adapter.helper.openLink(this.contact.url);
                break;
        }
    }
}
