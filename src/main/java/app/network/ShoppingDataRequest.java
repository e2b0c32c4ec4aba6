/*
 * Serves three kinds of request, chosen by the mode passed to the constructor. MODE_FIDELIDADE
 * posts to the fidelidade path and reads a Cliente. MODE_MAPAS gets a list of floors with their
 * "lojas" and "pontos_de_interesse". Any other mode, MODE_SHOPPING_INFO included, gets a list of
 * Shopping objects. useCache, parseResponse, checkStatus, getPath and getMethod each branch on the
 * same mode field, so a new mode needs handling in each of them.
 */
package app.network;

import app.util.ResourceHelper;

import app.model.Cliente;
import app.model.Floor;
import app.model.Loja;
import app.model.PointOfInterest;
import app.model.Shopping;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ShoppingDataRequest extends BaseRequest {

    /**
     * Package-private, so only code in app.network can name them. A value outside 0 to 2 is
     * handled like MODE_SHOPPING_INFO by getPath, getMethod and parseResponse, but like MODE_MAPAS
     * by useCache and checkStatus.
     */
    final static int MODE_SHOPPING_INFO = 2;
    final static int MODE_FIDELIDADE = 0;
    final static int MODE_MAPAS = 1;

    public final int mode;

    public ShoppingDataRequest(ConnectionListener connectionListener, String path, int mode) {
        super(connectionListener, path);
        this.mode = mode;
    }

    @Override
    public final boolean useCache() {
        // Mode 2 always caches. Mode 0 never does, since it fails both tests. Mode 1, or any other
        // value, caches only when this object is not an AuthenticatedRequest.
        return mode == MODE_SHOPPING_INFO || (!((Object) this instanceof AuthenticatedRequest) && mode != MODE_FIDELIDADE);
    }

    @Override
    public final HttpEntity getEntity() {
        // No mode builds a body here, including the POST of MODE_FIDELIDADE.
        return null;
    }

    @Override
    public final Object parseResponse(String response) {
        JSONObject clienteJSONObject;
        JSONObject jsonObject;

        try {
            switch (this.mode) {

                case MODE_FIDELIDADE:
                    // A reply whose "cliente" is missing or null throws ErroConexaoException with
                    // code -1001, which the outer catch rethrows unchanged.
                    if (new JSONObject(response).isNull("cliente")) {
                        throw new ErroConexaoException(-1001);
                    }
                    clienteJSONObject = new JSONObject(response).getJSONObject("cliente");
                    Cliente localCliente = new Cliente(clienteJSONObject);
                    return localCliente;

                case MODE_MAPAS:
                    // The reply must be a top-level JSON array of floor objects. Each becomes a
                    // Floor whose point and store lists are filled below, and floors keep the
                    // array's order.
                    JSONArray listJsonArray = new JSONArray(response);
                    ArrayList<Floor> pisos = new ArrayList<Floor>();
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        JSONObject jsonFloor = listJsonArray.getJSONObject(i);
                        Floor floor = new Floor(jsonFloor);

                        JSONObject jsonPoisition;
                        ArrayList<PointOfInterest> pointOfInterests = new ArrayList<PointOfInterest>();

                        if (!jsonFloor.isNull("pontos_de_interesse")) {
                            JSONArray jsonArrayPontosDeInteresse = jsonFloor.getJSONArray("pontos_de_interesse");
                            for (int j = 0; j < jsonArrayPontosDeInteresse.length(); j++) {
                                PointOfInterest pointOfInterest = new PointOfInterest();
                                JSONObject jsonObjectPontoDeInteresse = jsonArrayPontosDeInteresse.getJSONObject(j);

                                // A point with no "tipo" keeps the tipo and tipoNome its
                                // constructor gave it, which also decides the "categoria" fallback
                                // below.
                                if (!jsonObjectPontoDeInteresse.isNull("tipo")) {
                                    String apiTipoPontoInteresse = jsonObjectPontoDeInteresse.getString("tipo");
                                    if (apiTipoPontoInteresse != null) {
                                        // Resolve o tipo pelo nome; 0 quando nenhum tipo conhecido corresponde
                                        int[] tipos = ResourceHelper.types();
                                        // The match ignores case: both the reply's "tipo" and each
                                        // ResourceHelper.name are lowercased, and the first of
                                        // ResourceHelper.types() that matches wins. For example,
                                        // "ABC" matches a type named "Abc". With no match, tipo is
                                        // 0 while tipoNome still keeps the lowercased text.
                                        String tipoNome = pointOfInterest.tipoNome = apiTipoPontoInteresse.toLowerCase();
                                        int tipoEncontrado = 0;
                                        for (int t = 0; t < tipos.length; t++) {
                                            if (tipoNome.equals(ResourceHelper.name(tipos[t]).toLowerCase())) {
                                                tipoEncontrado = tipos[t];
                                                break;
                                            }
                                        }
                                        pointOfInterest.tipo = tipoEncontrado;
                                    } else {
                                        pointOfInterest.tipo = 0;
                                    }
                                }

                                if (!jsonObjectPontoDeInteresse.isNull("id")) jsonObjectPontoDeInteresse.getInt("id");
                                if (!jsonObjectPontoDeInteresse.isNull("geolocalizacao")) {
                                    jsonPoisition = jsonObjectPontoDeInteresse.getJSONObject("geolocalizacao");

                                    if (!jsonPoisition.isNull("latitude")) {
                                        // Narrowing to float keeps about seven significant digits,
                                        // so a coordinate near -46 is held only to roughly five
                                        // decimal places. Store coordinates below are narrowed the
                                        // same way.
                                        pointOfInterest.latitude = (float) jsonPoisition.getDouble("latitude");
                                    }

                                    if (!jsonPoisition.isNull("longitude")) {
                                        pointOfInterest.longitude = (float) jsonPoisition.getDouble("longitude");
                                    }
                                }

                                // the map filter of the point: its "categoria", else its kind's name
                                pointOfInterest.categoria = jsonObjectPontoDeInteresse.optString("categoria", pointOfInterest.tipoNome == null ? "" : pointOfInterest.tipoNome);
                                pointOfInterests.add(pointOfInterest);
                            }
                        }
                        floor.pontosDeInteresse = pointOfInterests;
                        JSONObject jsonPoisition1;
                        // Unlike "pontos_de_interesse", "lojas" is required: a floor without it,
                        // or with it null, throws and fails the whole reply.
                        JSONArray jsonArrayLojas = jsonFloor.getJSONArray("lojas");
                        ArrayList<Loja> lojas = new ArrayList<Loja>();

                        for (int k = 0; k < jsonArrayLojas.length(); k++) {
                            JSONObject jsonMap = jsonArrayLojas.getJSONObject(k);
                            Loja localizacaoLojas = new Loja();
                            // "nome", "id", "alimentacao" and "area" must each be present, or the
                            // whole map parse fails. "geolocalizacao" and "luc" are optional.
                            localizacaoLojas.nome = jsonMap.getString("nome");
                            localizacaoLojas.id = jsonMap.getInt("id");
                            localizacaoLojas.alimentacao = jsonMap.getBoolean("alimentacao");
                            localizacaoLojas.area = jsonMap.getString("area");

                            if (!jsonMap.isNull("geolocalizacao")) {
                                jsonPoisition1 = jsonMap.getJSONObject("geolocalizacao");

                                if (!jsonPoisition1.isNull("latitude")) localizacaoLojas.latitude = (float) jsonPoisition1.getDouble("latitude");

                                if (!jsonPoisition1.isNull("longitude")) localizacaoLojas.longitude = (float) jsonPoisition1.getDouble("longitude");
                            }

                            // A missing or null "luc" becomes "", so luc is never null on the
                            // stores built here.
                            if (!jsonMap.isNull("luc")) {
                                localizacaoLojas.luc = jsonMap.getString("luc");
                            } else {
                                localizacaoLojas.luc = "";
                            }

                            lojas.add(localizacaoLojas);
                        }

                        floor.lojas = lojas;
                        pisos.add(floor);
                    }

                    return pisos;

                default:
                    // Every mode other than 0 and 1 lands here, so the reply must be a JSON array
                    // of objects, each turned into a Shopping in array order.
                    JSONArray arrayJSONObject = new JSONArray(response);
                    ArrayList<Shopping> localArrayList = new ArrayList<Shopping>();

                    for (int i = 0; i < arrayJSONObject.length(); i++) {
                        jsonObject = arrayJSONObject.getJSONObject(i);
                        Shopping shopping = new Shopping(jsonObject);
                        localArrayList.add(shopping);
                    }
                    return localArrayList;
            }

        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws Exception {
        // Only MODE_SHOPPING_INFO reads a 400 body; other modes and other codes go straight to
        // super.checkStatus. For a 400, every path throws: "errors": ["a","b"] gives the message
        // "a\nb" with code -400, and a missing "errors" key gives an empty message.
        if (mode == MODE_SHOPPING_INFO && statusCode == HttpStatus.SC_BAD_REQUEST) {

            String error = "";
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {
                jsonObject = new JSONObject(response);

                if (!jsonObject.isNull("errors")) {
                    jsonArray = jsonObject.getJSONArray("errors");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!error.isEmpty())
                            error += "\n";
                        error += jsonArray.getString(i);
                    }
                }
                throw new ErroConexaoException(-HttpStatus.SC_BAD_REQUEST, error);

            } catch (Throwable throwable) {
                throw rethrow(throwable);
            }
        }
        super.checkStatus(statusCode, response);
    }

    @Override
    public final String getPath() {
        // Modes 0 and 1 have their own paths; every other value, MODE_SHOPPING_INFO included,
        // falls to the default path.
        switch (mode) {
            case MODE_FIDELIDADE:
                return "/fidelidade/aceitar.json";

            case MODE_MAPAS:
                return "/pisos/google_maps.json";

            default:
                return "/api/v1/conf/shopping/";
        }
    }

    @Override
    public final String getMethod() {
        switch (mode) {
            case MODE_FIDELIDADE:
                return "POST";
            default:
                return "GET";
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is erased at runtime and T is inferred as RuntimeException at each call, so
        // checked exceptions pass through without a throws clause.
        throw (T) throwable;
    }
}
