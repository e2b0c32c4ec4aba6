package app.requests;

import android.content.Context;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;

import app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parking gateway requests (WPS, Linkc, Nepos, Parkmonit). Runs the HTTP call in the
 * background, keeps the status code and the raw reply, and hands itself back to the listener on
 * the main thread: {@code data} holds the parsed reply on success, {@code erro} the failure.
 */
public abstract class TaskResult extends AsyncTask<Void, Void, Void> {

    public final Context context;
    public final ConexaoListener listener;

    /** parsed reply, set on success */
    public Object data;

    /** failure, set when the call did not succeed */
    public ErroConexaoException erro;

    private int statusCode;
    private String responseBody;
    private String requestBody;

    public TaskResult(Context context, ConexaoListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public abstract String getBaseUrl();

    public abstract String getMethod();

    public abstract String getPath();

    public abstract HttpEntity getBody();

    public abstract Object parseResponse(String responseBody) throws JSONException;

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** Full address of the call. */
    public String getLoginUrl() {
        return getBaseUrl() + getPath();
    }

    /** What was asked, as reported to Parkmonit: the body sent, or the path of a call without one. */
    public String getParameters() {
        return requestBody != null ? requestBody : getPath();
    }

    /**
     * Turns a reply outside 2xx into the request's error. The gateways answer {"mensagem": ...};
     * the code is the negated status.
     */
    public void handleError(int statusCode, String responseBody) throws ErroConexaoException, JSONException {
        String mensagem = "";
        if (responseBody != null && responseBody.trim().startsWith("{")) {
            JSONObject json = new JSONObject(responseBody);
            mensagem = json.isNull("mensagem") ? "" : json.optString("mensagem", "");
        }
        throw new ErroConexaoException(-statusCode, mensagem);
    }

    /** Starts the request; the listener is called when it ends (not when it is cancelled). */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getWpsBaseUrl() {
        return MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getUrlGateway();
    }

    public String getNeposBaseUrl() {
        return MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos().getUrlGateway();
    }

    /** Key sent to WPS: the lower-case hash of the garage's gateway password. */
    public String getWpsApiKey() {
        MBGaragemWPS garagem = MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS();
        return StringUtils.hash(garagem != null ? garagem.getSenhaGateway() : "").toLowerCase(new Locale("pt", "BR"));
    }

    public String getLinkcBaseUrl() {
        return MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().urlGateway;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getLoginUrl()).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(120000);
            connection.setRequestMethod(getMethod());
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            HttpEntity body = getBody();
            if (body != null && !"GET".equals(getMethod()) && !"DELETE".equals(getMethod())) {
                requestBody = EntityUtils.toString(body, "UTF-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(requestBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            statusCode = connection.getResponseCode();
            InputStream in = statusCode >= 200 && statusCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            responseBody = ler(in);
            if (isCancelled()) {
                return null;
            }
            if (statusCode >= 200 && statusCode < 300) {
                data = parseResponse(responseBody);
            } else {
                try {
                    handleError(statusCode, responseBody);
                    erro = new ErroConexaoException(-statusCode);
                } catch (ErroConexaoException e) {
                    erro = e;
                } catch (JSONException e) {
                    erro = new ErroConexaoException(-statusCode);
                }
            }
        } catch (JSONException e) {
            erro = new ErroConexaoException(-1001);
        } catch (IOException e) {
            erro = new ErroConexaoException(-1000);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener == null) {
            return;
        }
        if (erro == null) {
            listener.onSucesso(this);
        } else {
            listener.onErro(this);
        }
    }

    private static String ler(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        while ((lidos = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, lidos);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
