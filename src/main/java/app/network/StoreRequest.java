/*
 * Serves two unrelated calls, chosen by which constructor is used: store details (mode 0) and a
 * guest loyalty request that sends the session cookie (mode 1). Each overridden method switches on
 * the final mode field, so path, method, headers, parsing and status handling always match the
 * constructor used. Mode 0 returns a Loja with its floors and location. Mode 1 returns a Cliente
 * or raises an error.
 */
package app.network;

import app.model.Cliente;
import app.model.Floor;
import app.model.Loja;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;
import java.util.Map;

import lombok.Lombok;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreRequest extends BaseRequest {
    // 0: store details request, 1: guest request sending the session cookie
    public final int mode;
    /**
     * Holds a Loja in mode 0 and a session cookie string in mode 1. The methods cast it according
     * to mode, so this pairing must hold.
     */
    public Object argument;

    public StoreRequest(ConnectionListener connectionListener, Loja store, String url) {
        super(connectionListener, url);
        this.mode = 0;
        this.argument = store;
    }

    @Override
    public String getPath() {
        switch (mode) {
            case 0:
                // Uses only the id of the Loja passed in. parseResponse builds a fresh Loja from
                // the reply.
                return "/lojas/" + ((Loja)argument).id + ".json";
            default:
                return "/fidelidade/convidado.json";
        }
    }

    /**
     * Mode 1 calls the base constructor without a URL.
     */
    public StoreRequest(ConnectionListener connectionListener, String session) {
        super(connectionListener);
        this.mode = 1;
        this.argument = session;
    }

    @Override
    public String getMethod() {
        switch (mode) {
            case 0:
                return "GET";
            default:
                return "POST";
        }
    }

    @Override
    public HttpEntity getEntity() {
        // Neither mode sends a body, so the mode 1 POST carries only the Cookie header.
        return null;
    }

    @Override
    public Object parseResponse(final String responseBody) {
        try {
            switch(mode) {
                case 0:
                    JSONObject jsonStore = new JSONObject(responseBody).getJSONObject("loja");
                    Loja store = new Loja(jsonStore);
                    ArrayList<Floor> pisos = new ArrayList<>();

                    JSONArray jsonShops = jsonStore.getJSONArray("pisos");
                    // Location is taken from the first floor that has either a geolocalizacao or a
                    // url. Later floors are still added to pisos but are no longer checked. For
                    // example, floors A (neither), B (geolocalizacao only) and C (url) take the
                    // coordinates and idPiso from B, and C's url is never used.
                    boolean geoLoc = false;

                    for (int i=0; i<jsonShops.length(); i++) {
                        JSONObject jsonShop = jsonShops.getJSONObject(i);
                        jsonShop = jsonShop.getJSONObject("piso");
                        pisos.add(new Floor(jsonShop));
                        if (!geoLoc) {
                            if(!jsonShop.isNull("geolocalizacao")) {
                                JSONObject geolocalizacao = jsonShop.getJSONObject("geolocalizacao");
                                // Coordinates are read as doubles and narrowed to float. A null
                                // latitude or longitude leaves that field as Loja's constructor
                                // set it.
                                if (!geolocalizacao.isNull("latitude"))
                                    store.latitude = (float) geolocalizacao.getDouble("latitude");
                                if (!geolocalizacao.isNull("longitude"))
                                    store.longitude = (float) geolocalizacao.getDouble("longitude");
                                store.idPiso = jsonShop.getInt("id");
                                geoLoc = true;
                            }
                            if(!jsonShop.isNull("url")) {
                                store.urlPiso = jsonShop.getString("url");
                                geoLoc = true;
                            }
                        }
                    }
                    store.pisos = pisos;

                    return store;
                default:
                    // A missing or null cliente becomes -1001 with an empty message.
                    if(new JSONObject(responseBody).isNull("cliente"))
                    {
                        throw new ErroConexaoException(-1001, "");
                    }
                    JSONObject jsonObjectCliente = new JSONObject(responseBody).getJSONObject("cliente");
                    return new Cliente(jsonObjectCliente);
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    @Override
    public Map getHeaders() {
        switch (mode) {
            case 0:
                return super.getHeaders();
            default:
                Map headers = super.getHeaders();
                // Adds the session to the map returned by the base headers, so the cookie is sent
                // only in mode 1.
                headers.put("Cookie", (String)argument);
                return headers;
        }
    }

    @Override
    public void checkStatus(int statusCode, String responseBody) {
        try {
            switch (mode) {
                case 0:
                    super.checkStatus(statusCode, responseBody);
                    break;
                case 1:
                    // On 208 the body is parsed only as a check. A missing cliente raises -1001,
                    // and the Cliente built here is discarded.
                    if(statusCode == 208) {
                        parseResponse(responseBody);
                    }
                    else if (statusCode == 400) {
                        JSONObject jsonErrors;
                        String erros = "";
                        try {
                            jsonErrors = new JSONObject(responseBody);

                            if (!jsonErrors.isNull("errors")) {
                                JSONArray jErrosArray = jsonErrors.getJSONArray("errors");

                                for (int i = 0; i < jErrosArray.length(); i++) {
                                    if (!erros.equalsIgnoreCase("")) {
                                        erros += "\n";
                                    }

                                    erros += jErrosArray.getString(i);
                                }
                            }

                            // For example, {"errors":["a","b"]} gives -400 with "a\nb". A body
                            // that is not JSON is logged and gives -400 with the messages gathered
                            // so far, which may be none.
                            throw new ErroConexaoException(-400, erros);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new ErroConexaoException(-400, erros);
                        }
                    } else {
                        super.checkStatus(statusCode, responseBody);
                    }
                    break;
            }
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }
}
