/*
 * Produces a labelled release step for s_2, choosing by kind whether to queue a CameraTask with
 * the completer or to store the completer once.
 */
package app.callbacks;

import app.data.pb_2;
import app.callbacks.s_2;

public final class CameraReleaseCallback implements i0.b_2.c_2 {

    public final int kind;

    public final s_2 camera;

    public CameraReleaseCallback(s_2 camera, int kind) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public final String h(i0.b_2.a_2 completer) {
        switch (this.kind) {
            case 0:
                s_2 controller = this.camera;
                // The completer goes to CameraTask(3) on f, and each call's label carries the next
                // value from p.
                controller.f.execute(new CameraTask(3, controller, completer));
                return "Release[request=" + controller.p.getAndIncrement() + "]";
            default:
                s_2 controller2 = this.camera;
                // The check message requires r_3 to be unset before the completer is stored in it.
                boolean z2 = controller2.r_3 == null;
                pb_2.j("Camera can only be released once, so release completer should be null on creation.", z2);
                controller2.r_3 = completer;
                return "Release[camera=" + controller2 + "]";
        }
    }
}
