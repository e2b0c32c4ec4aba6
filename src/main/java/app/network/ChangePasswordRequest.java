/*
 * Sends a form-encoded POST that changes the account password, and turns the server's per-field
 * validation errors into one readable message. The caller creates the request and then assigns the
 * three password fields, which getEntity reads when the body is built. A successful reply carries
 * nothing that is used, so parseResponse yields null. checkStatus handles status 422 itself and
 * passes every other status to the base class, and caching is turned off for this request.
 */
package app.network;

import android.content.Context;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.List;

import lombok.Lombok;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordRequest extends BaseRequest {
    /**
     * Held only so checkStatus can load the localized template for each validation message.
     */
    public Context context;

    /**
     * The constructor leaves the three password fields unset, so they must be assigned before the
     * body is built.
     */
    public String currentPassword;
    public String newPassword;
    public String newPasswordConfirmation;

    public ChangePasswordRequest(Context context, ConnectionListener connectionListener, String url) {
        super(connectionListener, url);

        this.context = context;
    }

    /**
     * @return the path
     */
    @Override
    public String getPath() {
        return "/conta/alterar_senha.json";
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public HttpEntity getEntity() throws Exception {
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // The current password goes in "senha", and the new one goes in password and
        // password_confirmation. The 422 parsing reads errors back under these same three keys.
        nameValuePairs.add(new BasicNameValuePair("senha", currentPassword));
        nameValuePairs.add(new BasicNameValuePair("password", newPassword));
        nameValuePairs.add(new BasicNameValuePair("password_confirmation", newPasswordConfirmation));

        return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
    }

    @Override
    public Object parseResponse(final String responseBody) {
        return null;
    }

    @Override
    public void checkStatus(int statusCode, String responseBody) {
        try {
            // On 422 the body maps each field name to an array of messages. Every message is
            // wrapped in that field's string resource, and the results are joined with newlines in
            // the order current, new, confirmation. For example, {"senha":["x"],"password":["y"]}
            // gives two lines. A field that is absent or null is skipped.
            if(statusCode == 422) {
                String erros = "";

                try {
                    JSONObject jsonErros = new JSONObject(responseBody);

                    if (!jsonErros.isNull("senha")) {
                        JSONArray jsonErro = jsonErros.getJSONArray("senha");

                        for (int i = 0; i < jsonErro.length(); i++) {
                            if (!erros.equalsIgnoreCase("")) {
                                erros += "\n";
                            }
                            erros += context.getString(R.string.erro_senha_atual, jsonErro.getString(i));
                        }
                    }

                    if (!jsonErros.isNull("password")) {
                            JSONArray jsonErro = jsonErros.getJSONArray("password");

                        for (int i = 0; i < jsonErro.length(); i++) {
                            if (!erros.equalsIgnoreCase("")) {
                                erros += "\n";
                            }
                            erros += context.getString(R.string.erro_nova_senha, jsonErro.getString(i));
                        }
                    }

                    if (!jsonErros.isNull("password_confirmation")) {
                        JSONArray jsonErro = jsonErros.getJSONArray("password_confirmation");

                        for (int i = 0; i < jsonErro.length(); i++) {
                            if (!erros.equalsIgnoreCase("")) {
                                erros += "\n";
                            }
                            erros += context.getString(R.string.erro_confirmacao_senha, jsonErro.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged. The exception below is still
                    // thrown, carrying the messages gathered so far, which may be none.
                    e.printStackTrace();
                }
                throw new ErroConexaoException(-422, erros);
            }
            else
            {
                super.checkStatus(statusCode, responseBody);
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows the caught throwable unchanged, including the
            // ErroConexaoException raised above, without checkStatus having to declare it.
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public boolean useCache() {
        return false;
    }
}
