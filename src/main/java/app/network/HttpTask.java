/*
 * Runs one HTTP request on an AsyncTask worker thread. Subclasses supply the method, path, body
 * entity, headers and a response parser, and start() executes the task. doInBackground calls
 * performRequest, which opens an HttpURLConnection to the base URL plus the path, sends headers
 * and body, reads the status and the first Set-Cookie, and returns the body, gzip-decoded when
 * needed. parseResponse turns that body into result. Every failure becomes an ErroConexaoException
 * in error with a negative code, and onPostExecute reports success or error to the listener on the
 * main thread. checkCancelled runs between steps, so cancelRequest stops the work at the next
 * checkpoint.
 */
package app.network;

import android.os.AsyncTask;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import app.ui.RalratroApp;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public abstract class HttpTask extends AsyncTask<Void, Void, Integer>
{
    /**
     * Last HTTP status read by performRequest; stays 0 if the request fails before any status
     * arrives.
     */
    public              Integer            statusCode = 0;

    /**
     * First Set-Cookie value of the latest response; unchanged when the response sends none.
     */
    public String                cookie;

    /**
     * Set whenever doInBackground returns -1, so the error callback can read the code and message.
     */
    public ErroConexaoException error;

    /**
     * Whatever parseResponse returned; only assigned on success.
     */
    public Object result;
    /**
     * Error-stream body for statuses outside the accepted set, passed to checkStatus; null when
     * the server sent no error body.
     */
    public String responseBody;

    public String rawResponse;
    /**
     * UTF-8 text written by writeBody; stays null for GET, DELETE or a null entity.
     */
    public String requestBody;

    /**
     * doInBackground returns this on success and -1 for every failure.
     */
    public static final int    SUCCESS_CODE = 0;
    public              ConnectionListener listener;

    public HttpTask(ConnectionListener listener) {this.listener = listener;}

    public abstract String getMethod();

    public abstract HttpEntity getEntity() throws Exception;

    /**
     * Null means no extra headers, and applyHeaders then does nothing.
     */
    public Map<String, String> getHeaders() {return null;}

    public boolean useCache() {return false;}

    public String getRequestBody() {return (this.requestBody == null ? "" : this.requestBody);}

    public String getRawResponse() {return (this.rawResponse == null ? "" : this.rawResponse);}

    public Object getResult() {return this.result;}

    /**
     * Paths are appended directly to the base URL, so they start with a slash and carry any query
     * string.
     */
    public String buildUrl() {return RalratroApp.getBaseUrl() + this.getPath();}

    public abstract String getPath();

    /**
     * An AsyncTask can execute only once, so each request needs a new task instance.
     */
    public void start() {this.execute();}

    public final void cancelRequest()
    {
        // With the listener cleared and cancel(true) called, AsyncTask calls the empty onCancelled
        // instead of onPostExecute, so a cancelled request reports nothing.
        if (this.listener != null) this.listener = null;
        this.cancel(true);
    }

    @Override
    public Integer doInBackground(Void... params)
    {
        // ErroConexaoException is kept as thrown, including -800 from cancellation and codes from
        // checkStatus. JSON failures become -1001, FileNotFoundException -1002, other IO failures
        // -1000 offline or -500 online, and anything else -500. FileNotFoundException must be
        // caught before its superclass IOException.
        try
        {
            String response    = this.performRequest();
            this.rawResponse   = response;
            this.result        = this.parseResponse(response);
            return SUCCESS_CODE;
        }
        catch (ErroConexaoException e)		{e.printStackTrace(); this.error = e;									return -1;}
        catch (JSONException e)				{e.printStackTrace(); this.error = new ErroConexaoException(-1001);		return -1;}
        catch (FileNotFoundException e)    	{e.printStackTrace(); this.error = new ErroConexaoException(-1002);		return -1;}
        catch (IOException e)				{e.printStackTrace(); this.error = (!RalratroApp.isNetworkConnected() ? new ErroConexaoException(-1000) : new ErroConexaoException(-500)); return -1;}
        catch (Exception e)					{e.printStackTrace(); this.error = new ErroConexaoException(-500);	return -1;}
    }

    public abstract Object parseResponse(String rawResponse) throws Exception;

    public final String performRequest() throws Exception
    {
        URL url = null;

        try
        {
            url = new URL(this.buildUrl());

            HttpURLConnection connection = null;
            InputStream is         = null;
            String        response = null;

            try
            {
                connection = (HttpURLConnection) url.openConnection();

                if (connection != null)
                {
                    // Connect timeout 60 s, read timeout 120 s, in milliseconds.
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(120000);
                    connection.setDoInput(true);
                    connection.setRequestMethod(this.getMethod());

                    // Cached responses are allowed only when the subclass opts in and the device
                    // is offline.
                    if (this.useCache() && !RalratroApp.isNetworkConnected()) connection.setUseCaches(true);
                    else connection.setUseCaches(false);

                    // Headers must be set before the body is written or the status read, because
                    // either step sends the request.
                    this.applyHeaders(connection);
                    this.checkCancelled();

                    // GET and DELETE send no body; any other method writes getEntity's content
                    // before the status is read.
                    if (this.getMethod().equals("GET") || this.getMethod().equals("DELETE")) connection.setDoOutput(false);
                    else
                    {
                        connection.setDoOutput(true);
                        this.checkCancelled();
                        this.writeBody(connection.getOutputStream());
                    }

                    this.checkCancelled();

                    // If reading the status fails, read it again and only let a 401 through
                    try {this.statusCode = connection.getResponseCode();}
                    catch (IOException e)
                    {
                        this.statusCode = connection.getResponseCode();
                        if (this.statusCode != 401) throw e;
                    }

                    // Only the first Set-Cookie header is kept.
                    // Header names are case-insensitive (Android's connection compares them so; the JDK's does not).
                    List<String> cookies = null;
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
                        if (cookies == null && "Set-Cookie".equalsIgnoreCase(header.getKey())) cookies = header.getValue();
                    if (cookies != null && cookies.size() > 0) this.cookie = cookies.get(0);

                    this.checkCancelled();

                    // Only 200, 201, 203 and 208 return the body; a 204, for example, takes the
                    // error path.
                    if (this.statusCode == HttpURLConnection.HTTP_OK || this.statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE || this.statusCode == HttpURLConnection.HTTP_CREATED || this.statusCode == 208)
                    {
                        is = new BufferedInputStream(connection.getInputStream(), 8192);
                        response = HttpTask.readBody(is);
                        return response;
                    }

                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream != null)
                    {
                        is = new BufferedInputStream(errorStream, 8192);
                        this.responseBody = HttpTask.readBody(is);
                    }
                    // checkStatus throws for the codes it knows. If it returns, the plain
                    // Exception below reaches doInBackground's last catch as -500; a 403 with the
                    // base checkStatus ends that way.
                    this.checkStatus(this.statusCode, this.responseBody);
                    throw new Exception();
                }
                else throw new Exception("Objeto da conexão está nulo.");
            }
            catch (IOException e) {throw e;}
            finally
            {
                // Runs on every exit, including the successful return.
                if (is != null)            is.close();
                if (connection != null) connection.disconnect();
            }
        }
        catch (Exception e) {throw e;}
    }

    /**
     * Loads the whole stream into memory, then decodes it as gzip or plain text.
     */
    public static String readBody(InputStream inputStream) throws IOException
    {
        String response = null;
        int c;

        inputStream = new BufferedInputStream(inputStream, 8192);

        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        while ((c = inputStream.read()) != -1) baf.append(c);

        byte[] data  = baf.toByteArray();
        // Combines the first two bytes little-endian, the order GZIP_MAGIC uses. Bodies shorter
        // than two bytes give 0 and are treated as plain text.
        int    headr = data.length >= 2 ? ((data[1] << 8) & 0xff00 | data[0] & 0xff) : 0;

        // gzip-compressed bodies start with the gzip magic bytes
        if (data.length >= 2 && (GZIPInputStream.GZIP_MAGIC == headr))
        {
            inputStream = new GZIPInputStream(new ByteArrayInputStream(data));

            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                while ((c = inputStream.read()) != -1) bos.write(c);

                bos.close();
                // Gzip bodies decode as UTF-8; plain bodies below use the platform default
                // charset.
                response = new String(bos.toByteArray(), "UTF-8");
            }
            catch (IOException e) {e.printStackTrace(); throw e;}
        }
        else response = new String(data);

        return response;
    }

    /**
     * Checked before writing the body, before reading the status and before reading the body.
     */
    public final void checkCancelled() throws ErroConexaoException {if (this.isCancelled()) throw new ErroConexaoException(-800);}

    public final void applyHeaders(HttpURLConnection connection)
    {
        Map<String, String> headers = this.getHeaders();
        if (headers == null) return;

        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        Map.Entry<String, String>           pairs;

        while (it.hasNext())
        {
            pairs = it.next();
            // setRequestProperty replaces any earlier value for the same name.
            connection.setRequestProperty(pairs.getKey(), pairs.getValue());
        }
    }

    public void writeBody(OutputStream outputStream) throws Exception
    {
        OutputStreamWriter writer;
        BufferedWriter     out;

        HttpEntity entity = this.getEntity();
        if (entity == null) return;

        // Kept so getRequestBody can return exactly what was sent.
        this.requestBody = EntityUtils.toString(entity, HTTP.UTF_8);
        if (this.requestBody == null) return;

        writer = new OutputStreamWriter(outputStream, "UTF-8");
        out    = new BufferedWriter(writer);

        out.write(this.requestBody);

        out.flush();
        out.close();

        outputStream.close();
    }

    /**
     * Subclasses override this to handle more codes and call super for the rest.
     */
    public void checkStatus(int statusCode, String response) throws Exception
    {
        if (statusCode == 401) throw new ErroConexaoException(-401);
        if (statusCode == 404) throw new ErroConexaoException(-404);
        if (statusCode == 500) throw new ErroConexaoException(-500);
    }

    @Override
    public void onPostExecute(Integer integer)
    {
        if (this.listener != null)
        {
            // Success is exactly 0; every failure is -1.
            if (integer == SUCCESS_CODE) this.listener.conexaoRetornouComSucesso(this);
            else this.listener.conexaoRetornouComErro(this);
        }
    }

    @Override
    public final void onCancelled() {}

}
