/*
 * POSTs a bodiless request to join one promotion, with the promo id in the path and the session
 * cookie as a header. The reply body is ignored; 400 and 422 replies become an
 * ErroConexaoException carrying the server's messages, and other statuses go to ApiTask's error
 * handling.
 */
package app.zenvanex.api;

import android.content.Context;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;

import br.com.ralratro.zenvanex.model.Promocao;
import br.com.ralratro.zenvanex.model.SessionManager;

import java.util.AbstractMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoJoinRequest extends ApiTask
{
    public Context context;
    public Promocao promo;

    public PromoJoinRequest(Context context, ApiTaskListener apiTaskListener, Promocao promo)
    {
        super(context, apiTaskListener);
        this.context = context;
        this.promo = promo;
    }

    @Override
    public final Object parseResponse(String s)
    {
        return null;
    }

    @Override
    public final void handleError(int i, String s) throws ErroConexaoException
    {
        if (i == 400 || i == 422)
        {
            try
            {
                JSONObject json = new JSONObject(s);
                String s2 = "";

                // isNull is also true for a missing key, so a body without errors yields an empty
                // message.
                if (!json.isNull("errors"))
                {
                    JSONArray jsonArray = json.getJSONArray("errors");
                    for (int i1 = 0; i1 < jsonArray.length(); i1++)
                    {
                        // Newlines go only between messages, so entries a and b give a, newline,
                        // b.
                        if (!s2.isEmpty())
                        {
                            s2 = s2 + "\n";
                        }
                        s2 = s2 + jsonArray.getString(i1);
                    }
                }

                // The status is negated into the code: 400 gives -400 and 422 gives -422.
                if (i == 400)
                {
                    throw new ErroConexaoException(-400, s2);
                }
                else
                {
                    throw new ErroConexaoException(-422, s2);
                }

            }
            catch (Throwable t)
            {
                // Reached both for the exception thrown above and for a body that is not JSON;
                // either is rethrown unchanged.
                throw sneakyThrow(t);
            }
        }
        else
        {
            super.handleError(i, s);
        }
    }

    @Override
    public final Map.Entry<String, String>[] getHeaders()
    {
        // The Cookie header is always included here, without first checking that a cookie exists.
        return new Map.Entry[] { new AbstractMap.SimpleEntry<>("Cookie", SessionManager.getInstance(context).getCookie()) };
    }

    @Override
    public final String getPath()
    {
        // Example: a promo with id 12 posts to /promos/12/participar.json.
        return "/promos/" + promo.id + "/participar.json";
    }

    @Override
    public final String getBody()
    {
        return null;
    }

    @Override
    public final String getMethod()
    {
        return "POST";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
