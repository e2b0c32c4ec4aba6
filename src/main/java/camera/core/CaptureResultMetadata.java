package camera.core;

import android.hardware.camera2.CaptureResult;

import camera2.Camera2CaptureResult;
import camerax.ImageInfo;

import core.CameraCaptureResult;
import core.TagBundle;

/**
 * ImageInfo view of one capture result. The getters cast it to Camera2CaptureResult, so any other
 * CameraCaptureResult type throws ClassCastException.
 */
public final class CaptureResultMetadata implements ImageInfo {
    public final CameraCaptureResult captureResult;

    public CaptureResultMetadata(CameraCaptureResult captureResult) {
        this.captureResult = captureResult;
    }

    @Override
    public final TagBundle getCaptureConfig() {
        return ((Camera2CaptureResult) captureResult).tagBundle;
    }

    /** Returns the sensor timestamp, or -1 when the result has none. */
    @Override
    public final long getTimestamp() {
        // Kept boxed until the null check, so a missing SENSOR_TIMESTAMP never fails on unboxing.
        Long timestamp = ((Camera2CaptureResult) captureResult).captureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        return timestamp == null ? -1L : timestamp;
    }

    /** The capture result carries no rotation, so this is always 0. */
    @Override
    public final int getRotationDegrees() {
        return 0;
    }
}
