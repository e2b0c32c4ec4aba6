/*
 * Registers the device's push token with the server by POSTing the token and platform android to
 * the device endpoint, sending the session cookie as a header when one exists. The reply and error
 * status are only logged, and parseResponse yields null.
 */
package app.zenvanex.api;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.zenvanex.model.SessionManager;

import java.util.AbstractMap;
import java.util.Map;

public final class DevicePushRequest extends ApiTask
{
    public Context context;
    public String token;

    public DevicePushRequest(Context context, ApiTaskListener apiTaskListener, String token)
    {
        super(context, apiTaskListener);
        this.context = context;
        this.token = token;
    }

    @Override
    public final Object parseResponse(String response)
    {
        Log.e("notificacao", "trataResposta " + response);

        return null;
    }

    @Override
    public final String getPath()
    {
        return "/aparelhos.json";
    }

    @Override
    public final String getBody()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("token=");
        builder.append(token);
        // Example: token xyz gives token=xyz&plataforma=android; the token is appended as given.
        builder.append("&plataforma=android");

        return builder.toString();
    }

    @Override
    public final void handleError(int statusCode, String body) throws br.com.ralratro.zenvanex.conexao.ErroConexaoException
    {
        super.handleError(statusCode, body);
        // Logged only when the superclass call returns instead of throwing.
        Log.e("notificacao", "trataErro " + statusCode);
    }

    @Override
    public final Map.Entry<String, String>[] getHeaders()
    {
        // The cookie is read once for the check and again for the header; with none stored this
        // returns null rather than an empty array.
        if (SessionManager.getInstance(context).getCookie() != null)
        {
            return new Map.Entry[]{new AbstractMap.SimpleEntry<>("Cookie", SessionManager.getInstance(context).getCookie())};
        }
        else
        {
            return null;
        }
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }
}
