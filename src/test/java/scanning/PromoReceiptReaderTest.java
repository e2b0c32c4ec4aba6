/*
 * Robolectric tests that drive the promotions module from a mall-opened promotion through the QR
 * reader to a receipt sent to the mall server. Each test opens a session on a fresh server and
 * starts the promotion with that session's cookie. It then follows the "new receipt" and QR
 * buttons, takes the reader intent the receipt screen starts for a result, and has the reader's
 * result delivered back. It finally checks that the receipt screen moves on to the receipts list
 * and that the server stored the receipt. The session singleton is cleared before each test, so
 * every run starts signed out.
 */
package scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import app.parcel.ParcelItem;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;
import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.zenvanex.NotasActivity;
import br.com.ralratro.zenvanex.PromocaoActivity;
import br.com.ralratro.zenvanex.TipoEnvioNotasActivity;
import br.com.ralratro.zenvanex.model.SessionManager;
import integration.CartaoIntentFactory;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * The promotions module's receipt reader: from a promotion the mall opened, "new receipt" and the
 * QR code button open the camera reader; the NFC-e code read inside the frame comes back to the
 * screen, which sends its url to the promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoReceiptReaderTest {

    /** An NFC-e of a store of the promotion (CNPJ 12.345.678/0001-90 inside the access key). */
    static final String URL_NFCE = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000190650010000099991123456789|2|1|1|F0A1";
    /**
     * Promotion id passed to the module in the launch intent and expected back as promo_id on the
     * stored receipt.
     */
    static final long NATAL = 501;

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so the receipts list read at the end holds only what this test
        // sent.
        server = Servers.fresh();
        // The camera is installed before any reader starts, so the reader's camera source can
        // later be fed frames by Camera.detect.
        Camera.install();
        // the module keeps its session in a process-wide singleton: signed out at the start
        Field instance = SessionManager.class.getDeclaredField("instance");
        // setAccessible allows the write even if the field is not public; the null target works
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        driver = new AppDriver();
    }

    @Test
    public void aReceiptQrCodeReadInsideTheFrameIsSentToThePromotion() throws Exception {
        // Maria is signed in on the mall; the mall opens the promotion in the module with its session
        String cookie = server.openSession("1");
        Context app = RuntimeEnvironment.getApplication();
        // The cookie from openSession and the document number are what the module later sends as
        // the receipt's cpf; the true flag is passed as given.
        Intent fromMall = CartaoIntentFactory.criarIntent(app, NATAL, true, cookie, "52998224725");
        PromocaoActivity promocao = (PromocaoActivity) driver.start(fromMall);
        // Participation only shows after the module has checked the session with the server, hence
        // the long wait before any button is used.
        assertTrue("Maria takes part", AppDriver.waitFor(
                () -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE, 20_000));

        promocao.findViewById(R.id.novaNotaButton).performClick();
        TipoEnvioNotasActivity envio = (TipoEnvioNotasActivity) driver.follow(promocao, 5_000);
        assertNotNull(envio);
        envio.findViewById(R.id.qrcodeNotaButton).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        assertTrue("the reader opens", AppDriver.waitFor(() -> (opened[0] = shadowOf(envio).getNextStartedActivityForResult()) != null, 5_000));
        // Cleared so the later wait for the next started activity does not pick up the reader's
        // own launch.
        shadowOf(envio).clearNextStartedActivities();
        assertEquals(BarcodeActivity.class.getName(), opened[0].intent.getComponent().getClassName());
        // The receipt screen asks the reader for QR codes only; 0 is the default if the extra is
        // missing.
        assertEquals(Barcode.FORMAT_QR_CODE, opened[0].intent.getIntExtra("BarcodeFormat", 0));

        BarcodeActivity reader = (BarcodeActivity) driver.start(opened[0].intent);
        // The preview has no size until layout, and the frame check needs real view bounds, so the
        // test waits for a non-zero height.
        assertTrue(AppDriver.waitFor(() -> reader.previewView.getHeight() > 0, 5_000));
        View frame = reader.delimitadorView;
        // Inset 8 px on every side, so the code's box lies strictly within the frame view and
        // passes the frame rule.
        Rect inside = new Rect(frame.getLeft() + 8, frame.getTop() + 8, frame.getRight() - 8, frame.getBottom() - 8);
        // a camera frame as large as the preview (portrait), so the code's box maps 1:1 to the screen
        Camera.detect(reader.cameraSource, new Size(reader.previewView.getHeight(), reader.previewView.getWidth()),
                Camera.barcode(URL_NFCE, URL_NFCE, Barcode.TYPE_URL, Barcode.FORMAT_QR_CODE, inside));
        assertTrue("the code read closes the reader", AppDriver.waitFor(reader::isFinishing, 5_000));
        // Hands the reader's result code and intent to the receipt screen as the answer to the
        // intent it started.
        shadowOf(envio).receiveResult(opened[0].intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        Intent[] back = new Intent[1];
        // The send goes to the server before the receipts screen opens, so this wait is longer
        // than the reader waits.
        assertTrue("sent, back to the receipts", AppDriver.waitFor(() -> (back[0] = shadowOf(envio).getNextStartedActivity()) != null, 20_000));
        assertEquals(NotasActivity.class.getName(), back[0].getComponent().getClassName());
        JSONArray notas = server.data.getJSONArray("ep_notas");
        // The last entry is taken because the server appends each receipt it receives.
        JSONObject enviada = notas.getJSONObject(notas.length() - 1);
        assertEquals("52998224725", enviada.getString("cpf"));
        assertEquals(NATAL, enviada.getLong("promo_id"));
        // The key is the part of the url's p parameter before the first '|', so the module must
        // extract it rather than send the whole url.
        assertEquals("35261212345678000190650010000099991123456789", enviada.getString("chave_acesso"));
    }

    @Test
    public void aCodeReadWhileTheScreenWasRecreatedStillReachesIt() throws Exception {
        String cookie = server.openSession("1");
        Context app = RuntimeEnvironment.getApplication();
        // Same start as the first test, but the receipt screen is built below with an
        // ActivityController so it can be recreated.
        PromocaoActivity promocao = (PromocaoActivity) driver.start(CartaoIntentFactory.criarIntent(app, NATAL, true, cookie, "52998224725"));
        assertTrue(AppDriver.waitFor(() -> promocao.findViewById(R.id.participandoLayout).getVisibility() == View.VISIBLE, 20_000));
        promocao.findViewById(R.id.novaNotaButton).performClick();
        Intent[] envioIntent = new Intent[1];
        // The receipt screen is not followed through the driver; its intent is captured and built
        // by hand.
        assertTrue(AppDriver.waitFor(() -> (envioIntent[0] = shadowOf(promocao).getNextStartedActivity()) != null, 5_000));
        ActivityController<TipoEnvioNotasActivity> envio = Robolectric.buildActivity(TipoEnvioNotasActivity.class, envioIntent[0]).setup();
        envio.get().findViewById(R.id.qrcodeNotaButton).performClick();
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        assertTrue("the reader opens", AppDriver.waitFor(() -> (opened[0] = shadowOf(envio.get()).getNextStartedActivityForResult()) != null, 5_000));

        // the screen is recreated (turned, say) while the reader is open; the code read still reaches it
        envio.recreate();
        // The result the reader would return: a ParcelItem under the "Barcode" extra holding the
        // url as raw value and display value.
        Intent lido = new Intent().putExtra("Barcode", new ParcelItem(URL_NFCE, Barcode.FORMAT_QR_CODE, URL_NFCE));
        // The original request code is reused, so the recreated screen must recognise a request
        // made by its previous instance.
        shadowOf(envio.get()).callOnActivityResult(opened[0].requestCode, Activity.RESULT_OK, lido);
        Intent[] back = new Intent[1];
        // Each poll takes one started activity off the queue, so any other screen started first is
        // skipped until the receipts screen comes up.
        assertTrue("sent, back to the receipts", AppDriver.waitFor(() -> (back[0] = shadowOf(envio.get()).getNextStartedActivity()) != null
                && NotasActivity.class.getName().equals(back[0].getComponent().getClassName()), 20_000));
        JSONArray notas = server.data.getJSONArray("ep_notas");
        assertEquals("35261212345678000190650010000099991123456789", notas.getJSONObject(notas.length() - 1).getString("chave_acesso"));
    }
}
