/*
 * Posts ntkJson and token as UTF-8 form fields to /conta/ntk.json and returns the Cliente built
 * from the response's "cliente" object. Callers set both fields before start(). checkStatus
 * handles 401 and 409 before HttpTask's defaults.
 */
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
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenLoginRequest extends BaseRequest
{
    public String ntkJson;
    public String token;

    public TokenLoginRequest(ConnectionListener listener, String cookie) {super(listener, cookie);}

    @Override
    public final String getMethod() {return "POST";}

    @Override
    public final String getPath() {return "/conta/ntk.json";}

    @Override
    public final HttpEntity getEntity()
    {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ntk_json", this.ntkJson));
        nameValuePairs.add(new BasicNameValuePair("token",    this.token));

        // On failure, null is returned and no body is sent.
        try {return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);}
        catch (UnsupportedEncodingException e) {e.printStackTrace();}
        return null;
    }

    @Override
    public final boolean useCache() {return false;}

    @Override
    public final Object parseResponse(String rawResponse) throws Exception
    {
        JSONObject jsonResponse;
        Cliente    cliente;

        // A missing or null "cliente" raises -1001.
        if (new JSONObject(rawResponse).isNull("cliente")) throw new ErroConexaoException(-1001);

        jsonResponse = new JSONObject(rawResponse).getJSONObject("cliente");
        cliente      = new Cliente(jsonResponse);

        return cliente;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws Exception
    {
        if (statusCode == 401) {throw new ErroConexaoException(-401);}

        // The 409 body must hold an "errors" array, and each entry goes on its own line: ["a","b"]
        // gives "a\nb" under -409. If that array is missing, the JSONException reaches
        // doInBackground as -1001.
        if (statusCode == 409)
        {
            JSONArray errors = null;
            String    errorsString = "";

            errors = new JSONObject(response).getJSONArray("errors");
            for (int i = 0; i < errors.length(); ++i)
            {
                if (i != 0) errorsString += "\n";
                errorsString += errors.get(i).toString();
            }

            throw new ErroConexaoException(-409, errorsString);
        }
        else super.checkStatus(statusCode, response);
    }

}
