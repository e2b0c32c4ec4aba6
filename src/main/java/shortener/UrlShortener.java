/*
 * Turns a long URL into a short link by posting it as JSON to a shortening endpoint and reading
 * the link from the reply. shorten picks the path from the static service setting, which every
 * instance shares. The endpoint is read through RalratroApp.appContext, so that context must be
 * set first. Connection, status and parse failures all surface as exceptions.
 */
package shortener;

import app.network.HttpTask;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Client of a link-shortening service (Bitly's API: POST v4/shorten {"long_url"} answers
 * {"link"}). The service's address is the string resource base_url_encurtador. shorten() does
 * network I/O, so it must run off the main thread; any failure throws.
 */
public final class UrlShortener {

    public enum Service {
        BITLY
    }

    /** The service every UrlShortener uses. */
    public static Service service = Service.BITLY;

    /**
     * BITLY and the default case share one path, so any Service value ends in shortenWithBitly.
     */
    public String shorten(String longUrl) throws Exception {
        switch (service) {
            case BITLY:
            default:
                return shortenWithBitly(longUrl);
        }
    }

    private String shortenWithBitly(String longUrl) throws Exception {
        // Plain concatenation: the resource needs its own trailing slash before "v4/shorten".
        URL url = new URL(RalratroApp.appContext.getString(R.string.base_url_encurtador) + "v4/shorten");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // A stalled server throws a timeout after 15 seconds instead of blocking the calling
            // thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            byte[] body = new JSONObject().put("long_url", longUrl).toString().getBytes("UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            // Only 200 and 201 pass; a 403, for example, throws "Encurtador respondeu 403".
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                throw new IOException("Encurtador respondeu " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                // A reply without "link" throws from getString; an empty link throws IOException.
                String link = new JSONObject(HttpTask.readBody(in)).getString("link");
                if (link.isEmpty()) throw new IOException("Encurtador sem link");
                return link;
            }
        } finally {
            // Runs on success and after every throw above.
            connection.disconnect();
        }
    }
}
