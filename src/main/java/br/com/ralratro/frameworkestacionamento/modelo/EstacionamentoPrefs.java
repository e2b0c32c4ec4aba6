/*
 * Persists the framework's configuration in one private SharedPreferences file. Simple values go
 * in as strings or ints, and each provider's garage is flattened to a JSON object string that is
 * rebuilt on read. Every setter opens an editor and calls apply, so later getters see the new
 * value at once while the disk write happens in the background. Readers never throw: a missing or
 * unparseable entry comes back as null for a garage, 0 for the active provider and an empty list
 * for payment methods.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The framework's stored state, in the "MBFrameworkEstacionamento" prefs file that
 * MBFrameworkEstacionamento also reads directly ("placa", "id_usuario"): the garage of each
 * provider (as JSON), the client code, the active provider and the allowed payment methods.
 */
public final class EstacionamentoPrefs {

    /**
     * The file and key names below are the stored format: changing any of them leaves values
     * already saved under the old name unread.
     */
    private static final String ARQUIVO = "MBFrameworkEstacionamento";
    private static final String PLACA = "placa";
    private static final String CODIGO_CLIENTE = "id_usuario";
    private static final String ESTACIONAMENTO_ATIVADO = "estacionamento_ativado";
    private static final String GARAGEM_WPS = "garagem_wps";
    private static final String GARAGEM_NEPOS = "garagem_nepos";
    private static final String GARAGEM_LINKC = "garagem_linkc";
    private static final String MEIOS_PAGAMENTO = "meios_pagamento";

    /**
     * Only static members, so the class is never instantiated.
     */
    private EstacionamentoPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app. getSharedPreferences returns the same cached
        // instance for a given name, so every method here shares one in-memory copy.
        return context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
    }

    public static void setPlaca(Context context, String placa) {
        prefs(context).edit().putString(PLACA, placa).apply();
    }

    public static void setCodigoCliente(Context context, String codigoCliente) {
        prefs(context).edit().putString(CODIGO_CLIENTE, codigoCliente).apply();
    }

    public static void setEstacionamentoAtivado(Context context, int estacionamento) {
        prefs(context).edit().putInt(ESTACIONAMENTO_ATIVADO, estacionamento).apply();
    }

    /** 0 when no provider was started yet. */
    public static int getEstacionamentoAtivado(Context context) {
        return prefs(context).getInt(ESTACIONAMENTO_ATIVADO, 0);
    }

    public static void setMBGaragemWPS(Context context, MBGaragemWPS garagem) {
        // Stays null if building fails. putString with null removes the key, so a later get
        // returns null rather than stale data.
        String json = null;
        try {
            // garagem must be non-null because it is dereferenced. A getter that returns null
            // makes put drop that key, and the reader's optString(..., null) then gives null back,
            // so null fields round-trip as null.
            json = new JSONObject()
                    .put("garagemId", garagem.getGaragemId())
                    .put("nome", garagem.getNome())
                    .put("urlGateway", garagem.getUrlGateway())
                    .put("senhaGateway", garagem.getSenhaGateway())
                    .put("trackingId", garagem.getTrackingId())
                    .toString();
        } catch (JSONException e) {
            // only non-finite numbers fail, and none are written
        }
        prefs(context).edit().putString(GARAGEM_WPS, json).apply();
    }

    public static MBGaragemWPS getMBGaragemWPS(Context context) {
        JSONObject json = ler(context, GARAGEM_WPS);
        if (json == null) {
            return null;
        }
        // garagemId reads as 0 when the key is absent.
        return new MBGaragemWPS(json.optInt("garagemId"), json.optString("nome", null),
                json.optString("urlGateway", null), json.optString("senhaGateway", null),
                json.optString("trackingId", null));
    }

    public static void setMBGaragemNepos(Context context, MBGaragemNepos garagem) {
        String json = null;
        try {
            json = new JSONObject()
                    .put("idEstacionamento", garagem.getIdEstacionamento())
                    .put("urlGateway", garagem.getUrlGateway())
                    .put("trackingId", garagem.getTrackingId())
                    .put("limiteDiasComprovantes", garagem.getLimiteDiasComprovantes())
                    .toString();
        } catch (JSONException e) {
            // only non-finite numbers fail, and none are written
        }
        prefs(context).edit().putString(GARAGEM_NEPOS, json).apply();
    }

    public static MBGaragemNepos getMBGaragemNepos(Context context) {
        JSONObject json = ler(context, GARAGEM_NEPOS);
        if (json == null) {
            return null;
        }
        // limiteDiasComprovantes reads as 0 when the key is absent.
        return new MBGaragemNepos(json.optString("idEstacionamento", null),
                json.optString("urlGateway", null), json.optString("trackingId", null),
                json.optInt("limiteDiasComprovantes"));
    }

    public static void setMBGaragemLinkc(Context context, GaragemLinkc garagem) {
        String json = null;
        try {
            json = new JSONObject()
                    .put("idGaragem", garagem.idGaragem)
                    .put("urlGateway", garagem.urlGateway)
                    .put("usuarioGateway", garagem.usuarioGateway)
                    .put("senhaGateway", garagem.senhaGateway)
                    .put("trackingId", garagem.trackingId)
                    .toString();
        } catch (JSONException e) {
            // only non-finite numbers fail, and none are written
        }
        prefs(context).edit().putString(GARAGEM_LINKC, json).apply();
    }

    public static GaragemLinkc getMBGaragemLinkc(Context context) {
        JSONObject json = ler(context, GARAGEM_LINKC);
        if (json == null) {
            return null;
        }
        return new GaragemLinkc(json.optString("idGaragem", null), json.optString("urlGateway", null),
                json.optString("usuarioGateway", null), json.optString("senhaGateway", null),
                json.optString("trackingId", null));
    }

    /**
     * A null list is saved as an empty array "[]". Each element must be non-null because it is
     * dereferenced.
     */
    public static void setMeiosPagamento(Context context, ArrayList<MBMeioPagamento> meiosPagamento) {
        JSONArray json = new JSONArray();
        if (meiosPagamento != null) {
            for (MBMeioPagamento meio : meiosPagamento) {
                JSONObject item = new JSONObject();
                try {
                    item.put("nome", meio.getNome());
                    // The enum is stored by its constant name, so renaming a constant breaks
                    // reading back entries saved under the old name.
                    item.put("tipo", meio.getTipo() != null ? meio.getTipo().name() : null);
                } catch (JSONException e) {
                    // only non-finite numbers fail, and none are written
                }
                json.put(item);
            }
        }
        prefs(context).edit().putString(MEIOS_PAGAMENTO, json.toString()).apply();
    }

    public static ArrayList<MBMeioPagamento> getMeiosPagamento(Context context) {
        ArrayList<MBMeioPagamento> meios = new ArrayList<>();
        // When nothing has been saved yet, the result is an empty list, never null.
        String texto = prefs(context).getString(MEIOS_PAGAMENTO, null);
        if (texto == null) {
            return meios;
        }
        try {
            JSONArray json = new JSONArray(texto);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                String tipo = item.optString("tipo", null);
                // A stored name that matches no constant makes valueOf throw
                // IllegalArgumentException, which is caught below. Entries added before the
                // failing one are kept. For example, with two stored items where the second has an
                // unknown tipo, the result holds only the first.
                meios.add(new MBMeioPagamento(item.optString("nome", null),
                        tipo != null ? MBMeioPagamento.MBTipoPagamento.valueOf(tipo) : null));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // an unreadable list counts as empty
        }
        return meios;
    }

    /**
     * Shared by the three garage getters. It returns null both when the key was never written and
     * when its text is not a JSON object, so a damaged entry reads the same as no garage
     * configured.
     */
    private static JSONObject ler(Context context, String chave) {
        String texto = prefs(context).getString(chave, null);
        if (texto == null) {
            return null;
        }
        try {
            return new JSONObject(texto);
        } catch (JSONException e) {
            return null;
        }
    }
}
