/*
 * Checks what happens when a receipt is sent after the server has already closed the device's
 * session. Setup stores a client record and a live session cookie in shared preferences, then
 * closes that session on the stub server while the device keeps its cookie. The test opens the
 * receipt screen and taps the normal send button. It answers the camera request with a JPEG
 * written to disk beforehand, then waits for the dialog whose message is the session-expired text.
 * It then checks that dialog's title, that the stored cookie is now empty and that the server's
 * receipt count has not changed. Finally it taps OK and expects an intent with the clear-top flag
 * for the home activity or a subclass.
 */
package merged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.session.AccountStorage;
import br.com.ralratro.mobitsplaza.TipoEnvioNotasActivity;
import br.com.ralratro.mobitsplaza.ancar.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * The session-expired dialog (DeferredTask kind 1, run by the receipt screen's -401 branch): a
 * receipt sent after the server ended the session signs the account out on the device, says so,
 * and its OK goes back to the start screen. Nothing is stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {

    /**
     * A fresh stub server for each test, so the receipt count and the closed session belong to
     * this test alone.
     */
    private MallServer server;
    /**
     * Starts the activities under test.
     */
    private AppDriver driver;
    /**
     * The application context; all shared preferences written in setup live on it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = Servers.fresh();
        app = RuntimeEnvironment.getApplication();
        // The account is copied by parsing its string form, so removing "senha" below changes only
        // the copy and never the server's own record.
        JSONObject conta = new JSONObject(server.accounts().getJSONObject("1").toString());
        conta.remove("senha");
        // commit() writes synchronously, so the client record is in place before any activity
        // reads it.
        app.getSharedPreferences("cliente", Context.MODE_PRIVATE).edit().putString("cliente_objeto", conta.toString()).commit();
        // openSession returns the cookie text that the app stores as its account cookie.
        String cookie = server.openSession("1");
        app.getSharedPreferences("conta_shopping", Context.MODE_PRIVATE).edit().putString("cookie_conta_shopping", cookie).commit();
        // the server ends the session; the device still holds its cookie
        Matcher sid = Pattern.compile("=([0-9a-f]+)").matcher(cookie);
        // The assertion also guards group(1), which throws if find() matched nothing; for a cookie
        // such as "_mall_session=abc; path=/" the captured id is "abc".
        assertTrue(sid.find());
        // After this call the cookie on the device names a session the server no longer has.
        server.closeSession(sid.group(1));
        // Camera permission is granted up front, because the test expects the send button to fire
        // the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        driver = new AppDriver();
    }

    @Test
    public void aReceiptSentOnAnExpiredSessionSignsOutAndGoesBackToTheStart() throws Exception {
        // The number of receipts stored for account "1" before sending, compared after the dialog
        // to show nothing was added.
        int enviados = server.data.getJSONObject("recibos").getJSONArray("1").length();
        // as the receipt list's "new receipt" button opens it
        Intent intent = new Intent(app, TipoEnvioNotasActivity.class);
        intent.putExtra("chave_leitor_mobile", "chave-leitor");
        TipoEnvioNotasActivity envio = (TipoEnvioNotasActivity) driver.start(intent);

        // The normal send option must start the image-capture intent for a result, which the next
        // lines check.
        envio.findViewById(R.id.button_normal).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(envio).getNextStartedActivityForResult();
        assertNotNull("the camera opens", camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result below carries no data intent, so the photo exists only as this file, written
        // before the result is delivered.
        photograph(new File(envio.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg"));
        // Delivering RESULT_OK lets the screen go on to send the receipt to the server.
        shadowOf(envio).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // A one-element array lets the polling lambda store the dialog it found, since a captured
        // local must be effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        // Polls dialog() until it returns a dialog or 15,000 ms pass.
        assertTrue("the session-expired dialog", AppDriver.waitFor(() -> (shown[0] = dialog()) != null, 15_000));
        assertEquals(app.getString(R.string.erro),
                ((TextView) shown[0].findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // An empty cookie is how stored account state reads after sign-out.
        assertEquals("signed out on the device", "", AccountStorage.getAccountCookie(envio));
        assertEquals("nothing stored", enviados, server.data.getJSONObject("recibos").getJSONArray("1").length());

        // Clears the camera intent and any earlier starts, so the next intent read must come from
        // the OK button.
        shadowOf(envio).clearNextStartedActivities();
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the click, so the intent it starts is
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent inicio = shadowOf(envio).getNextStartedActivity();
        assertNotNull("OK goes back to the start", inicio);
        // isAssignableFrom also accepts a subclass of the home activity; the class name is the
        // failure message.
        assertTrue(inicio.getComponent().getClassName(),
                DestaquesActivity.class.isAssignableFrom(Class.forName(inicio.getComponent().getClassName())));
        // Masking keeps only the clear-top bit, so other flags on the intent don't affect the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** The session-expired dialog on screen, or null. */
    private AlertDialog dialog() {
        // Looks at every dialog shown so far and picks the first that is still showing and whose
        // message view holds the session-expired text; contentEquals compares against any
        // CharSequence, styled text included.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView message = d.findViewById(android.R.id.message);
                if (message != null && app.getString(R.string.erro_sessao_expirada).contentEquals(message.getText())) return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Writes a 600 by 900 all-white JPEG at quality 90, creating the parent folder first, since it
     * may not exist yet in a fresh test environment.
     */
    private static void photograph(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
