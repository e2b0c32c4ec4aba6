/*
 * Lists receipts with a GET to "/fidelidade/recibos.json", building one Note from each array
 * element's "recibo" object. checkStatus turns HTTP 400 into ErroConexaoException(-400), with the
 * server's "errors" joined by newlines, and passes other statuses to the base check. A receipt
 * that fails to parse stops the whole list. useCache returns false.
 */
package app.network;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model.Note;

public final class ReceiptListRequest
extends BaseRequest {
    public ReceiptListRequest(ConnectionListener requestListener, String authToken) {
        super(requestListener, authToken);
    }

    @Override
    public final void checkStatus(int status, String body) throws Exception {
        if (status == 400) {
            String message = "";
            // For a 400, the body is parsed as a JSON object before the -400 error is built, so
            // the body must hold valid JSON.
            JSONObject object = new JSONObject(body);
            if (!object.isNull("errors")) {
                JSONArray errors = object.getJSONArray("errors");
                for (int i = 0; i < errors.length(); ++i) {
                    // Errors ["a","b"] give the message "a\nb". A missing or null "errors" gives
                    // an empty message.
                    if (!message.isEmpty()) {
                        message = message + "\n";
                    }
                    message = message + errors.getString(i);
                }
            }
            throw new ErroConexaoException(-400, message);
        }
        super.checkStatus(status, body);
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/fidelidade/recibos.json";
    }

    @Override
    public final Object parseResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        ArrayList<Note> arrayList = new ArrayList<Note>();
        for (int i = 0; i < array.length(); ++i) {
            // Each element must wrap its data in "recibo", or getJSONObject throws.
            JSONObject receiptJson = array.getJSONObject(i).getJSONObject("recibo");
            try {
                arrayList.add(new Note(receiptJson));
            }
            catch (ParseException parseException) {
                parseException.printStackTrace();
                throw parseException;
            }
        }
        return arrayList;
    }

    @Override
    public final boolean useCache() {
        return false;
    }
}
