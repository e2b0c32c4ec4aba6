package analytics;

import android.content.Context;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * One Firebase Analytics event: its name and the parameter Bundle sent with it. Parameter values
 * are cut to the 100 characters Firebase accepts. Every setter returns the event, so calls can be
 * chained.
 */
public final class AnalyticsEvent {
    public final Context context;
    public String name;
    public final Bundle params = new Bundle();

    /** Parameter bundle without an event name (the name is given when it is logged). */
    public AnalyticsEvent(Context context) {
        this.context = context;
    }

    /** Event {@code name} whose "categoria" parameter is the string {@code categoriaRes}. */
    public AnalyticsEvent(Context context, String name, int categoriaRes) {
        this(context);
        this.name = name;
        put(categoriaRes, "categoria");
    }

    /** Puts the string resource {@code valueRes} under {@code key}. */
    public AnalyticsEvent put(int valueRes, String key) {
        return put(key, context.getString(valueRes));
    }

    /** Puts {@code value} under {@code key}; a null value removes the key. */
    public AnalyticsEvent put(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.putString(key, AnalyticsTracker.sanitize(value));
        }
        return this;
    }

    public AnalyticsEvent setItemType(int itemTipoRes) {
        return put(itemTipoRes, "item_tipo");
    }

    public AnalyticsEvent setItemId(String itemId) {
        return put("item_id", itemId);
    }

    public AnalyticsEvent setItemName(String itemName) {
        return put("item_nome", itemName);
    }

    public AnalyticsEvent setTicket(String ticket) {
        return put("ticket", ticket);
    }

    /** "sucesso" is the app's yes/no text. */
    public AnalyticsEvent setSuccess(boolean success) {
        return put(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao, "sucesso");
    }

    public AnalyticsEvent setLabel(String label) {
        return put("mensagem", label);
    }

    public AnalyticsEvent setCupom(String idCupom) {
        return put("cupom_id", idCupom);
    }

    public AnalyticsEvent setPlaca(String placa) {
        return put("placa", placa);
    }

    /** Puts {@code value} only when the key has no value yet. */
    AnalyticsEvent putIfAbsent(String key, String value) {
        if (value != null && !params.containsKey(key)) {
            put(key, value);
        }
        return this;
    }
}
