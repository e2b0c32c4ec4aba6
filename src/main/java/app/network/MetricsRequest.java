/*
 * Reports the outcome of another HttpTask to a separate metrics endpoint as a JSON POST. The
 * constructor copies that task's status code, request body and response, along with the device
 * model and app version, so the source task must already have a status code. start() runs the task
 * on the thread pool executor, and the reply is discarded because parseResponse returns null.
 * errorLabel and error2 are not set here; they are sent as they stand when getEntity runs.
 */
package app.network;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetricsRequest extends HttpTask {
    public String errorLabel;
    public boolean error2;
    public String type;
    public String uuid;
    public String ticket;
    public String statusCode2;
    public String parameters;
    public String response;
    public String deviceModel;
    public String appVersion;

    public MetricsRequest(HttpTask task, String type, String uuid, String ticket) {
        super(null);

        this.type = type;
        this.uuid = uuid;
        this.ticket = ticket;
        // statusCode is boxed, so a null value throws NullPointerException at intValue().
        this.statusCode2 = String.valueOf(task.statusCode.intValue());
        this.parameters = task.getRequestBody();
        // The raw response is preferred. Only when it is empty does the responseBody field serve,
        // and a null responseBody becomes the empty string.
        if (task.getRawResponse().equals(""))
            this.response = (task.responseBody != null ? task.responseBody : "");
        else
            this.response = task.getRawResponse();
        this.deviceModel = Build.MODEL;
        // If the package lookup fails, appVersion stays null, and put later drops
        // "versao_do_aplicativo" from the body.
        try {
            this.appVersion = RalratroApp.appContext.getPackageManager().getPackageInfo(RalratroApp.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
    }

    @Override
    public final void start() {
        // The thread pool executor lets this run alongside other tasks instead of queueing behind
        // them on the serial executor.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final String getPath() {
        return "/api/v1/metricas";
    }

    @Override
    public final String buildUrl() {
        // Uses its own base URL string resource, not the URL given to other requests, and appends
        // the path to it.
        return RalratroApp.appContext.getResources().getString(br.com.ralratro.mobitsplaza.integradorestacionamento.R.string.base_url_parkmonit) + getPath();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        // Authorization uses the "Token <id>" form, with the id read from string resources. No
        // base-class headers are included, only these two.
        String authorization = "Token " + RalratroApp.appContext.getResources().getString(R.string.id_parkmonit);
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    public final HttpEntity getEntity() throws Exception {
        JSONObject root = new JSONObject();
        root.put("tipo", type);
        root.put("uuid", uuid);
        root.put("versao_do_aplicativo", appVersion);
        root.put("plataforma", "android");
        root.put("modelo_do_aparelho", deviceModel);
        root.put("ticket", ticket);
        root.put("parametros", parameters);
        // The status is sent as a string, such as "200". erro is a boolean and stays false unless
        // set.
        root.put("status_code", statusCode2);
        root.put("resposta", response);
        root.put("label_erro", errorLabel);
        root.put("erro", error2);

        return new StringEntity(root.toString(), "UTF-8");
    }

    @Override
    public final Object parseResponse(String response) {
        return null;
    }
}
