/*
 * Builds the POST request that asks the server to delete the account. A 400 reply has its "errors"
 * array joined into one newline-separated message and thrown as ErroConexaoException with code
 * -400. Every other status goes on to the BaseRequest check.
 */
package app.network;

import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountDeletionRequest extends BaseRequest {

    public AccountDeletionRequest(ExcluirContaActivity listener, String url) {
        super(listener, url);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/solicitar_exclusao.json";
    }

    @Override
    public final void checkStatus(int statusCode, String body) throws Exception {
        if (statusCode == 400) {
            JSONObject json = new JSONObject(body);

            StringBuilder categoryBuilder = new StringBuilder();

            if (!json.isNull("errors")) {
                JSONArray errors = json.getJSONArray("errors");
                for (int i = 0; i < errors.length(); i++) {
                    if (!errors.isNull(i)) {
                        categoryBuilder.append(errors.getString(i));
                        // The separator is skipped after the last index, but a null final entry
                        // can still leave a trailing newline: ["a", null] gives "a\n".
                        if(i < errors.length()-1)
                            categoryBuilder.append('\n');
                    }
                }
            }

            throw new ErroConexaoException(-400, categoryBuilder.toString());
        }

        super.checkStatus(statusCode, body);
    }
}
