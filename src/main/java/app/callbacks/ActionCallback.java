package app.callbacks;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.NotaActivity;
import br.com.ralratro.zenvanex.NotaEletronicaActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.ConhecaCuponsDeModalidadeFidelidadeFragment;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.ancar.AncarApplication;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.mobitsplaza.marketcloudsdk.IntegradorMarketCloud;

import com.facebook.FacebookException;
import com.google.firebase.encoders.EncodingException;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener;
import com.salesforce.marketingcloud.sfmcsdk.components.events.Event;

import app.cliente.Cliente;
import app.favoritos.FavoritoEntidade;
import app.model.Nota;
import app.notas.NotasAdapter;
import app.notificacao.TokenRegistry;
import app.parcel.ParcelItem;
import app.scanner.ScannedBarcode;
import app.session.AccountStorage;
import app.session.ItemListAdapter;
import app.settings.LeitorSettings;
import app.ui.RalratroApp;
import app.validation.BarcodeValidationTask;

import app.data.pb_2;
import app.callbacks.o0_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One callback object serves many interfaces. For the methods that switch on kind, the kind picks
 * the branch, and target must be the type that branch casts it to, or a ClassCastException
 * follows.
 */
public final class ActionCallback implements i0.b_2.c_2, n.a_2, t8.e_2, NotasAdapter.OnItemClickListener, ItemListAdapter.OnItemClickListener, t8.c_2, z5.r_2.a_2, t5.g_2.a_2, ib.a_2.a_3, SFMCSdkReadyListener {
    public final int kind;
    public final Object target;

    /**
     * The pairing of kind and target is not checked here. A mismatch fails only when the callback
     * fires.
     */
    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void a(Object obj) {
        Rect rect = null;
        switch(this.kind) {
            case 2:
                BarcodeActivity barcodeActivity = (BarcodeActivity)this.target;
                List list = (List)obj;
                if(list.size() > 0) {
                    yb.a_2 barcode = (yb.a_2)list.get(0);
                    if(barcode != null) {
                        rect = barcode.b;
                    }
                    Size size = barcodeActivity.cameraSource.previewSize;
                    if(rect != null && size != null) {
                        float frameWidth = (float)size.getWidth();
                        float frameHeight = (float)size.getHeight();
                        // Orientation 2 is landscape. The preview frame's width and height are
                        // swapped there so each scale factor divides the matching view dimension.
                        // For example, a 1280x720 frame in a 1080x1920 portrait view gives scaleY
                        // 1920/1280 = 1.5 and scaleX 1080/720 = 1.5.
                        if(barcodeActivity.getResources().getConfiguration().orientation == 2) {
                            frameWidth = (float)size.getHeight();
                            frameHeight = (float)size.getWidth();
                        }
                        float scaleY = ((float)barcodeActivity.previewView.getHeight()) / frameWidth;
                        float scaleX = ((float)barcodeActivity.previewView.getWidth()) / frameHeight;
                        barcodeActivity.touchY = ((float)rect.left) * scaleX;
                        barcodeActivity.touchX = ((float)rect.top) * scaleY;
                        barcodeActivity.startX = ((float)rect.right) * scaleX;
                        barcodeActivity.startY = ((float)rect.bottom) * scaleY;
                        int bottom = barcodeActivity.delimiterView.getBottom();
                        int top = barcodeActivity.delimiterView.getTop();
                        int left = barcodeActivity.delimiterView.getLeft();
                        int right = barcodeActivity.delimiterView.getRight();
                        barcodeActivity.runOnUiThread(new ViewTask(3, barcodeActivity));
                        // The barcode is accepted only when its scaled box lies entirely inside
                        // delimiterView. Partly visible codes keep the scanner open.
                        if(barcodeActivity.touchY >= ((float)left) && barcodeActivity.startX <= ((float)right) && barcodeActivity.touchX >= ((float)top) && barcodeActivity.startY <= ((float)bottom)) {
                            ParcelItem parcelItem = new ParcelItem(barcode.a.a(), barcode.a.d(), barcode.a.c());
                            Intent intent = new Intent();
                            intent.putExtra("Barcode", parcelItem);
                            barcodeActivity.setResult(0, intent);
                            barcodeActivity.finish();
                        }
                    }
                }
                else {
                    // An empty list means no barcode was detected in this frame.
                    barcodeActivity.runOnUiThread(new UiTask(2, barcodeActivity));
                }
                return;
            default:
                MBLBarcodeActivity scannerActivity = (MBLBarcodeActivity)this.target;
                List list2 = (List)obj;
                if(list2.size() > 0) {
                    yb.a_2 barcode2 = (yb.a_2)list2.get(0);
                    Rect boundingBox = barcode2 != null ? barcode2.b : null;
                    // The camera source is created lazily here because previewSize is read from it
                    // on the next line.
                    if(scannerActivity.cameraSource == null) {
                        scannerActivity.createCameraSource(scannerActivity.cameraOptions);
                    }
                    Size size2 = scannerActivity.cameraSource.previewSize;
                    if(boundingBox != null && size2 != null) {
                        float frameWidth2 = (float)size2.getWidth();
                        float frameHeight2 = (float)size2.getHeight();
                        if(scannerActivity.getResources().getConfiguration().orientation == 2) {
                            frameWidth2 = (float)size2.getHeight();
                            frameHeight2 = (float)size2.getWidth();
                        }
                        float scaleY2 = ((float)scannerActivity.previewView.getHeight()) / frameWidth2;
                        float scaleX2 = ((float)scannerActivity.previewView.getWidth()) / frameHeight2;
                        scannerActivity.boxLeft = ((float)boundingBox.left) * scaleX2;
                        scannerActivity.boxTop = ((float)boundingBox.top) * scaleY2;
                        scannerActivity.boxRight = ((float)boundingBox.right) * scaleX2;
                        scannerActivity.boxBottom = ((float)boundingBox.bottom) * scaleY2;
                        int bottom2 = scannerActivity.delimiterView.getBottom();
                        int top2 = scannerActivity.delimiterView.getTop();
                        int left2 = scannerActivity.delimiterView.getLeft();
                        int right2 = scannerActivity.delimiterView.getRight();
                        scannerActivity.runOnUiThread(new UiTask(3, scannerActivity));
                        if(scannerActivity.boxLeft >= ((float)left2) && scannerActivity.boxRight <= ((float)right2) && scannerActivity.boxTop >= ((float)top2) && scannerActivity.boxBottom <= ((float)bottom2)) {
                            String rawValue = barcode2.a.a();
                            ScannedBarcode scannedBarcode = new ScannedBarcode(rawValue, barcode2.a.d(), barcode2.a.c());
                            Intent intent2 = new Intent();
                            intent2.putExtra("Barcode", scannedBarcode);
                            // The result Intent is replaced on every in-bounds frame. Validation
                            // or the listener, however, runs only for the first code read.
                            scannerActivity.setResult(0, intent2);
                            if(!scannerActivity.codeRead) {
                                scannerActivity.readCode = rawValue;
                                scannerActivity.codeRead = true;
                                String c = LeitorSettings.getInstance(scannerActivity).validationUrl;
                                String s = c == null ? null : c;
                                // With a validation URL set, the activity stays open while the
                                // task checks readCode. Without one, the listener is told at once
                                // and the activity finishes.
                                if(s != null) {
                                    scannerActivity.loadingView.setVisibility(0);
                                    String c2 = LeitorSettings.getInstance(scannerActivity).validationUrl;
                                    String s2 = c2 == null ? null : c2;
                                    BarcodeValidationTask validationTask = new BarcodeValidationTask(scannerActivity, scannerActivity, scannerActivity.readCode, s2);
                                    scannerActivity.validationTask = validationTask;
                                    validationTask.execute(new Void[0]);
                                    return;
                                }
                                if(LeitorSettings.getInstance(scannerActivity).listener != null) {
                                    LeitorSettings.getInstance(scannerActivity).listener.onBarcodeRead(scannerActivity.readCode);
                                }
                                scannerActivity.finish();
                                return;
                            }
                        }
                    }
                }
                else {
                    scannerActivity.runOnUiThread(new ViewTask(4, scannerActivity));
                }
        }
    }

    @Override
    public final Object apply(Object obj) {
        try {
            switch(this.kind) {
                case 1: {
                    x.s_2 result = (x.s_2) this.target;
                    Void input = (Void) obj;
                    Object staticValue = x.s_2.m;
                    // This branch returns target unchanged and ignores its input.
                    return result;
                }
                default: {
                    p6.b_2 backend = (p6.b_2) this.target;
                    p6.b_2.a_2 request = (p6.b_2.a_2) obj;
                    r7.a_2.v(request.a, "CctTransportBackend", "Making request to: %s");
                    HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                    // The connect timeout is fixed at 30 s. The read timeout comes from the
                    // backend's g.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.g);
                    connection.setDoOutput(true);
                    // Redirects are not followed here. A 301, 302 or 307 is returned below with
                    // its Location URL so the caller decides whether to resend.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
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
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new p6.b_2.b_3(responseCode, new URL(location), 0L);
                    }
                    if (responseCode != 200) {
                        return new p6.b_2.b_3(responseCode, null, 0L);
                    }
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                        // Only the wait value parsed from a 200 response is kept. It tells the
                        // caller how long to hold off before the next request.
                        long nextRequestWait = q6.n_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
                        return new p6.b_2.b_3(responseCode, null, nextRequestWait);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Every failure, including checked ones from getResponseCode or the response reader,
            // is rethrown unchanged because apply cannot declare checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onComplete(t8.g_2 task) {
        switch(this.kind) {
            case 6:
                SplashActivity splashActivity = (SplashActivity)this.target;
                int id = SplashActivity.initialState;
                // A failed token fetch clears the saved token instead of keeping an older one, and
                // nothing is registered.
                if(!task.o()) {
                    Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.j());
                    RalratroApp.saveGcmToken(null);
                    return;
                }
                String token = (String)task.k();
                ArrayList<FavoritoEntidade> arrayList = splashActivity.listEntities();
                TokenRegistry.registerToken(token, AccountStorage.getStoredAccount(splashActivity), arrayList);
                return;
            default:
                AncarApplication application = (AncarApplication)this.target;
                int intExtra = AncarApplication.DEFAULT_VALUE;
                if(!task.o()) {
                    Log.w("Notificacao", "Splash - Fetching FCM registration token failed", task.j());
                    RalratroApp.saveGcmToken(null);
                    return;
                }
                String s = (String)task.k();
                Bundle config = IntegradorMarketCloud.getConfig(RalratroApp.appContext);
                // The token has to be in the config before init, since init receives the config as
                // it is at that moment.
                config.putString("token", s);
                IntegradorMarketCloud.init(RalratroApp.appContext, config);
                IntegradorMarketCloud.checaContactKeyCliente(new Cliente(AccountStorage.getStoredAccountData(application.getBaseContext())), application.getBaseContext());
        }
    }

    @Override
    public final void onItemClick(View view, final int position) {
        switch(this.kind) {
            case 3:
                NotasActivity notasActivity = (NotasActivity)this.target;
                // Only items whose adapter type is 0 open a note. Every other item type ignores
                // the click.
                if(notasActivity.adapter.getTipoItem(position) != 0) {
                    return;
                }
                final Nota nota = notasActivity.notas.get(position);
                // The approved state is checked before reprovacao, so an approved note is logged
                // as approved even when it has a rejection reason.
                if(nota.aprovada) {
                    androidx.appcompat.widget.m_2 eventBundle = androidx.appcompat.widget.m_2.n(notasActivity);
                    eventBundle.c(R.string.ep_ga_categoria_nota_aprovada_ep, "categoria");
                    eventBundle.d("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", (Bundle)eventBundle.e);
                }
                else if(nota.reprovacao != null) {
                    androidx.appcompat.widget.m_2 eventBundle2 = androidx.appcompat.widget.m_2.n(notasActivity);
                    eventBundle2.c(R.string.ep_ga_categoria_nota_reprovada_ep, "categoria");
                    eventBundle2.d("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", (Bundle)eventBundle2.e);
                }
                else {
                    androidx.appcompat.widget.m_2 eventBundle3 = androidx.appcompat.widget.m_2.n(notasActivity);
                    eventBundle3.c(R.string.ep_ga_categoria_nota_pendente_ep, "categoria");
                    eventBundle3.d("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", (Bundle)eventBundle3.e);
                }
                // A tipo of 0 opens NotaActivity. Any other value opens NotaEletronicaActivity.
                Intent intent = nota.tipo == 0 ? new Intent(notasActivity, NotaActivity.class) : new Intent(notasActivity, NotaEletronicaActivity.class);
                intent.putExtra("nota", nota);
                notasActivity.startActivity(intent);
                return;
            default:
                ConhecaCuponsDeModalidadeFidelidadeFragment.onModalidadeClicked((ConhecaCuponsDeModalidadeFidelidadeFragment)this.target, view, position);
        }
    }

    @Override
    public final String h(i0.b_2.a_2 completer) {
        o0_2 session = (o0_2)this.target;
        // The null check and the assignment of n run under session.a, so two concurrent calls
        // cannot both see n as null.
        synchronized(session.a) {
            pb_2.j("Release completer expected to be null", session.n == null);
            session.n = completer;
            return "Release[session=" + session + "]";
        }
    }

    @Override
    public final void c(ib.b_2 provider) {
        ja.a_2 proxy = (ja.a_2)this.target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        ga.a_2 connector = (ga.a_2)provider.get();
        androidx.lifecycle.o_2 eventLogger = new androidx.lifecycle.o_2(connector);
        ja.b_2 listener = new ja.b_2();
        ga.b_2 handle = connector.b("clx", listener);
        // The "clx" origin is tried first and "crash" only as a fallback. Success under "crash" is
        // logged as a warning.
        if(handle == null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            handle = connector.b("crash", listener);
            if(handle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if(handle != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            d2.q_2 breadcrumbReceiver = new d2.q_2(8);
            la.c_2 blockingLogger = new la.c_2(eventLogger, TimeUnit.MILLISECONDS);
            // While holding the proxy's lock, breadcrumbs already held in proxy.c are fed to the
            // new receiver, and only then is the proxy switched to it.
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
        List rules = (List)this.target;
        HashMap initialMapping = u5.b_2.m;
        // File layout: 4-byte little-endian header length, a JSON header mapping tensor names to
        // their shapes, then the float data of each tensor in sorted name order.
        HashMap<String, u5.a_2> tensors = null;
        try {
            InputStream fileStream = new FileInputStream(decryptFile);
            int available = fileStream.available();
            DataInputStream dataStream = new DataInputStream(fileStream);
            byte[] bytes = new byte[available];
            dataStream.readFully(bytes);
            dataStream.close();
            if(available >= 4) {
                ByteBuffer headerBuffer = ByteBuffer.wrap(bytes, 0, 4);
                headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int headerLength = headerBuffer.getInt();
                // The data section starts right after the header. For example, a header length of
                // 20 puts the first tensor at byte 24.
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
                        // Keys are sorted because the float blocks are stored in sorted name
                        // order. Reading them in JSON order would assign data to the wrong
                        // tensors.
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
                        // If any tensor would run past the end of the file, the whole file is
                        // rejected, not just that tensor. For example, shape [2, 3] is 6 floats,
                        // so it needs 24 bytes from offset.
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
        // The parse yields null on a short file, a truncated tensor or any exception, and then no
        // rules run.
        if(tensors != null) {
            renamedTensors = new HashMap<>();
            HashMap nameMapping = u5.b_2.m;
            for(Map.Entry<String, u5.a_2> entry : tensors.entrySet()) {
                String key = entry.getKey();
                if(nameMapping.containsKey(entry.getKey())) {
                    key = (String)nameMapping.get(entry.getKey());
                    // A name that maps to null throws away the whole renamed set. No interpreter
                    // is then built and no rules are processed.
                    if(key == null) {
                        renamedTensors = null;
                        break;
                    }
                }
                renamedTensors.put(key, entry.getValue());
            }
        }
        u5.b_2 interpreter;
        // A failure while building the interpreter is treated the same as having no tensors.
        if(renamedTensors != null) {
            try {
                interpreter = new u5.b_2(renamedTensors);
            }
            catch(Exception e) {
                interpreter = null;
            }
        }
        else {
            interpreter = null;
        }
        if(interpreter != null) {
            for(u5.c_2.b_2 rule : (List<u5.c_2.b_2>) rules) {
                String filePath = androidx.fragment.app.u0_2.j(new StringBuilder().append(rule.a).append('_'), rule.d, "_rule");
                String url = rule.c;
                o5.b_2 ruleDownloadCallback = new o5.b_2(rule, interpreter);
                File targetFile = new File(c8.y_2.i(), filePath);
                // A rule file is downloaded only when it has a URL and is not already on disk.
                // Otherwise the callback gets the local file directly, even if that file does not
                // exist because the URL is null.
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
        String errorData = (String)this.target;
        int facebookState = FacebookException.d;
        if(shouldLog) {
            try {
                f6.a_2 metadata = new f6.a_2(errorData);
                // Only metadata with both b and c present is passed on. Parse errors are ignored
                // so logging never throws.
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
        // The events held in target are passed on as they are once the SDK reports it is ready.
        SFMCSdk.Companion.d((Event[]) this.target, sdk);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
