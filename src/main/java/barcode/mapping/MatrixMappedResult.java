package barcode.mapping;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

/**
 * Maps some results of barcode detection. Whether the coordinates were mapped depends on the given matrix and whether
 * the barcode provides coordinates in its result.
 */
public final class MatrixMappedResult {

    public final BarcodeSource source;

    public final Rect bounds;

    /**
     * @param result Result of barcode detection.
     * @param matrix Either null or the matrix used to map coordinates.
     */
    public MatrixMappedResult(BarcodeSource result, Matrix matrix) {

        this.source = result;


        // With no matrix or no box, the box is kept as returned. A mapped box becomes the
        // axis-aligned bounds of the transformed rectangle, truncated to ints.
        Rect rect = result.getBoundingBox();

        if (rect != null && matrix != null) {
            RectF rectF = new RectF(rect);
            matrix.mapRect(rectF);
            rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        }

        this.bounds = rect;


        Point[] points = result.getCornerPoints();

        if (points == null || matrix == null) {
            return;
        }

        // Points are stored as interleaved x,y pairs, the layout mapPoints expects. Three points
        // need six floats, with point i at 2i and 2i+1.
        float[] coordinates = new float[2 * points.length];

        for (int i = 0; i < points.length; i += 1) {
            coordinates[i + i] = points[i].x;
            coordinates[i + i + 1] = points[i].y;
        }

        matrix.mapPoints(coordinates);

        // Mapped values are truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        for (int i = 0; i < points.length; i += 1)
            points[i].set((int) coordinates[i + i], (int) coordinates[i + i + 1]);
    }
}
