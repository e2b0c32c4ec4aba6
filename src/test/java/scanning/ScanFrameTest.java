/*
 * Robolectric tests of the frame rule in two readers: the receipt module's reader and the NF
 * reader. Each test waits for the preview to be laid out, then feeds camera frames sized so a
 * barcode's box maps 1:1 onto preview coordinates. A code across the frame's edge moves the four
 * corner views onto its box and leaves the reader open. An empty frame hides the corners, and a
 * code inside the frame closes the reader with the code as its "Barcode" result. The NF reader
 * also reports the read value to the listener in its shared settings.
 */
package scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.parcel.ParcelItem;
import app.settings.LeitorSettings;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.zenvanex.BarcodeActivity;
import scanner.ScannerBuilder;
import stubs.host.AppDriver;

/**
 * The frame rule of the readers that show a frame: a code counts only when its box, scaled from the
 * camera frame to the preview, lies inside the on-screen frame. The corner views mark where a code
 * was seen and go away when a frame has none.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFrameTest {

    /**
     * A new driver is created for each test in the setup method.
     */
    private AppDriver driver;

    @Before
    public void device() {
        Camera.install();
        driver = new AppDriver();
    }

    /** The frame's box in preview coordinates, moved by dx. */
    private static Rect frameBox(View frame, int dx) {
        // Inset 10 px from the frame view on every side, then shifted horizontally by dx. With dx
        // of minus half the frame width, the box's left edge lies half a frame left of the frame,
        // so the box crosses the left edge.
        return new Rect(frame.getLeft() + 10 + dx, frame.getTop() + 10, frame.getRight() - 10 + dx, frame.getBottom() - 10);
    }

    /** A camera frame as large as the preview (portrait: its width runs along the preview's height), so a box maps 1:1. */
    private static Size frameOf(View preview) {
        // Width and height are swapped; see the comment above.
        return new Size(preview.getHeight(), preview.getWidth());
    }

    /**
     * Corner positions are compared within half a pixel, allowing for rounding when the box is
     * scaled to the preview.
     */
    private static void assertCorner(ImageView corner, float x, float y) {
        assertEquals(View.VISIBLE, corner.getVisibility());
        assertEquals(x, corner.getX(), 0.5f);
        assertEquals(y, corner.getY(), 0.5f);
    }

    @Test
    public void theReceiptReaderIgnoresACodeOutsideTheFrameAndReturnsOneInsideIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class)
                .putExtra("BarcodeFormat", ScannerBuilder.FORMAT_QR_CODE);   // as ScannerBuilder opens it
        BarcodeActivity reader = (BarcodeActivity) driver.start(intent);
        assertTrue(AppDriver.waitFor(() -> reader.previewView.getHeight() > 0, 5_000));
        assertNotNull(reader.cameraSource);
        // Taken once, after layout, and reused for every frame in the test.
        Size frame = frameOf(reader.previewView);

        // half out of the frame, across its left edge: the corners mark it, the reader stays open
        Rect across = frameBox(reader.delimitadorView, -reader.delimitadorView.getWidth() / 2);
        Camera.detect(reader.cameraSource, frame, Camera.barcode("https://nfce.fazenda.sp.gov.br/qrcode?p=1", "x",
                Barcode.TYPE_URL, Barcode.FORMAT_QR_CODE, across));
        // The condition never holds; this only lets 200 ms pass so the detection is handled before
        // the asserts.
        AppDriver.waitFor(() -> false, 200);
        assertFalse(reader.isFinishing());
        // With the 1:1 mapping, each corner view sits exactly on a corner of the detected box,
        // even though the code was rejected.
        assertCorner(reader.pontoRectBracode1View, across.left, across.top);
        assertCorner(reader.pontoRectBracode2View, across.right, across.top);
        assertCorner(reader.pontoRectBracode3View, across.left, across.bottom);
        assertCorner(reader.pontoRectBracode4View, across.right, across.bottom);

        // a frame without a code takes the corners away
        Camera.detect(reader.cameraSource, frame);
        AppDriver.waitFor(() -> false, 200);
        assertEquals(View.GONE, reader.pontoRectBracode1View.getVisibility());
        assertEquals(View.GONE, reader.pontoRectBracode4View.getVisibility());
        assertFalse(reader.isFinishing());

        // inside the frame: read
        String nfce = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000190650010000099991123456789|2|1|1|F0A1";
        // dx of 0 keeps the box 10 px inside the frame on every side.
        Rect inside = frameBox(reader.delimitadorView, 0);
        Camera.detect(reader.cameraSource, frame, Camera.barcode(nfce, nfce, Barcode.TYPE_URL, Barcode.FORMAT_QR_CODE, inside));
        assertTrue(AppDriver.waitFor(reader::isFinishing, 5_000));
        assertEquals(0, shadowOf(reader).getResultCode());
        // The code comes back as a ParcelItem under the "Barcode" extra; rawValue holds the full
        // url.
        ParcelItem read = shadowOf(reader).getResultIntent().getParcelableExtra("Barcode");
        assertEquals(nfce, read.rawValue);
        assertEquals(Barcode.TYPE_URL, read.format);
    }

    @Test
    public void theNfReaderMarksACodeOutsideTheFrameHidesTheMarksOnAnEmptyFrameAndAcceptsOneInside() throws Exception {
        List<String> told = new ArrayList<>();
        // The settings are a process-wide instance, so the test sets them up before starting the
        // reader and clears the listener at the end.
        LeitorSettings settings = LeitorSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.validationUrl = null;
        // Every value the reader reports is collected here.
        settings.listener = told::add;

        MBLBarcodeActivity reader = (MBLBarcodeActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), MBLBarcodeActivity.class));
        assertTrue(AppDriver.waitFor(() -> reader.previewView.getHeight() > 0, 5_000));
        Size frame = frameOf(reader.previewView);

        Rect below = frameBox(reader.delimiterView, 0);
        // Moved down by half the frame's height, so the box crosses the frame's bottom edge.
        below.offset(0, reader.delimiterView.getHeight() / 2);
        Camera.detect(reader.cameraSource, frame, Camera.qrAt("35261212345678000190650010000099991123456789", below));
        AppDriver.waitFor(() -> false, 200);
        assertCorner(reader.cornerView1, below.left, below.top);
        assertCorner(reader.cornerView4, below.right, below.bottom);
        assertFalse(reader.isFinishing());
        // A code outside the frame is not reported to the listener.
        assertTrue(told.isEmpty());

        Camera.detect(reader.cameraSource, frame);
        AppDriver.waitFor(() -> false, 200);
        assertEquals(View.GONE, reader.cornerView1.getVisibility());
        assertEquals(View.GONE, reader.cornerView4.getVisibility());

        Camera.detect(reader.cameraSource, frame, Camera.qrAt("35261212345678000190650010000099991123456789",
                frameBox(reader.delimiterView, 0)));
        assertTrue(AppDriver.waitFor(reader::isFinishing, 5_000));
        // Only the inside code is reported, and only once.
        assertEquals(List.of("35261212345678000190650010000099991123456789"), told);
        ParcelItem read = shadowOf(reader).getResultIntent().getParcelableExtra("Barcode");
        assertEquals("35261212345678000190650010000099991123456789", read.rawValue);
        // Cleared so the shared settings do not keep this test's list for later tests.
        settings.listener = null;
        assertNull(settings.validationUrl);
    }
}
