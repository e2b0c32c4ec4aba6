package app.validation;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;

/**
 * Asks the reader's validation URL whether a read code is accepted: GET validationUrl with the
 * code as the "codigo" parameter. HTTP 200 accepts it; any other status rejects it with the
 * answer's text; no answer is a connection error (MBLErroConexaoException).
 */
public final class BarcodeValidationTask extends AsyncTask<Void, Void, Object> {

    /** Told of the outcome, on the main thread. */
    public interface Listener {
        void onCodeValidated(String code);

        void onCodeRejected(String code, String message);

        void onValidationError(String code, MBLErroConexaoException error);
    }

    public final Activity activity;
    public final Listener listener;
    public final String code;
    public final String validationUrl;

    public BarcodeValidationTask(Activity activity, Listener listener, String code, String validationUrl) {
        this.activity = activity;
        this.listener = listener;
        this.code = code;
        this.validationUrl = validationUrl;
    }

    /** Returns Boolean.TRUE when accepted, the rejection text, or the connection error. */
    @Override
    protected Object doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            String url = Uri.parse(validationUrl).buildUpon().appendQueryParameter("codigo", code).build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return Boolean.TRUE;
            }
            InputStream in = connection.getErrorStream();
            String message = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                message = out.toString("UTF-8");
            }
            return message;
        } catch (Exception e) {
            return new MBLErroConexaoException(activity, -400);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled() || activity.isFinishing()) {
            return;
        }
        if (result == Boolean.TRUE) {
            listener.onCodeValidated(code);
        } else if (result instanceof MBLErroConexaoException) {
            listener.onValidationError(code, (MBLErroConexaoException) result);
        } else {
            listener.onCodeRejected(code, (String) result);
        }
    }
}
