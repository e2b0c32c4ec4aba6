/*
 * Runs when a future tied to one request completes. On success it drops that request from the
 * controller's pending requests and may close the camera device, then clears the field. Failures
 * are ignored.
 */
package app.callbacks;

import android.hardware.camera2.CameraDevice;

public final class CaptureCallback implements app.futures.FutureCallback {
    public final CameraController controller;
    public final CaptureRequest useCase;

    public CaptureCallback(CameraController controller, CaptureRequest useCase) {
        this.controller = controller;
        this.useCase = useCase;
    }

    @Override
    public final void onSuccess(Object o) {
        Void v = (Void) o;
        this.controller.pendingRequests.remove(useCase);
        // State 4 or 6 passes the close test outright; state 5 passes only when closeFlag is
        // nonzero.
        int state = MathUtils.toStableState(this.controller.state);
        // Close the device if the controller's state and readiness allow it
        if ((state == 4 || (state != 5 ? state == 6 : this.controller.closeFlag != 0)) && this.controller.isReadyToClose()) {
            CameraDevice device = this.controller.cameraDevice;
            if (device != null) {
                device.close();
                // Clearing the field lets a later success skip the close through the null check.
                this.controller.cameraDevice = null;
            }
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {}
}
