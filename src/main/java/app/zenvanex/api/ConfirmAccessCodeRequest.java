/*
 * POSTs a session token to the access-code update endpoint as a form body and turns the reply into
 * a map of the session's token and email. A 400 reply becomes an ErroConexaoException carrying the
 * server's error messages; other statuses go to ApiTask's handling.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfirmAccessCodeRequest extends ApiTask
{
    public final String sessionToken;

    public ConfirmAccessCodeRequest(Context context, ApiTaskListener apiTaskListener, String sessionToken)
    {
        super(context, apiTaskListener);
        this.sessionToken = sessionToken;
    }

    @Override
    public final Object parseResponse(String response)
    {
        try
        {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonResponse = new JSONObject(response);

            // Without a sessao object the map comes back empty; with one, email is always present,
            // as an empty string when null, while token appears only when non-null.
            if (!jsonResponse.isNull("sessao"))
            {
                JSONObject sessao = jsonResponse.getJSONObject("sessao");
                if (!sessao.isNull("token"))
                {
                    map.put("token", sessao.getString("token"));
                }

                if (!sessao.isNull("email"))
                {
                    map.put("email", sessao.getString("email"));
                }
                else
                {
                    map.put("email", "");
                }
            }

            return map;
        }
        catch (Throwable t)
        {
            // Parse failures of a malformed body are rethrown unchanged rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String getBody()
    {
        // Example: token abc gives the body sessao=abc.
        return String.format("sessao=%s", sessionToken);
    }

    @Override
    public final Object getResult()
    {
        return (Map<String, String>) result;
    }

    @Override
    public final String getPath()
    {
        return "/easy_promo/v2/clientes/codigo_de_acesso/atualizar.json";
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    @Override
    public final void handleError(int statusCode, String body) throws ErroConexaoException
    {
        if (statusCode == 400)
        {
            try
            {
                JSONObject json = new JSONObject(body);
                StringBuilder sb = new StringBuilder();

                if (json.has("errors") && !json.isNull("errors"))
                {
                    JSONArray errors = json.getJSONArray("errors");

                    for (int i = 0; i < errors.length(); i++)
                    {
                        // Null entries are skipped and the rest are joined by newlines, so entries
                        // a and b give the text a, newline, b.
                        if (!errors.isNull(i))
                        {
                            sb.append(errors.getString(i));
                            if (i < errors.length() - 1)
                            {
                                sb.append('\n');
                            }
                        }
                    }
                }

                body = sb.toString();
                // The status is negated into the exception code; a body without errors still
                // throws, with an empty message.
                throw new ErroConexaoException(-400, body);
            }
            catch (Throwable t)
            {
                // This catch also receives the ErroConexaoException just thrown, along with parse
                // failures, and rethrows either as it is.
                throw sneakyThrow(t);
            }

        }
        else
        {
            super.handleError(statusCode, body);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable propagates unchanged; returning
        // RuntimeException lets callers write throw sneakyThrow(t) to end a branch.
        throw (T) thrown;
    }
}
