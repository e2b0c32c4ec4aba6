/*
 * Runs one HTTP request against the configured base URL on a background thread and reports the
 * outcome to a listener. Subclasses supply the verb, path, body, headers and response parser.
 * start() launches the task, and doInBackground checks connectivity and then calls performRequest.
 * performRequest builds the connection, sends the body, reads the status, cookies and body text,
 * and then either hands the text to parseResponse or routes the status through handleError. Any
 * failure becomes an ErroConexaoException stored in error plus a -1 return, and onPostExecute
 * chooses onSuccess or onFailure from that integer.
 */
package app.zenvanex.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.ralratro.zenvanex.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class ApiTask extends AsyncTask<Void, Void, Integer> {

    public Context context;
    /**
     * These fields are filled during the background run and read by the listener afterwards.
     * result holds the parsed object on success, error holds the failure when -1 is returned, and
     * cookies holds the Set-Cookie values of the response.
     */
    public Object result;
    public ErroConexaoException error;
    public ApiTaskListener listener;
    public List<String> cookies;

    public ApiTask(Context context, ApiTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns 0 on success and -1 on failure, and error is always set on each -1 path. Exceptions
     * are mapped by type: an ErroConexaoException keeps its own code, JSON errors become -1001,
     * and I/O errors and every other exception become -500. So a parser NullPointerException and a
     * read timeout look the same to the listener.
     */
    @Override
    public final Integer doInBackground(Void... voids) {
        // Verifica conexão antes de enviar a requisição
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // With no active network the task fails with -1000 before any connection is opened.
        if (!isConnected) {
            error = new ErroConexaoException(-1000);
            return -1;
        }

        try {
            result = performRequest();
            return 0;
        } catch (ErroConexaoException e) {
            e.printStackTrace();
            this.error = e;
            return -1;
        } catch (JSONException e) {
            e.printStackTrace();
            error = new ErroConexaoException(-1001);
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            error = new ErroConexaoException(-500);
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            error = new ErroConexaoException(-500);
            return -1;
        }
    }

    public Object getResult() {
        return result;
    }

    /**
     * An AsyncTask instance can only be executed once, so each request needs a new task object.
     */
    public final void start() {
        execute();
    }

    // Método abstrato para obter o verbo HTTP da requisição (GET, POST, etc.)
    public abstract String getMethod();

    // Método abstrato para obter o caminho da requisição
    public abstract String getPath();

    // Método abstrato para obter o corpo da requisição (para requisições POST)
    public abstract String getBody();

    // Método abstrato para converter a resposta em objeto Java
    public abstract Object parseResponse(String response) throws Exception;

    // Método para obter os headers da requisição
    public Map.Entry<String, String>[] getHeaders() {
        // Null means no extra headers. performRequest calls this twice, first for the null check
        // and then for the loop, so overrides should return the same entries on both calls.
        return null;
    }

    // Escreve o corpo da requisição (em algumas tarefas, não faz nada)
    public void writeBody(OutputStream outputStream) throws IOException {
        // When getBody returns null nothing is written and the stream is left open. Otherwise the
        // text is sent as UTF-8, and both the writer and the stream are closed, which ends the
        // request body.
        String body = getBody();
        if (body != null) {
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(outputStream, "UTF-8") );
            writer.write(body);
            writer.flush();
            writer.close();
            outputStream.close();
        }
    }

    // Método para tratamento de erros (por padrão, usa erros genéricos, de acordo com o status HTTP da resposta)
    public void handleError(int statusCode, String response) throws ErroConexaoException {
        // Returning without a throw is allowed. For any status other than 401, 404 or 500,
        // performRequest then throws a plain Exception, which doInBackground reports as -500. For
        // example, a 202 response passes through here untouched and the listener sees error code
        // -500.
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ErroConexaoException(-401);
        }
        else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new ErroConexaoException(-404);
        }
        else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new ErroConexaoException(-500);
        }
    }

    /**
     * The URL is the base_url string resource with getPath appended, e.g. base_url plus
     * "/promos.json". The connection is disconnected in finally, and the status check and parsing
     * run only after that, using the text already read into memory.
     */
    public final Object performRequest() throws Exception {
        Integer responseCode = null;
        String response = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            // Prepara a conexão
            URL url = new URL(context.getString(R.string.base_url) + getPath());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(getMethod());

            if ( getHeaders() != null ) {
                for ( Map.Entry<String, String> header : getHeaders() ) {
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The API key header is set after the subclass headers, so a subclass entry with the
            // same name is overwritten.
            urlConnection.setRequestProperty("MP_API_KEY",
                    context.getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.server_api_key));

            // checkCancelled runs between steps so that a cancelled task stops with code -999
            // instead of continuing the request.
            checkCancelled();

            // Tempo para abortar a requisição, caso a conexão demore muito para ser estabelecida
            urlConnection.setDoInput(true);
            // The connect timeout is 60 s and the read timeout 120 s. A timeout surfaces as an
            // IOException and ends up as error -500.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(120 * 1000);
            urlConnection.setUseCaches(false);

            checkCancelled();

            // Abre a requisição e escreve o corpo
            if (getMethod().equals("GET") == true) {
                // GET requests never call writeBody, so any text from getBody is ignored for them.
                urlConnection.setDoOutput(false);
            }
            else {
                urlConnection.setDoOutput(true);
                checkCancelled();
                writeBody( urlConnection.getOutputStream() );
            }

            checkCancelled();

            // Lê a resposta
            try {
                // getResponseCode sends the request if it has not been sent yet, so connection
                // failures usually show up at this point.
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                // Relê o status e só segue adiante quando for HttpURLConnection.HTTP_UNAUTHORIZED
                responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw e;
                }
            }

            // Processa os cookies recebidos
            // Header names are case-insensitive; not every connection's map is.
            for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                // If several entries match, the last one iterated wins. cookies stays null when
                // the response has no Set-Cookie header.
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies = header.getValue();
                }
            }

            // Prepara o objeto a partir do corpo da resposta
            if ( responseCode < 400 ) { // HttpURLConnection.HTTP_BAD_REQUEST
                // Statuses below 400 read the normal stream and all others read the error stream.
                // If neither stream can be opened, inputStream stays null and response is passed
                // on as null.
                try {
                    inputStream = urlConnection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    inputStream = urlConnection.getErrorStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            checkCancelled();

            if (inputStream != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int bite;
                try {
                    // The body is read byte by byte into memory and decoded as a whole in UTF-8.
                    // An I/O error during the read leaves response null instead of failing the
                    // request.
                    while ((bite = inputStream.read()) != -1) {
                        byteArrayOutputStream.write(bite);
                    }
                    byteArrayOutputStream.close();
                    response = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream.close();
            }

        } catch (Exception e) {
            throw e;

        } finally {
            if ( urlConnection != null ) {
                urlConnection.disconnect();
            }
        }

        // Verifica por erro HTTP
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_NOT_AUTHORITATIVE && responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
            // Only 200, 201, 203 and 204 count as success. Every other status goes to handleError
            // along with whatever body was read. The plain Exception below fires only when
            // handleError did not throw.
            handleError(responseCode, response);
            throw new Exception();
        }

        try {
            return parseResponse(response);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Code -999 marks a cancelled request and reaches the error field through the
     * ErroConexaoException branch of doInBackground.
     */
    public final void checkCancelled() throws ErroConexaoException {
        if (isCancelled()) {
            throw new ErroConexaoException(-999);
        }
    }

    public static boolean isHttpUrl(String url) {
        return url != null
            && (url.startsWith("http://") || url.startsWith("https://") );
    }

    /**
     * After cancel, AsyncTask calls this method instead of onPostExecute. Because it is empty, the
     * listener gets neither callback for a cancelled task.
     */
    @Override
    public final void onCancelled() {}

    @Override
    public final void onPostExecute(Integer result) {
        // Runs on the main thread with the value returned by doInBackground. With a null listener,
        // the outcome is only available from the task's fields.
        if ( listener != null ) {
            if ( result == 0 ) {
                listener.onSuccess(this);
            }
            else {
                listener.onFailure(this);
            }
        }
    }

    /**
     * Both callbacks receive the task itself, so the receiver reads result on success or error on
     * failure.
     */
    public interface ApiTaskListener {
        void onSuccess(ApiTask task);
        void onFailure(ApiTask task);
    }

}
