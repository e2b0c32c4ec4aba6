/*
 * Reports the outcome of another request as a metrics record. The constructor copies that
 * request's status code, parameters and response body, and adds the device model and app version.
 * getBody serialises these, with the caller's type, device id and ticket, into a JSON POST
 * authorised by the framework's tracking id. The listener is null and parseResponse returns null,
 * so nothing consumes the reply. execute runs the request on the shared thread-pool executor.
 */
package app.requests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class MetricsRequest extends TaskResult {
    public String requestType;
    public String deviceUuid;
    public String ticket;
    public String statusCode;
    public String parameters;
    public String responseBody;
    public String deviceModel;
    public String appVersion;
    public String frameworkVersion;
    public String errorLabel;
    public boolean hasError;

    public MetricsRequest(Context context, TaskResult request, String metricsType, String deviceUuid, String ticket) {
        super(context, null);
        this.requestType = metricsType;
        this.deviceUuid = deviceUuid;
        this.ticket = ticket;

        // The status is stored as text, so an int 200 becomes "200" in the body.
        statusCode = String.valueOf(request.getStatusCode());
        parameters = request.getParameters();
        responseBody = request.getResponseBody();
        deviceModel = Build.MODEL;

        // If the package lookup fails, appVersion stays null. JSONObject.put with a null value
        // removes the key, so versao_do_aplicativo is then omitted from the body.
        String versionName = null;
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // versão permanece nula
        }
        appVersion = versionName;
        frameworkVersion = "5.9";
    }

    @Override
    public final String getBaseUrl() {
        return context.getString(R.string.base_url_parkmonit);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/api/v1/metricas";
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + MBFrameworkEstacionamento.getInstance(context).getTrackingId());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getBody() {
        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("tipo", requestType);
            bodyObject.put("uuid", deviceUuid);
            bodyObject.put("versao_do_aplicativo", appVersion);
            bodyObject.put("versao_do_framework", frameworkVersion);
            bodyObject.put("plataforma", "android");
            bodyObject.put("modelo_do_aparelho", deviceModel);
            bodyObject.put("ticket", ticket);
            bodyObject.put("parametros", parameters);
            bodyObject.put("status_code", statusCode);
            bodyObject.put("resposta", responseBody);
            // errorLabel is never set in this class, so unless it is assigned beforehand it is
            // null and put drops label_erro. hasError defaults to false.
            bodyObject.put("label_erro", errorLabel);
            bodyObject.put("erro", hasError);
            return new StringEntity(bodyObject.toString(), "UTF-8");
        }
        catch (Throwable e) {
            // Lets a checked JSONException propagate unchanged from a method that declares no
            // checked exceptions.
            throw rethrow(e);
        }
    }

    @Override
    public final Object parseResponse(String responseBody) {
        return null;
    }

    @Override
    public final void execute() {
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it behind
        // them on the default serial executor.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Relança a exceção sem exigir sua declaração. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
