package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.model.Cliente;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Links a Mobilicidade (parking partner) sign-in to the mall account: POSTs the partner's login
 * reply (accessToken) and the push token as a UTF-8 form and returns the Cliente of the reply.
 * Id 0 means the mall has no account for it yet. The session comes back as Set-Cookie.
 */
public final class LinkRequest extends BaseRequest
{
    public String accessToken;
    public String gcmToken;

    public LinkRequest(ConnectionListener listener, String cookie) {super(listener, cookie);}

    @Override
    public final String getMethod() {return "POST";}

    @Override
    public final String getPath() {return "/conta/mobilicidade.json";}

    @Override
    public final HttpEntity getEntity()
    {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("mobilicidade_json", this.accessToken));
        nameValuePairs.add(new BasicNameValuePair("token", this.gcmToken));

        try {return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
        return null;
    }

    @Override
    public final boolean useCache() {return false;}

    @Override
    public final Object parseResponse(String rawResponse) throws Exception
    {
        // A missing or null "cliente" is reported as -1001, like unparsable JSON.
        if (new JSONObject(rawResponse).isNull("cliente")) throw new ErroConexaoException(-1001);

        return new Cliente(new JSONObject(rawResponse).getJSONObject("cliente"));
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws Exception
    {
        // 400 and 409 carry {"errors":[...]}, joined one per line into -400 / -409.
        if (statusCode == 400 || statusCode == 409)
        {
            JSONArray errors = new JSONObject(response).getJSONArray("errors");
            String    errorsString = "";
            for (int i = 0; i < errors.length(); ++i)
            {
                if (i != 0) errorsString += "\n";
                errorsString += errors.get(i).toString();
            }

            throw new ErroConexaoException(-statusCode, errorsString);
        }
        else super.checkStatus(statusCode, response);
    }
}
