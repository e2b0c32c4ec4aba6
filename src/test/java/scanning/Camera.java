package scanning;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Arrays;
import java.util.List;

import camera.CameraSource;

/**
 * The device side of a scan, for tests: a back camera in the camera service, ML Kit started as its
 * init provider would start it, and what the camera and ML Kit's native detector hand the app (a
 * frame's size, then the detection task with real ML Kit Barcode objects).
 */
public final class Camera {
    private Camera() {
    }

    /** A device with a back camera, and ML Kit initialised (Android starts its init provider). */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);   // the user allowed the camera
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // internal formats: 0x21 BLOB (JPEG), 0x22 implementation defined (PRIVATE), 0x23 YUV_420_888
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {0x21, 0x22, 0x23}) {
            for (Size size : new Size[] {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480), new Size(320, 240)}) {
                sizes.addOutputSize(format, size);
            }
        }
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        try {
            MlKitContext.getInstance();   // started by an earlier test of this sandbox
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, app.getPackageName() + ".mlkitinitprovider");
        }
    }

    /** A barcode as ML Kit's detector reports it. */
    public static Barcode barcode(String rawValue, String displayValue, int valueType, int format, Rect box) {
        return new Barcode(new BarcodeSource() {
            @Override public int getFormat() { return format; }
            @Override public int getValueType() { return valueType; }
            @Override public Rect getBoundingBox() { return box; }
            @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
            @Override public Barcode.ContactInfo getContactInfo() { return null; }
            @Override public Barcode.DriverLicense getDriverLicense() { return null; }
            @Override public Barcode.Email getEmail() { return null; }
            @Override public Barcode.GeoPoint getGeoPoint() { return null; }
            @Override public Barcode.Phone getPhone() { return null; }
            @Override public Barcode.Sms getSms() { return null; }
            @Override public Barcode.UrlBookmark getUrl() { return null; }
            @Override public Barcode.WiFi getWifi() { return null; }
            @Override public String getDisplayValue() { return displayValue; }
            @Override public String getRawValue() { return rawValue; }
            @Override public byte[] getRawBytes() { return rawValue == null ? null : rawValue.getBytes(); }
            @Override public Point[] getCornerPoints() {
                return box == null ? null : new Point[] {new Point(box.left, box.top), new Point(box.right, box.top),
                        new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
            }
        });
    }

    /** A QR code of the given ML Kit value type with its box somewhere in the frame. */
    public static Barcode qr(String value, int valueType) {
        return barcode(value, value, valueType, Barcode.FORMAT_QR_CODE, new Rect(10, 10, 60, 60));
    }

    /** A text QR code with its box at the given place of the frame. */
    public static Barcode qrAt(String value, Rect box) {
        return barcode(value, value, Barcode.TYPE_TEXT, Barcode.FORMAT_QR_CODE, box);
    }

    /**
     * One analysed camera frame of the given size through the source (the camera gives no image
     * data here, so the frame only tells its size), then the detector's finished task for it.
     */
    public static void detect(CameraSource source, Size frame, Barcode... found) {
        source.analyze(new Frame(frame));
        Task<List<Barcode>> task = Tasks.forResult(Arrays.asList(found));
        source.config.analyzer.deliver(task);
    }

    /** A camera frame without image data. */
    static final class Frame implements ImageProxy {
        final Size size;
        Rect crop;

        Frame(Size size) {
            this.size = size;
            this.crop = new Rect(0, 0, size.getWidth(), size.getHeight());
        }

        @Override public void close() { }
        @NonNull @Override public Rect getCropRect() { return crop; }
        @Override public void setCropRect(Rect rect) { crop = rect; }
        @Override public int getFormat() { return 0x23; }
        @Override public int getHeight() { return size.getHeight(); }
        @Override public int getWidth() { return size.getWidth(); }
        @NonNull @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[0]; }
        @NonNull @Override public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @NonNull @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getRotationDegrees() { return 90; }
                @Override public void populateExifData(@NonNull ExifData.Builder exifBuilder) { }
            };
        }
        @Override public Image getImage() { return null; }
    }
}
