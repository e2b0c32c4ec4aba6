/*
 * Three classes whose behaviour is chosen by an int kind, with the objects each branch needs held
 * as untyped fields and cast back to the expected type when used, so a kind paired with the wrong
 * object fails with a ClassCastException at run time. ActionCallbackLibraryLambdas serves several
 * callback interfaces at once, and each method reads the same target in its own way. Its apply
 * posts a gzipped JSON request and turns the outcome into a status-code result, h and c install
 * objects into shared state while holding a lock, d loads a tensor file and then fetches or
 * applies each rule, and e and ready pass data on. The two Runnable classes switch on kind in run
 * and return after a single branch.
 */
package app.callbacks;

/*
 * NOT IN THE BUILD (README, "Files out of the build").
 *
 * R8 merged these library lambdas into the app's ActionCallback, DeferredTask and ViewTask (one
 * class per shape, a `kind` picking the branch). They are the libraries' own code, which the served
 * libraries carry themselves, and they can only be written against the libraries' non-public
 * internals (CameraX Camera2CameraImpl/CaptureSession, datatransport CctTransportBackend.HttpRequest
 * (package-private), Firebase Crashlytics (not served), Facebook ModelManager/FetchedAppGateKeepersManager
 * internals). They were taken out of the app classes unchanged and kept here; nothing in the app
 * constructs those kinds.
 */

import android.content.Context;
import android.util.Log;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.facebook.FacebookException;
import com.google.firebase.encoders.EncodingException;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.components.events.Event;

import app.data.pb_2;
import app.camera.view.ViewCaptureTask;
import app.data.CpfValidator;
import app.facebook.login.GateKeeperManager;
import app.facebook.login.LoginHelper;
import app.util.DateFormatter;

/** ActionCallback's library branches (CameraX, datatransport CCT, Crashlytics, Facebook, SFMC). */
final class ActionCallbackLibraryLambdas implements i0.b_2.c_2, n.a_2, z5.r_2.a_2, t5.g_2.a_2, ib.a_2.a_3, com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener {
    /**
     * Only apply reads this; h, c, d, e and ready ignore it and use the target directly.
     */
    public final int kind;
    /**
     * Each method casts this to the type it expects, so the right type depends on which method is
     * called and, for apply, on kind.
     */
    public final Object target;

    ActionCallbackLibraryLambdas(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Any throwable from either branch, checked exceptions included, is rethrown unchanged through
     * sneakyThrow, so callers see the I/O and encoding failures of the request branch although
     * apply declares none.
     */
    @Override
    public final Object apply(Object obj) {
        try {
            switch(this.kind) {
                case 1: {
                    // Kind 1 returns the target itself as the result, whatever the input.
                    x.s_2 result = (x.s_2) this.target;
                    Void input = (Void) obj;
                    Object staticValue = x.s_2.m;
                    return result;
                }
                default: {
                    // Every kind other than 1 sends the request described by obj over HTTP, taking
                    // the read timeout and the body writer from the target.
                    p6.b_2 backend = (p6.b_2) this.target;
                    p6.b_2.a_2 request = (p6.b_2.a_2) obj;
                    r7.a_2.v(request.a, "CctTransportBackend", "Making request to: %s");
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // setConnectTimeout takes milliseconds, so this is a fixed 30-second connect
                    // timeout, while the read timeout is the target's g field.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed automatically, so 301, 302 and 307 can be
                    // returned to the caller below together with their Location header.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    // These headers describe the body written below: JSON text passed through a
                    // GZIP stream.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    // The API key header is sent only when the request carries a key.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Both streams are closed once the body is written, and closing the GZIP
                    // stream writes its trailer, so the compressed body is complete before the
                    // response code is read.
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
                        backend.a.a(request.b, new BufferedWriter(new OutputStreamWriter(gzipStream)));
                    } catch (ConnectException | UnknownHostException e) {
                        Log.e(r7.a_2.H("CctTransportBackend"), "Couldn't open connection, returning with 500", e);
                        return new p6.b_2.b_3(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        Log.e(r7.a_2.H("CctTransportBackend"), "Couldn't encode request, returning with 400", e);
                        return new p6.b_2.b_3(400, null, 0L);
                    }
                    int responseCode = connection.getResponseCode();
                    String statusLine = a5.b_2.d("Status Code: ", responseCode);
                    Log.i(r7.a_2.H("CctTransportBackend"), statusLine);
                    String contentTypeLine = "Content-Type: " + connection.getHeaderField("Content-Type");
                    Log.i(r7.a_2.H("CctTransportBackend"), contentTypeLine);
                    String contentEncodingLine = "Content-Encoding: " + connection.getHeaderField("Content-Encoding");
                    Log.i(r7.a_2.H("CctTransportBackend"), contentEncodingLine);
                    // A redirect returns its status code and the Location header as a URL, and the
                    // response body is never read.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new p6.b_2.b_3(responseCode, new URL(location), 0L);
                    }
                    // Any other status except 200 returns at once with no URL and zero wait.
                    if (responseCode != 200) {
                        return new p6.b_2.b_3(responseCode, null, 0L);
                    }
                    // The body is decompressed only when the server declares gzip encoding;
                    // otherwise the raw stream is read.
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                        // Only a 200 response reaches here, and the parsed body's a field becomes
                        // the result's wait value.
                        long nextRequestWait = q6.n_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
                        return new p6.b_2.b_3(responseCode, null, nextRequestWait);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String h(i0.b_2.a_2 completer) {
        // The target is the session, and its a field serves as the lock under which the release
        // completer is stored. The check expects no completer to be set yet, and the returned text
        // names the session.
        o0_2 session = (o0_2)this.target;
        synchronized(session.a) {
            pb_2.j("Release completer expected to be null", session.n == null);
            session.n = completer;
            return "Release[session=" + session + "]";
        }
    }

    @Override
    public final void c(ib.b_2 provider) {
        // A listener registration is tried under the name clx first and then under crash; with
        // neither, only a warning is logged and the proxy is left unchanged.
        ja.a_2 proxy = (ja.a_2)this.target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        ga.a_2 connector = (ga.a_2)provider.get();
        androidx.lifecycle.o_2 eventLogger = new androidx.lifecycle.o_2(connector);
        ja.b_2 listener = new ja.b_2();
        ga.b_2 handle = connector.b("clx", listener);
        if(handle == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            handle = connector.b("crash", listener);
            if(handle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if(handle != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            // The new receiver first gets every breadcrumb the proxy has in c, then it and the
            // blocking logger are set on both the listener and the proxy, all while holding the
            // proxy's monitor.
            d2.q_2 breadcrumbReceiver = new d2.q_2(8);
            la.c_2 blockingLogger = new la.c_2(eventLogger, TimeUnit.MILLISECONDS);
            synchronized(proxy) {
                for(ma.a_2 breadcrumb : (ArrayList<ma.a_2>) proxy.c) {
                    breadcrumbReceiver.g(breadcrumb);
                }
                listener.b = breadcrumbReceiver;
                listener.a = blockingLogger;
                proxy.b = breadcrumbReceiver;
                proxy.a = blockingLogger;
            }
        }
        else {
            Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void d(File decryptFile) {
        // The target is the list of rules handled once the interpreter is built.
        List rules = (List)this.target;
        HashMap initialMapping = u5.b_2.m;
        // File layout: 4-byte little-endian header length, a JSON header mapping tensor names to
        // their shapes, then the float data of each tensor in sorted name order.
        HashMap<String, u5.a_2> tensors = null;
        // The whole file is read into memory in one array sized by available(). Any exception
        // while reading or parsing leaves tensors null, and then no rule is handled.
        try {
            InputStream fileStream = new FileInputStream(decryptFile);
            int available = fileStream.available();
            DataInputStream dataStream = new DataInputStream(fileStream);
            byte[] bytes = new byte[available];
            dataStream.readFully(bytes);
            dataStream.close();
            // For example, a header length of 20 puts the first tensor's data at byte 24, and a
            // tensor of shape [2,3] holds 6 floats, which is 24 bytes, so the next tensor starts
            // at byte 48.
            if(available >= 4) {
                ByteBuffer headerBuffer = ByteBuffer.wrap(bytes, 0, 4);
                headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int headerLength = headerBuffer.getInt();
                int offset = headerLength + 4;
                if(available >= offset) {
                    String header = new String(bytes, 4, headerLength, jd.a_2.a);
                    JSONObject headerJson = new JSONObject(header);
                    JSONArray names = headerJson.names();
                    int count = names.length();
                    String[] keys = new String[count];
                    for(int k = 0; k < count; k++) {
                        keys[k] = names.getString(k);
                    }
                    if(count > 1) {
                        // Sorting the names fixes the order in which the tensors' data is read
                        // after the header.
                        Arrays.sort(keys);
                    }
                    HashMap<String, u5.a_2> parsed = new HashMap<>();
                    boolean complete = true;
                    for(String key : keys) {
                        if(key == null) {
                            continue;
                        }
                        JSONArray shapeJson = headerJson.getJSONArray(key);
                        int rank = shapeJson.length();
                        int[] shape = new int[rank];
                        int size = 1;
                        for(int k = 0; k < rank; k++) {
                            shape[k] = shapeJson.getInt(k);
                            size *= shape[k];
                        }
                        int byteCount = size * 4;
                        int end = offset + byteCount;
                        // If one tensor runs past the end of the file the parse is marked
                        // incomplete, and then none of the tensors is kept, not even those read
                        // before it.
                        if(end > available) {
                            complete = false;
                            break;
                        }
                        ByteBuffer dataBuffer = ByteBuffer.wrap(bytes, offset, byteCount);
                        dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        u5.a_2 tensor = new u5.a_2(shape);
                        dataBuffer.asFloatBuffer().get(tensor.c, 0, size);
                        parsed.put(key, tensor);
                        offset = end;
                    }
                    if(complete) {
                        tensors = parsed;
                    }
                }
            }
        }
        catch(Exception ignored) {
        }
        HashMap<String, u5.a_2> renamedTensors = null;
        if(tensors != null) {
            renamedTensors = new HashMap<>();
            HashMap nameMapping = u5.b_2.m;
            for(Map.Entry<String, u5.a_2> entry : tensors.entrySet()) {
                String key = entry.getKey();
                // A name found in the mapping is replaced by its mapped name, and a name mapped to
                // null discards the whole set, so no interpreter is built.
                if(nameMapping.containsKey(entry.getKey())) {
                    key = (String)nameMapping.get(entry.getKey());
                    if(key == null) {
                        renamedTensors = null;
                        break;
                    }
                }
                renamedTensors.put(key, entry.getValue());
            }
        }
        u5.b_2 interpreter;
        if(renamedTensors != null) {
            try {
                // A failure in the constructor is treated the same as having no interpreter.
                interpreter = new u5.b_2(renamedTensors);
            }
            catch(Exception e) {
                interpreter = null;
            }
        }
        else {
            interpreter = null;
        }
        // Without an interpreter no rule is downloaded or applied.
        if(interpreter != null) {
            for(u5.c_2.b_2 rule : (List<u5.c_2.b_2>) rules) {
                // The local file name joins the rule's a field, an underscore, its d field and
                // "_rule"; for example, fields "m" and "1" give m_1_rule.
                String filePath = androidx.fragment.app.u0_2.j(new StringBuilder().append(rule.a).append('_'), rule.d, "_rule");
                String url = rule.c;
                o5.b_2 ruleDownloadCallback = new o5.b_2(rule, interpreter);
                File targetFile = new File(c8.y_2.i(), filePath);
                // A rule with a URL whose local file does not exist yet is downloaded by a task
                // that gets the callback; otherwise the callback is called directly with the local
                // file, even when that file is missing because the URL is null.
                if(url != null && !targetFile.exists()) {
                    t5.g_2 downloadTask = new t5.g_2(url, targetFile, ruleDownloadCallback);
                    downloadTask.execute(new String[0]);
                    continue;
                }
                ruleDownloadCallback.d(targetFile);
            }
        }
    }

    @Override
    public final void e(boolean shouldLog) {
        // The target is the error data text.
        String errorData = (String)this.target;
        int facebookState = FacebookException.d;
        // The data is parsed only when shouldLog is true, and it is passed on under metadata.a
        // only when both its b and c fields are set; a parse failure is ignored.
        if(shouldLog) {
            try {
                f6.a_2 metadata = new f6.a_2(errorData);
                int valid = metadata.b != null && metadata.c != null ? 1 : 0;
                if(valid != 0) {
                    r7.a_2.k0(metadata.a, metadata.toString());
                }
            }
            catch(Exception unused_ex) {
            }
        }
    }

    @Override
    public final void ready(SFMCSdk sdk) {
        // The stored array of events is handed over together with the SDK that has just reported
        // ready.
        SFMCSdk.Companion.d((Event[]) this.target, sdk);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat any throwable as T, so checked exceptions
        // pass without a throws clause; the RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}

/** DeferredTask's library branches: kind 0 (CameraX Camera2CameraImpl.configAndClose), default (Facebook FetchedAppGateKeepersManager.loadAppGateKeepersAsync). */
final class DeferredTaskLibraryLambdas implements Runnable {
    /**
     * Selects the branch of run, and so which types owner, argument and extra are cast to.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;
    public final Object extra;

    DeferredTaskLibraryLambdas(int kind, Object owner, Object argument, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    CameraController controller = (CameraController) this.owner;
                    CaptureRequest argument = (CaptureRequest) this.argument;
                    Runnable extra = (Runnable) this.extra;
                    // The request is removed from the controller's deferred requests before extra
                    // is added as a listener to its task, running on the executor that
                    // DateFormatter returns.
                    controller.deferredRequests.remove(argument);
                    controller.getDeferredTask(argument).addListener(extra, DateFormatter.getExecutor());
                    return;
                }
            default:
                {
                    String applicationId = (String) this.owner;
                    Context context = (Context) this.argument;
                    String gateKeepersKey = (String) this.extra;
                    GateKeeperManager instance = GateKeeperManager.instance;
                    GateKeeperManager.instance.getClass();
                    // When the fetch returns an empty object, nothing is stored and lastFetchTime
                    // keeps its old value.
                    JSONObject object = GateKeeperManager.fetchGateKeepers();
                    if (object.length() != 0) {
                        GateKeeperManager.storeGateKeepers(object, applicationId);
                        // Saved as JSON text under gateKeepersKey in a private preferences file;
                        // apply writes it asynchronously.
                        context.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit()
                                .putString(gateKeepersKey, object.toString()).apply();
                        GateKeeperManager.lastFetchTime = System.currentTimeMillis();
                    }
                    // These two steps run after every normal fetch, empty or not, and clearing the
                    // fetching flag lets a later fetch start.
                    GateKeeperManager.cleanup();
                    GateKeeperManager.fetching.set(false);
                    return;
                }
        }
    }
}

/** ViewTask's library branches: kinds 0 (CameraX ScheduledReopen), 1 (camera session release), 2 (future cancel), default (Facebook LoginHelper). */
final class ViewTaskLibraryLambdas implements Runnable {
    public final int kind;
    public final Object target;

    ViewTaskLibraryLambdas(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The field is copied into a local so that the switch below reads it once.
        int kind = this.kind;
        boolean flag = false;
        switch (kind) {
            case 0:
                {
                    CameraController.Scheduler.Job job = (CameraController.Scheduler.Job) this.target;
                    // A job already marked done does nothing. Otherwise it passes whether the
                    // controller's state equals 6 and then marks the controller pending.
                    if (!job.done) {
                        CpfValidator.update(null, job.outer.controller.state == 6 ? true : flag);
                        job.outer.controller.setPending(true);
                    }
                    return;
                }
            case 1:
                CameraSession.release((CameraSession) this.target);
                return;
            case 2:
                {
                    ((ViewCaptureTask) this.target).future.cancel(true);
                    return;
                }
            default:
                // Every kind above 2 hands its target to LoginHelper.handle.
                LoginHelper.handle((LoginHelper) this.target);
                return;
        }
    }
}
