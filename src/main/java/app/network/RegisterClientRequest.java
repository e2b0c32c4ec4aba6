/*
 * Sends a client's registration data as a UTF-8 form-encoded PUT to /conta/clientes.json and
 * returns the created Cliente. Callers fill the public fields before start(). getEntity packs them
 * into form pairs named as the server expects, parseResponse builds the Cliente from the "cliente"
 * object, and checkStatus turns a 422 validation body into one readable message using the
 * Context's string resources.
 */
package app.network;

import android.content.Context;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.util.StringUtils;
import app.model.Cliente;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterClientRequest extends BaseRequest
{
    public String   name;
    public String   cpf;
    public String   rg;
    public String   sex;
    public String   email;
    public String   addressType;
    public String   street;
    public String   number;
    public String   complement;
    public String   neighborhood;
    public String   city;
    public String   state;
    public String   zipCode;
    public String   areaCode;
    public String   phone;
    public String   birthDate;
    /**
     * Used only by checkStatus, for resource lookups and the package name.
     */
    public Context  context;

    public RegisterClientRequest(Context context, ConnectionListener listener, String cookie)
    {
        super(listener, cookie);
        this.context = context;
    }

    @Override
    public final String getMethod() {return "PUT";}

    @Override
    public final String getPath() {return "/conta/clientes.json";}

    @Override
    public final HttpEntity getEntity()
    {
        // Each field goes out under the server's parameter name; for example, name is sent as nome
        // and zipCode as cep.
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("nome",              this.name));
        nameValuePairs.add(new BasicNameValuePair("cpf",               this.cpf));
        nameValuePairs.add(new BasicNameValuePair("rg",                this.rg));
        nameValuePairs.add(new BasicNameValuePair("email",             this.email));
        nameValuePairs.add(new BasicNameValuePair("sexo",              this.sex));
        nameValuePairs.add(new BasicNameValuePair("tipo_logradouro",   this.addressType));
        nameValuePairs.add(new BasicNameValuePair("logradouro",        this.street));
        nameValuePairs.add(new BasicNameValuePair("numero",            this.number));
        nameValuePairs.add(new BasicNameValuePair("complemento",       this.complement));
        nameValuePairs.add(new BasicNameValuePair("bairro",            this.neighborhood));
        nameValuePairs.add(new BasicNameValuePair("cidade",            this.city));
        nameValuePairs.add(new BasicNameValuePair("estado",            this.state));
        nameValuePairs.add(new BasicNameValuePair("cep",               this.zipCode));
        nameValuePairs.add(new BasicNameValuePair("ddd",               this.areaCode));
        nameValuePairs.add(new BasicNameValuePair("telefone",          this.phone));
        nameValuePairs.add(new BasicNameValuePair("data_nascimento",   this.birthDate));

        // Returning null makes writeBody send no body.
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

        // A missing or null "cliente" raises -1001 with an empty message. A body that is not a
        // JSON object throws JSONException, which HttpTask also maps to -1001.
        if (new JSONObject(rawResponse).isNull("cliente")) throw new ErroConexaoException(-1001, "");
        jsonResponse = new JSONObject(rawResponse).getJSONObject("cliente");
        cliente      = new Cliente(jsonResponse);

        return cliente;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws Exception
    {
        // The 422 body maps field keys to arrays of messages, and each message becomes a line
        // "label: message". {"cpf":["is invalid"]} uses the string validacao_cpf if defined, else
        // StringUtils.fieldLabel("cpf").
        if (statusCode == HttpStatus.SC_UNPROCESSABLE_ENTITY)
        {
            String       error = "";

            try
            {
                JSONObject   json  = new JSONObject(response);
                Iterator<?>  it    = json.keys();
                String       key   = "";
                JSONArray    values;
                int          id     = 0;

                while(it.hasNext())
                {
                    key = (String) it.next();
                    // Null values add no lines.
                    if (!json.isNull(key))
                    {
                        values = json.getJSONArray(key);
                        for (int i = 0; i < values.length(); ++i)
                        {
                            // A newline goes before every line but the first.
                            if (!error.equalsIgnoreCase("")) error += "\n";

                            // Prefer a localized field label, else derive one from the key
                            id      = this.context.getResources().getIdentifier("validacao_" + key, "string", this.context.getPackageName());
                            error  += ((id > 0) ? this.context.getString(id) : StringUtils.fieldLabel(key.replace("_", " "))) + ": " + values.getString(i);
                        }
                    }
                }
            }
            catch (JSONException e) { e.printStackTrace();}

            // Thrown even if parsing stopped early, carrying the lines built so far, possibly
            // none.
            throw new ErroConexaoException(-422, error);
        }

        // Other codes fall back to HttpTask's mapping.
        if (statusCode == HttpStatus.SC_UNAUTHORIZED) throw new ErroConexaoException(-401);
        else super.checkStatus(statusCode, response);
    }

}
