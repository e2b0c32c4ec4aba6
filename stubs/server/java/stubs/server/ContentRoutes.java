/*
 * Replacement backend, part of MallServer: events, films, shows, news, promotions by key, the link
 * shortener and the early registration with the promotions partner. Not the real backend.
 *
 * Data (data/content.json): "eventos", "filmes", "espetaculos", "noticias" (the RSS feed's items),
 * "promocoes" (the mall's promotions: GET /promos.json and /promos/{id}.json are PromoRoutes'),
 * "links_curtos" (the links the shortener made: {"codigo","long_url"}) and "registros_antecipados" (early
 * registrations with the promotions partner: {"cliente_id","programa","termo_aceito_em"}).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(MallServer s) {
        s.route("GET", "/eventos\\.json", req -> list(s, "eventos", "evento"));
        s.route("GET", "/eventos/(\\d+)\\.json", req -> one(s, "eventos", "evento", "id", req.match.group(1), "Evento não encontrado"));
        s.route("GET", "/api/v1/eventos/chave/([^/]+)\\.json",
                req -> one(s, "eventos", "evento", "chave", req.match.group(1), "Evento não encontrado"));
        s.route("GET", "/filmes\\.json", req -> list(s, "filmes", "filme"));
        s.route("GET", "/api/v1/filmes/chave/([^/]+)\\.json",
                req -> one(s, "filmes", "filme", "chave", req.match.group(1), "Filme não encontrado"));
        s.route("GET", "/espetaculos\\.json", req -> list(s, "espetaculos", "espetaculo"));
        s.route("GET", "/api/v1/espetaculos/chave/([^/]+)\\.json",
                req -> one(s, "espetaculos", "espetaculo", "chave", req.match.group(1), "Espetáculo não encontrado"));
        s.route("GET", "/api/v1/promos/chave/([^/]+)\\.json",
                req -> one(s, "promocoes", "promo", "chave", req.match.group(1), "Promoção não encontrada"));
        s.route("GET", "/noticias\\.xml", req -> new MallServer.Res(200, rss(s)).type("application/rss+xml; charset=utf-8"));

        // the link shortener: a known long url keeps its code
        s.route("POST", "/encurtador/v4/shorten", req -> {
            JSONObject body = req.json();
            String longUrl = body == null ? "" : body.optString("long_url");
            if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
                return MallServer.errors(400, "long_url inválida");
            }
            JSONArray links = s.list("links_curtos");
            String codigo = null;
            for (int i = 0; i < links.length() && codigo == null; i++) {
                if (longUrl.equals(links.getJSONObject(i).optString("long_url"))) codigo = links.getJSONObject(i).getString("codigo");
            }
            int status = 200;
            if (codigo == null) {
                codigo = Integer.toString(links.length() + 1, 36) + "c";
                links.put(new JSONObject().put("codigo", codigo).put("long_url", longUrl));
                status = 201;
            }
            return MallServer.json(status, new JSONObject().put("link", "http://127.0.0.1:" + MallServer.PORT + "/s/" + codigo)
                    .put("long_url", longUrl));
        });
        // early registration with the partner (antecipado): the signed-in client's consent is kept, the client answered
        s.route("POST", "/api/v1/prizor/(promo|fidelidade)/registrar\\.json", req -> {
            if (req.account == null) return MallServer.errors(401, "Sessão expirada");
            String aceitoEm = req.param("termo_aceito_em");
            if (aceitoEm == null || aceitoEm.isEmpty()) return MallServer.errors(400, "Aceite os termos do parceiro");
            s.list("registros_antecipados").put(new JSONObject().put("cliente_id", req.account.getString("id"))
                    .put("programa", req.match.group(1)).put("termo_aceito_em", aceitoEm));
            return MallServer.json(200, new JSONObject().put("cliente", CoreRoutes.publicAccount(req.account)));
        });
    }

    private static MallServer.Res list(MallServer s, String key, String wrapper) throws Exception {
        JSONArray answer = new JSONArray();
        for (JSONObject item : HomeRoutes.items(s, key)) {
            answer.put(new JSONObject().put(wrapper, item));
        }
        return MallServer.json(200, answer);
    }

    private static MallServer.Res one(MallServer s, String key, String wrapper, String field, String value, String notFound)
            throws Exception {
        for (JSONObject item : HomeRoutes.items(s, key)) {
            if (item.optString(field).equals(value)) return MallServer.json(200, new JSONObject().put(wrapper, item));
        }
        return MallServer.errors(404, notFound);
    }

    private static String rss(MallServer s) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<title>Notícias</title><link>http://127.0.0.1:" + MallServer.PORT + "/</link><description>Notícias do shopping</description>");
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (JSONObject noticia : HomeRoutes.items(s, "noticias")) {
            xml.append("<item><title>").append(esc(noticia.optString("titulo"))).append("</title>")
                    .append("<link>").append(esc(noticia.optString("url"))).append("</link>")
                    .append("<introductionImage>").append(esc(noticia.optString("imagem"))).append("</introductionImage>")
                    .append("<description>").append(esc(noticia.optString("resumo"))).append("</description>")
                    .append("<content:encoded><![CDATA[").append(noticia.optString("corpo").replace("]]>", "]]]]><![CDATA[>"))
                    .append("]]></content:encoded>");
            String data = noticia.optString("data");
            if (!data.isEmpty()) {
                String text = data.length() == 10 ? data + "T00:00:00-03:00" : data;
                xml.append("<pubDate>").append(out.format(in.parse(text))).append("</pubDate>");
            }
            xml.append("<guid>").append(noticia.opt("id")).append("</guid></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
