/*
 * Holds metering data for one camera: a volatile active flag, AF, AE and AWB region arrays that
 * start empty, and a resolver slot that stays null until set.
 */
package app.callbacks;

import android.hardware.camera2.params.MeteringRectangle;

public final class MeteringState {
    public final CameraHolder camera;
    public volatile boolean active = false;
    public MeteringRectangle[] afRegions = new MeteringRectangle[0];
    public MeteringRectangle[] aeRegions = new MeteringRectangle[0];
    public MeteringRectangle[] awbRegions = new MeteringRectangle[0];
    public app.concurrent.FutureAdapter.Resolver<Void> cancelFuture = null;

    public MeteringState(CameraHolder camera) {
        this.camera = camera;
    }
}
