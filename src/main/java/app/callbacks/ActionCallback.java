/*
 * Turns three kinds of asynchronous results into screen-specific actions, using the integer kind
 * fixed at construction to pick the branch and the untyped target as the screen to act on. The
 * barcode branches take the first detected barcode, scale its bounding box from camera-frame
 * pixels to preview-view pixels, and accept it only when the scaled box lies wholly inside the
 * delimiter view. An accepted code is packed into a ParcelItem under the "Barcode" extra. The
 * token branches feed a fetched registration token to push registration or to the
 * IntegradorMarketCloud setup, and the click branch logs an analytics event before opening a note
 * screen.
 */
package app.callbacks;

import android.app.Activity;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

import analytics.AnalyticsEvent;
import app.database.FavoritoEntidade;
import app.model.Cliente;
import br.com.ralratro.zenvanex.model.Nota;
import listeners.RecyclerItemClickListener;
import push.TokenRegistry;
import app.parcel.ParcelItem;
import app.session.AccountStorage;
import app.settings.LeitorSettings;
import app.ui.RalratroApp;
import app.validation.BarcodeValidationTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One callback object serves many interfaces. For the methods that switch on kind, the kind picks
 * the branch, and target must be the type that branch casts it to, or a ClassCastException
 * follows. Kinds: 2 barcodes of the zenvanex scanner, default the MBL reader's (onSuccess); 6
 * Splash and 7 AncarApplication FCM token (onComplete); 3 notes list, default (4) the loyalty
 * coupon-modality list (onItemClick). (The library lambdas R8 had merged in are in MergedLibraryLambdas, out of the
 * build.)
 */
public final class ActionCallback implements OnSuccessListener, RecyclerItemClickListener.OnItemClickListener, OnCompleteListener {
    /**
     * Selects the branch in every callback method; a kind that matches no case falls to that
     * method's default branch.
     */
    public final int kind;
    /**
     * Screen or application the chosen branch casts and mutates; it must match the kind's expected
     * type.
     */
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Stays null when the first list element is null, which skips all mapping below.
        Rect rect = null;
        switch(this.kind) {
            case 2:
                BarcodeActivity barcodeActivity = (BarcodeActivity)this.target;
                List list = (List)obj;
                // An empty result means no barcode in this frame and only posts a UI task.
                if(list.size() > 0) {
                    Barcode barcode = (Barcode)list.get(0);
                    if(barcode != null) {
                        rect = barcode.getBoundingBox();
                    }
                    // A null preview size skips mapping, since no scale factor can be computed.
                    Size size = barcodeActivity.cameraSource.previewSize;
                    if(rect != null && size != null) {
                        float frameWidth = (float)size.getWidth();
                        float frameHeight = (float)size.getHeight();
                        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; in portrait the
                        // frame's width is divided into the view's height, so the frame counts as
                        // rotated against the view.
                        if(barcodeActivity.getResources().getConfiguration().orientation == 2) {
                            frameWidth = (float)size.getHeight();
                            frameHeight = (float)size.getWidth();
                        }
                        // Example: a 1280x720 preview in portrait on a 1080x1920 view gives scaleY
                        // = 1920/1280 = 1.5 and scaleX = 1080/720 = 1.5, so rect.left 100 becomes
                        // 150.
                        float scaleY = ((float)barcodeActivity.previewView.getHeight()) / frameWidth;
                        float scaleX = ((float)barcodeActivity.previewView.getWidth()) / frameHeight;
                        // Mapped edges go into the activity's fields touchY (left), touchX (top),
                        // startX (right) and startY (bottom); the containment test reads them back
                        // from there.
                        barcodeActivity.touchY = ((float)rect.left) * scaleX;
                        barcodeActivity.touchX = ((float)rect.top) * scaleY;
                        barcodeActivity.startX = ((float)rect.right) * scaleX;
                        barcodeActivity.startY = ((float)rect.bottom) * scaleY;
                        int bottom = barcodeActivity.delimitadorView.getBottom();
                        int top = barcodeActivity.delimitadorView.getTop();
                        int left = barcodeActivity.delimitadorView.getLeft();
                        int right = barcodeActivity.delimitadorView.getRight();
                        // Posted before the test, so it runs whether or not the code is accepted.
                        barcodeActivity.runOnUiThread(new ViewTask(3, barcodeActivity));
                        // All four edges must fall inside the delimiter's bounds; a barcode
                        // straddling any edge is ignored for this result.
                        if(barcodeActivity.touchY >= ((float)left) && barcodeActivity.startX <= ((float)right) && barcodeActivity.touchX >= ((float)top) && barcodeActivity.startY <= ((float)bottom)) {
                            // Raw value, value type and display value are copied so the caller
                            // receives them through the result intent.
                            ParcelItem parcelItem = new ParcelItem(barcode.getRawValue(), barcode.getValueType(), barcode.getDisplayValue());
                            Intent intent = new Intent();
                            intent.putExtra("Barcode", parcelItem);
                            barcodeActivity.setResult(Activity.RESULT_CANCELED, intent);
                            barcodeActivity.finish();
                        }
                    }
                }
                else {
                    barcodeActivity.runOnUiThread(new UiTask(2, barcodeActivity));
                }
                return;
            default:
                // Same mapping as kind 2, but stored in the boxLeft/boxTop/boxRight/boxBottom
                // fields and followed by a one-shot read step.
                MBLBarcodeActivity scannerActivity = (MBLBarcodeActivity)this.target;
                List list2 = (List)obj;
                if(list2.size() > 0) {
                    Barcode barcode2 = (Barcode)list2.get(0);
                    // A null first barcode leaves boundingBox null and skips all processing.
                    Rect boundingBox = barcode2 != null ? barcode2.getBoundingBox() : null;
                    // The camera source is built on demand from the stored options so previewSize
                    // can be read below.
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
                            String rawValue = barcode2.getRawValue();
                            ParcelItem scannedBarcode = new ParcelItem(rawValue, barcode2.getValueType(), barcode2.getDisplayValue());
                            Intent intent2 = new Intent();
                            intent2.putExtra("Barcode", scannedBarcode);
                            scannerActivity.setResult(Activity.RESULT_CANCELED, intent2);
                            // codeRead latches on the first accepted code; later detections still
                            // reach setResult above but trigger no validation, listener call or
                            // finish.
                            if(!scannerActivity.codeRead) {
                                scannerActivity.readCode = rawValue;
                                scannerActivity.codeRead = true;
                                String c = LeitorSettings.getInstance(scannerActivity).validationUrl;
                                String s = c == null ? null : c;
                                // A configured validation URL shows the loading view and hands the
                                // code to BarcodeValidationTask; the reference is kept on the
                                // activity, and this branch returns without finishing.
                                if(s != null) {
                                    scannerActivity.loadingView.setVisibility(View.VISIBLE);
                                    String c2 = LeitorSettings.getInstance(scannerActivity).validationUrl;
                                    String s2 = c2 == null ? null : c2;
                                    BarcodeValidationTask validationTask = new BarcodeValidationTask(scannerActivity, scannerActivity, scannerActivity.readCode, s2);
                                    scannerActivity.validationTask = validationTask;
                                    validationTask.execute(new Void[0]);
                                    return;
                                }
                                // With no URL the configured listener, if any, gets the code, then
                                // the activity finishes at once.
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
                    // No barcode in this frame, so only ViewTask(4) is posted.
                    scannerActivity.runOnUiThread(new ViewTask(4, scannerActivity));
                }
        }
    }


    @Override
    public final void onComplete(Task task) {
        switch(this.kind) {
            case 6:
                SplashActivity splashActivity = (SplashActivity)this.target;
                int id = SplashActivity.initialState;
                // On failure the stored token is cleared by saving null, and nothing is
                // registered.
                if(!task.isSuccessful()) {
                    Log.w("Notificacao", "Splash - recuperarTokenNotificacao - Fetching FCM registration token failed", task.getException());
                    RalratroApp.saveGcmToken(null);
                    return;
                }
                // The task's result must be the token string, or the cast fails.
                String token = (String)task.getResult();
                ArrayList<FavoritoEntidade> arrayList = splashActivity.listEntities();
                // Registration sends the token together with the account cookie and the splash
                // screen's favourite entities.
                TokenRegistry.register(token, AccountStorage.getAccountCookie(splashActivity), arrayList);
                return;
            default:
                AncarApplication application = (AncarApplication)this.target;
                int intExtra = AncarApplication.DEFAULT_VALUE;
                if(!task.isSuccessful()) {
                    Log.w("Notificacao", "Splash - Fetching FCM registration token failed", task.getException());
                    RalratroApp.saveGcmToken(null);
                    return;
                }
                String s = (String)task.getResult();
                // The token is added to the existing config before init, and the contact-key check
                // runs only after init has received it.
                Bundle config = IntegradorMarketCloud.getConfig(RalratroApp.appContext);
                config.putString("token", s);
                IntegradorMarketCloud.init(RalratroApp.appContext, config);
                IntegradorMarketCloud.checaContactKeyCliente(new Cliente(application.getBaseContext()), application.getBaseContext());
        }
    }

    @Override
    public final void onItemClick(View view, final int position) {
        switch(this.kind) {
            case 3:
                NotasActivity notasActivity = (NotasActivity)this.target;
                // Only item type 0 opens a note; other rows are ignored, and position also indexes
                // notas directly, so adapter positions must line up with that list.
                if(notasActivity.adapter.getTipoItem(position) != 0) {
                    return;
                }
                final Nota nota = notasActivity.notas.get(position);
                // Category precedence: approved first, then rejected when reprovacao is set,
                // otherwise pending; every case logs "ver_item" with the promotion name.
                if(nota.aprovada) {
                    AnalyticsEvent eventBundle = new AnalyticsEvent(notasActivity);
                    eventBundle.put(R.string.ep_ga_categoria_nota_aprovada_ep, "categoria");
                    eventBundle.put("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", eventBundle.params);
                }
                else if(nota.reprovacao != null) {
                    AnalyticsEvent eventBundle2 = new AnalyticsEvent(notasActivity);
                    eventBundle2.put(R.string.ep_ga_categoria_nota_reprovada_ep, "categoria");
                    eventBundle2.put("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", eventBundle2.params);
                }
                else {
                    AnalyticsEvent eventBundle3 = new AnalyticsEvent(notasActivity);
                    eventBundle3.put(R.string.ep_ga_categoria_nota_pendente_ep, "categoria");
                    eventBundle3.put("item_nome", notasActivity.promocao.nome);
                    notasActivity.analytics.logEvent("ver_item", eventBundle3.params);
                }
                // tipo 0 opens NotaActivity and any other value opens NotaEletronicaActivity; the
                // note travels under the "nota" extra.
                Intent intent = nota.tipo == 0 ? new Intent(notasActivity, NotaActivity.class) : new Intent(notasActivity, NotaEletronicaActivity.class);
                intent.putExtra("nota", nota);
                notasActivity.startActivity(intent);
                return;
            default:
                // The view and position pass unchanged to the fragment's static handler, with
                // target as the fragment.
                ConhecaCuponsDeModalidadeFidelidadeFragment.onModalidadeClicked((ConhecaCuponsDeModalidadeFidelidadeFragment)this.target, view, position);
        }
    }

}
