/*
 * Replacement backend, part of MallServer: the home screen (highlight cards) and the smart search
 * of the home toolbar. Not the real backend.
 *
 * Highlights come from data "destaques" (data/home.json): the featured items, each with its kind,
 * the id it has in its area's list and the object as home shows it; when the area's list
 * (data "eventos", "filmes", "promocoes", "noticias", "cupons") holds that id, its current object
 * is answered instead. The search reads the other areas' lists and the
 * featured objects those lists lack.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.Locale;

final class HomeRoutes {

    private HomeRoutes() {
    }

    /** Kind of a highlight -> the data list of its area. */
    static String listOf(String tipo) {
        switch (tipo) {
            case "evento": return "eventos";
            case "filme": return "filmes";
            case "promo": return "promocoes";
            case "noticia": return "noticias";
            case "cupom": return "cupons";
            default: return null;
        }
    }

    static void register(MallServer s) {
        // home cards: [{"evento":{..}}, {"filme":{..}}, {"promo":{..}}, {"noticia":{..}}, {"cupom":{..}}]
        s.route("GET", "/destaques\\.json", req -> {
            JSONArray answer = new JSONArray();
            JSONArray featured = s.list("destaques");
            for (int i = 0; i < featured.length(); i++) {
                JSONObject entry = featured.getJSONObject(i);
                String tipo = entry.optString("tipo");
                String list = listOf(tipo);
                if (list == null) continue;
                JSONObject item = s.data.has(list) ? item(s.data.getJSONArray(list), entry.optString("id")) : null;
                if (item == null) item = entry.optJSONObject("objeto");
                if (item == null || !entry.optBoolean("ativo", true)) continue;
                answer.put(new JSONObject().put(tipo, item));
            }
            return MallServer.json(200, answer);
        });

        // smart search: [{"grupo": key, "resultados": [{"titulo","subtitulo","id","objeto"?}]}]
        s.route("GET", "/busca\\.json", req -> {
            String termo = normalize(req.param("termo"));
            JSONArray answer = new JSONArray();
            if (termo.isEmpty()) return MallServer.errors(400, "termo obrigatório");

            JSONArray lojas = new JSONArray();
            JSONArray alimentacao = new JSONArray();
            for (JSONObject loja : items(s, "lojas")) {
                if (!loja.optBoolean("ativa", loja.optBoolean("ativo", true))) continue;
                if (!matches(termo, loja, "nome", "descricao", "segmento", "luc")) continue;
                JSONObject objeto = new JSONObject(loja.toString());
                // the app reads the store's floors (pisos[{piso:{..}}]) from every store result
                if (!objeto.has("pisos")) objeto.put("pisos", new JSONArray());
                JSONObject result = result(loja.opt("id"), loja.optString("nome"),
                        firstNonEmpty(loja.optString("segmento"), firstNonEmpty(loja.optString("luc"), loja.optString("area"))), objeto);
                (loja.optBoolean("alimentacao") ? alimentacao : lojas).put(result);
            }
            group(answer, "lojas", lojas);
            group(answer, "alimentacao", alimentacao);

            JSONArray eventos = new JSONArray();
            for (JSONObject evento : content(s, "evento")) {
                if (matches(termo, evento, "titulo", "descricao")) {
                    eventos.put(result(evento.opt("id"), evento.optString("titulo"), period(evento), evento));
                }
            }
            group(answer, "eventos", eventos);

            JSONArray filmes = new JSONArray();
            for (JSONObject filme : content(s, "filme")) {
                if (matches(termo, filme, "nome", "nome_original", "sinopse", "genero")) {
                    filmes.put(result(filme.opt("id"), filme.optString("nome"), filme.optString("genero"), filme));
                }
            }
            group(answer, "filmes", filmes);

            JSONArray espetaculos = new JSONArray();
            for (JSONObject espetaculo : items(s, "espetaculos")) {
                if (matches(termo, espetaculo, "nome", "sinopse", "genero")) {
                    espetaculos.put(result(espetaculo.opt("id"), espetaculo.optString("nome"), espetaculo.optString("genero"), espetaculo));
                }
            }
            group(answer, "espetaculos", espetaculos);

            JSONArray ofertas = new JSONArray();
            for (JSONObject oferta : items(s, "ofertas")) {
                if (matches(termo, oferta, "nome", "nome_produto", "descricao")) {
                    ofertas.put(result(oferta.opt("id"), oferta.optString("nome"), storeName(oferta), oferta));
                }
            }
            group(answer, "ofertas", ofertas);

            JSONArray promos = new JSONArray();
            for (JSONObject promo : content(s, "promo")) {
                if (matches(termo, promo, "nome", "detalhes")) {
                    promos.put(result(promo.opt("id"), promo.optString("nome"), firstNonEmpty(storeName(promo), promo.optString("validade")), promo));
                }
            }
            group(answer, "promos", promos);

            JSONArray cupons = new JSONArray();
            for (JSONObject cupom : content(s, "cupom")) {
                if (cupom.optBoolean("esgotado")) continue;
                if (matches(termo, cupom, "nome", "titulo", "observacao")) {
                    cupons.put(result(cupom.opt("id"), firstNonEmpty(cupom.optString("titulo"), cupom.optString("nome")), storeName(cupom), cupom));
                }
            }
            group(answer, "cupom", cupons);

            // services have no object: the app opens the services list for them
            JSONArray servicos = new JSONArray();
            for (JSONObject servico : items(s, "servicos")) {
                if (matches(termo, servico, "titulo", "nome", "descricao")) {
                    servicos.put(result(servico.opt("id"), firstNonEmpty(servico.optString("titulo"), servico.optString("nome")),
                            firstNonEmpty(servico.optString("localizacao"), servico.optString("descricao")), null));
                }
            }
            group(answer, "servicos", servicos);

            return MallServer.json(200, answer);
        });
    }

    /** The objects of a data list; an element wrapped in its kind ({"loja":{..}}) is unwrapped. */
    static java.util.List<JSONObject> items(MallServer s, String key) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        if (!s.data.has(key) || !(s.data.get(key) instanceof JSONArray)) return out;
        JSONArray list = s.data.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            if (o.length() == 1) {
                String only = o.keys().next();
                if (o.optJSONObject(only) != null && !only.equals("id")) o = o.getJSONObject(only);
            }
            out.add(o);
        }
        return out;
    }

    /** The list of a highlight kind's area, plus the featured objects of that kind it lacks. */
    static java.util.List<JSONObject> content(MallServer s, String tipo) throws Exception {
        java.util.List<JSONObject> out = items(s, listOf(tipo));
        JSONArray featured = s.list("destaques");
        for (int i = 0; i < featured.length(); i++) {
            JSONObject entry = featured.getJSONObject(i);
            JSONObject objeto = entry.optJSONObject("objeto");
            if (!tipo.equals(entry.optString("tipo")) || objeto == null) continue;
            boolean listed = false;
            for (JSONObject o : out) listed |= entry.optString("id").equals(o.optString("id"));
            if (!listed) out.add(objeto);
        }
        return out;
    }

    static JSONObject item(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            if (o.length() == 1) {
                String only = o.keys().next();
                if (o.optJSONObject(only) != null) o = o.getJSONObject(only);
            }
            if (id.equals(o.optString("id"))) return o;
        }
        return null;
    }

    static void group(JSONArray answer, String grupo, JSONArray results) throws Exception {
        if (results.length() > 0) answer.put(new JSONObject().put("grupo", grupo).put("resultados", results));
    }

    static JSONObject result(Object id, String titulo, String subtitulo, JSONObject objeto) throws Exception {
        JSONObject r = new JSONObject().put("titulo", titulo).put("subtitulo", subtitulo == null ? "" : subtitulo)
                .put("id", String.valueOf(id));
        if (objeto != null) r.put("objeto", objeto);
        return r;
    }

    static boolean matches(String termo, JSONObject o, String... fields) {
        for (String f : fields) {
            if (!o.isNull(f) && normalize(o.optString(f)).contains(termo)) return true;
        }
        return false;
    }

    /** Lower case without accents and surrounding blanks, so "Café" matches "cafe". */
    static String normalize(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT);
    }

    static String storeName(JSONObject o) {
        JSONObject loja = o.optJSONObject("loja");
        return loja == null ? "" : loja.optString("nome");
    }

    static String period(JSONObject evento) {
        String inicio = day(evento.optString("data_inicio"));
        String fim = day(evento.optString("data_fim"));
        if (inicio.isEmpty()) return fim;
        if (fim.isEmpty() || fim.equals(inicio)) return inicio;
        return inicio + " a " + fim;
    }

    /** yyyy-MM-dd... -> dd/MM/yyyy; anything else as is. */
    static String day(String value) {
        if (value != null && value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return value.substring(8, 10) + "/" + value.substring(5, 7) + "/" + value.substring(0, 4);
        }
        return value == null ? "" : value;
    }

    static String firstNonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : (b == null ? "" : b);
    }
}
