/*
 * Drives the parking framework's ticket scan from start to finish. setUp resets the parking stub
 * server with account 1 signed in and installs the camera. openNepos starts the mall's parking
 * screen and has the framework open the Nepos ticket screen for garage 1001. scan taps that
 * screen's scan button, feeds a code to the framework's BarcodeActivity through Camera.detect, and
 * hands the reader's result back to the ticket screen. One test seeds a ticket on the server and
 * expects its payment screen; the other feeds a code that is not a ticket number and expects an
 * alert with no screen opened.
 */
package scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Size;
import android.widget.TextView;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import barcode.ScanResult;
import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.frameworkestacionamento.EstacionamentoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;

/**
 * The parking framework's reader: the ticket screen's scan button opens it for the ticket's bar
 * code, the code read comes back to the lookup, which looks the ticket up at the partner.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTicketReaderTest {

    private MallServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // account 1 signed in on the device, known to Nepos; the framework started again in this test's application
        server = parking.Parking.fresh();
        Camera.install();
        driver = new AppDriver();
    }

    /** The Nepos ticket screen, opened by the mall's parking screen through the framework. */
    private Activity openNepos() throws Exception {
        Activity host = driver.start(new Intent(RuntimeEnvironment.getApplication(), EstacionamentoActivity.class));
        // The error callback does nothing, so a failed start shows up only as the instanceof
        // assertion below failing.
        MBFrameworkEstacionamento.getInstance(host).iniciarNeposComGaragem(
                new MBGaragemNepos("1001", "http://127.0.0.1:18080/nepos/", "trk-nepos-1001", 30),
                "c0ffee00-0000-4000-8000-000000000001", erro -> { });
        // Waits up to 5 s for the activity the host started.
        Activity nepos = driver.follow(host, 5_000);
        assertTrue("opened " + nepos, nepos instanceof EstacionamentoNeposActivity);
        return nepos;
    }

    /** Taps the scan button, reads the code with the camera reader and hands its result back. */
    private void scan(Activity nepos, Barcode code) throws Exception {
        nepos.findViewById(R.id.estacionamento_scanner_ticket).performClick();
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // Polls because the reader may be started by posted work after the click. The lambda
        // stores what it finds in the array.
        assertTrue("the reader opens", AppDriver.waitFor(() -> (opened[0] = shadowOf(nepos).getNextStartedActivityForResult()) != null, 5_000));
        shadowOf(nepos).clearNextStartedActivities();
        Intent intent = opened[0].intent;
        assertEquals(BarcodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(416, intent.getIntExtra("BarcodeFormat", 0));   // ITF, EAN-13, UPC-A
        assertNotNull(intent.getStringExtra("BarcodeMessage"));

        BarcodeActivity reader = (BarcodeActivity) driver.start(intent);
        // The reader shows the message the ticket screen passed as BarcodeMessage.
        assertEquals(intent.getStringExtra("BarcodeMessage"), ((TextView) reader.findViewById(R.id.mensagemTextView)).getText().toString());
        // 640×480 is one of the sizes Camera.install registers, and the code's box lies inside
        // that frame.
        Camera.detect(reader.cameraController, new Size(640, 480), code);
        assertTrue("the code read closes the reader", AppDriver.waitFor(reader::isFinishing, 5_000));
        // The reader returns a ScanResult under Barcode whose conteudo is the code's raw value.
        ScanResult read = shadowOf(reader).getResultIntent().getParcelableExtra("Barcode");
        assertEquals(code.getRawValue(), read.conteudo);
        // Passing the original request intent lets Robolectric match the result to the request the
        // ticket screen made.
        shadowOf(nepos).receiveResult(intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Lets work that is already pending run once before the test checks the outcome.
        AppDriver.waitFor(() -> true, 0);
    }

    @Test
    public void aScannedTicketIsLookedUpAndOpensItsPayment() throws Exception {
        // a ticket whose printed bar code is UPC-A: 12 digits, the number has a leading zero
        server.data.getJSONArray("nepos_tickets").put(new JSONObject().put("numero", "0123456789012")
                .put("idEstacionamento", "1001").put("entrada", System.currentTimeMillis() - 50 * 60_000L).put("valorDesconto", 0));
        Activity nepos = openNepos();

        scan(nepos, Camera.barcode("123456789012", "123456789012", Barcode.TYPE_PRODUCT, Barcode.FORMAT_UPC_A,
                new Rect(40, 200, 280, 260)));

        // Payment opens only after the server lookup answers, so this allows up to 10 s.
        Activity pagar = driver.follow(nepos, 10_000);
        assertTrue("opened " + pagar, pagar instanceof PagarTicketNeposActivity);
        // The 12-digit UPC-A value read matches the 13-digit ticket number stored with a leading
        // zero.
        assertEquals("0123456789012", ((PagarTicketNeposActivity) pagar).ticket.numero);
        // The server log confirms the lookup reached the Nepos Consultar endpoint.
        assertTrue(server.log.toString(), server.log.contains("GET /nepos/Ticket/v1/Consultar"));
    }

    @Test
    public void aCodeThatIsNoTicketNumberIsRefused() throws Exception {
        Activity nepos = openNepos();
        // Letters and a dash read as ITF, so the value cannot be a ticket number.
        scan(nepos, Camera.barcode("ABC-123", "ABC-123", Barcode.TYPE_TEXT, Barcode.FORMAT_ITF, new Rect(40, 200, 280, 260)));

        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000));
        Dialog alerta = ShadowDialog.getLatestDialog();
        assertEquals(nepos.getString(R.string.mb_erro_ao_escanear_ticket),
                ((TextView) alerta.findViewById(android.R.id.message)).getText().toString());
        // The ticket number field stays empty, and no lookup or payment screen is started.
        assertEquals("", ((TextView) nepos.findViewById(R.id.estacionamento_numero_ticket)).getText().toString());
        assertEquals(null, shadowOf(nepos).getNextStartedActivity());
    }
}
