/*
 * Robolectric tests of the menu's QR screen and the camera reader it opens. The helper scan opens
 * the screen, checks the reader launch (request code, QR format), and feeds the reader one
 * detected barcode. It then returns the reader's result to the screen. The tests look at which
 * result button the screen shows for each barcode type and at the intent that button starts. A
 * final test leaves the reader without a code and checks that the screen keeps its initial state.
 */
package scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.parcel.ParcelItem;
import app.ui.RalratroApp;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;

/**
 * The QR code reader of the menu: its button opens the camera reader, a code the detector finds
 * comes back as the "Barcode" extra, and the screen offers the action that fits its type.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeReaderTest {

    /**
     * A new driver is created for each test in the setup method.
     */
    private AppDriver driver;

    @Before
    public void device() throws Exception {
        // The camera must be installed before a reader starts, since the reader is expected to
        // find the back camera and build its controller.
        Camera.install();
        driver = new AppDriver();
    }

    /** Opens the QR screen as the menu does, reads the code with the camera reader, returns the screen. */
    private QRCodeActivity scan(Barcode code) throws Exception {
        // The intent targets the runtime class of whatever the sdk manager resolves for
        // QRCodeActivity, so a replacement screen class is opened as the menu would open it.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(),
                RalratroApp.sdkManager.resolve(QRCodeActivity.class).getClass());
        QRCodeActivity qr = (QRCodeActivity) driver.start(menu);

        qr.findViewById(R.id.qrcode_capturar).performClick();
        // Read straight after the click with no wait, so the button must start the reader
        // synchronously.
        ShadowActivity.IntentForResult opened = shadowOf(qr).getNextStartedActivityForResult();
        assertNotNull("the button opens the reader", opened);
        // Cleared so a button tapped later is found by getNextStartedActivity rather than the
        // reader launch.
        shadowOf(qr).clearNextStartedActivities();
        assertEquals(BarcodeActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The request code the screen uses to recognise the reader's answer.
        assertEquals(1001, opened.requestCode);
        assertEquals(Barcode.FORMAT_QR_CODE, opened.intent.getIntExtra("BarcodeFormat", 0));

        BarcodeActivity reader = (BarcodeActivity) driver.start(opened.intent);
        assertNotNull("the reader found the back camera and built its camera source", reader.cameraController);
        // This reader is given a plain 640×480 frame with no preview mapping, and the code is
        // still expected to close it.
        Camera.detect(reader.cameraController, new Size(640, 480), code);
        assertTrue("the first code read closes the reader", AppDriver.waitFor(reader::isFinishing, 5_000));

        // Delivers the reader's result code and intent to the QR screen under the intent it
        // started.
        shadowOf(qr).receiveResult(opened.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        return qr;
    }

    private static Intent clickAndFollow(Activity activity, View button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void theReaderReturnsTheCodeReadAndAnSmsCodeOpensTheMessageComposer() throws Exception {
        // Raw value and display value differ: the button shows the display value (the number), not
        // the whole SMSTO text.
        Barcode sms = Camera.barcode("SMSTO:5511999990000:Oi", "5511999990000", Barcode.TYPE_SMS,
                Barcode.FORMAT_QR_CODE, new android.graphics.Rect(10, 10, 60, 60));
        QRCodeActivity qr = scan(sms);

        Button button = qr.findViewById(R.id.qrcode_result_sms);
        assertEquals("5511999990000", button.getText().toString());
        // Only the button for the code's type is visible; the site button stays hidden for an SMS.
        assertEquals(View.GONE, qr.findViewById(R.id.qrcode_result_site).getVisibility());
        Intent composer = clickAndFollow(qr, button);
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        // The message text from the code does not appear in the sms: uri the composer receives.
        assertEquals("sms:5511999990000", composer.getDataString());
    }

    @Test
    public void aUrlOpensTheBrowserAndAPdfOpensInTheDocumentViewer() throws Exception {
        QRCodeActivity qr = scan(Camera.qr("www.ralratro.com.br/promocoes", Barcode.TYPE_URL));
        Button site = qr.findViewById(R.id.qrcode_result_site);
        assertEquals("www.ralratro.com.br/promocoes", site.getText().toString());
        Intent browser = clickAndFollow(qr, site);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.ralratro.com.br/promocoes", browser.getDataString());
        // a scheme in capitals is a scheme too
        qr = scan(Camera.qr("HTTP://WWW.RALRATRO.COM.BR", Barcode.TYPE_URL));
        // The capitalised scheme is recognised as a scheme, so nothing is prepended and the text
        // is passed through unchanged.
        assertEquals("HTTP://WWW.RALRATRO.COM.BR", clickAndFollow(qr, qr.findViewById(R.id.qrcode_result_site)).getDataString());

        qr = scan(Camera.qr("https://ralratro.com.br/regulamento.PDF", Barcode.TYPE_URL));
        browser = clickAndFollow(qr, qr.findViewById(R.id.qrcode_result_site));
        // The .PDF extension is matched regardless of case, and the document url is appended
        // unencoded after url= in the viewer address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://ralratro.com.br/regulamento.PDF",
                browser.getDataString());
    }

    @Test
    public void aPhoneNumberIsDialledAndAnEmailAddressOpensTheMailChooser() throws Exception {
        QRCodeActivity qr = scan(Camera.barcode("tel:+55 11 3456-7890", "tel:+55 11 3456-7890", Barcode.TYPE_PHONE,
                Barcode.FORMAT_QR_CODE, new android.graphics.Rect(10, 10, 60, 60)));
        Button tel = qr.findViewById(R.id.qrcode_result_tel);
        // The button text drops the tel: prefix.
        assertEquals("+55 11 3456-7890", tel.getText().toString());
        Intent dial = clickAndFollow(qr, tel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial uri has the hyphen removed and its spaces percent-encoded, so %20 is turned
        // back into a space before comparing.
        assertEquals("tel:+55 11 34567890", dial.getData().toString().replace("%20", " "));

        qr = scan(Camera.barcode("mailto:sac@ralratro.com.br", "mailto:sac@ralratro.com.br", Barcode.TYPE_EMAIL,
                Barcode.FORMAT_QR_CODE, new android.graphics.Rect(10, 10, 60, 60)));
        Button email = qr.findViewById(R.id.qrcode_result_email);
        assertEquals("sac@ralratro.com.br", email.getText().toString());
        Intent chooser = clickAndFollow(qr, email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT, with the address as the first
        // element of EXTRA_EMAIL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("sac@ralratro.com.br", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void plainTextIsShownAndTextWithAnSmsOrAppLinkGetsItsButton() throws Exception {
        QRCodeActivity qr = scan(Camera.qr("Bem-vindo ao Ralratro Plaza", Barcode.TYPE_TEXT));
        TextView text = qr.findViewById(R.id.qrcode_default_result);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Bem-vindo ao Ralratro Plaza", text.getText().toString());
        // For plain text the result group stays hidden and only the text view shows the value.
        assertEquals(View.GONE, qr.findViewById(R.id.qrcode_result).getVisibility());
        // Showing plain text starts nothing.
        assertNull(shadowOf(qr).getNextStartedActivity());

        // Declared as text, yet the lowercase smsto: prefix is still recognised and gets the SMS
        // button.
        qr = scan(Camera.qr("smsto:5511988887777:Quero participar", Barcode.TYPE_TEXT));
        Button sms = qr.findViewById(R.id.qrcode_result_sms);
        assertEquals("5511988887777", sms.getText().toString());
        Intent composer = clickAndFollow(qr, sms);
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("sms:5511988887777", composer.getDataString());

        // A link whose scheme is the app's package name, built at run time so it matches any
        // build's package.
        String appLink = qr.getPackageName() + "://app?t=cupom&ccv=cafe10&cf=normal";
        qr = scan(Camera.qr(appLink, Barcode.TYPE_TEXT));
        // The app link is offered on the site button and opened with ACTION_VIEW as is.
        Intent open = clickAndFollow(qr, qr.findViewById(R.id.qrcode_result_site));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(appLink, open.getDataString());
        // the app's own link opens the splash screen, which reads the link
        ResolveInfo target = qr.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no screen takes " + appLink, target);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void leavingTheReaderWithoutACodeKeepsTheScreenAsItWas() throws Exception {
        // Starts QRCodeActivity directly rather than through the sdk manager as scan does.
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class);
        QRCodeActivity qr = (QRCodeActivity) driver.start(menu);
        qr.findViewById(R.id.qrcode_capturar).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(qr).getNextStartedActivityForResult();
        BarcodeActivity reader = (BarcodeActivity) driver.start(opened.intent);
        // A frame with no barcodes; the reader must stay open.
        Camera.detect(reader.cameraController, new Size(640, 480));   // a frame without a code
        // The condition never holds, so this just lets 300 ms of pending work run.
        AppDriver.waitFor(() -> false, 300);
        assertTrue(!reader.isFinishing());
        // Backing out gives the reader's result with no code, which the screen receives just as it
        // would a read.
        reader.onBackPressed();
        shadowOf(qr).receiveResult(opened.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());

        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrcode_default_result).getVisibility());
        assertEquals(View.GONE, qr.findViewById(R.id.qrcode_result).getVisibility());
    }
}
