package app.callbacks;

import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import app.camera.view.ViewCaptureTask;
import app.data.CpfValidator;
import app.facebook.login.LoginHelper;

/**
 * One Runnable for several view and camera tasks chosen by kind. target is cast to the type that
 * kind expects, and a mismatch throws ClassCastException.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final Object target;

    public ViewTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = false;
        switch (kind) {
            case 0:
                {
                    CameraController.Scheduler.Job job = (CameraController.Scheduler.Job) this.target;
                    // A job already marked done causes no update.
                    if (!job.done) {
                        // flag is never set, so true is passed only when the controller state is
                        // 6.
                        CpfValidator.update(null, job.outer.controller.state == 6 ? true : flag);
                        job.outer.controller.setPending(true);
                    }
                    return;
                }
            case 1:
                CameraSession.release((CameraSession) this.target);
                return;
            case 2:
                {
                    ((ViewCaptureTask) this.target).future.cancel(true);
                    return;
                }
            case 3:
                {
                    // Place the four corner views and bring them to the front
                    BarcodeActivity activity = (BarcodeActivity) this.target;
                    View cornerView1 = activity.cornerView1;
                    if (cornerView1 != null) {
                        // Views take X from touchY or startX and Y from touchX or startY, one
                        // combination per corner. Each missing view is skipped on its own.
                        // Visibility 0 is View.VISIBLE.
                        cornerView1.setX(activity.touchY);
                        activity.cornerView1.setY(activity.touchX);
                        activity.cornerView1.setVisibility(0);
                        activity.cornerView1.bringToFront();
                    }
                    View cornerView2 = activity.cornerView2;
                    if (cornerView2 != null) {
                        cornerView2.setX(activity.startX);
                        activity.cornerView2.setY(activity.touchX);
                        activity.cornerView2.setVisibility(0);
                        activity.cornerView2.bringToFront();
                    }
                    View cornerView3 = activity.cornerView3;
                    if (cornerView3 != null) {
                        cornerView3.setX(activity.touchY);
                        activity.cornerView3.setY(activity.startY);
                        activity.cornerView3.setVisibility(0);
                        activity.cornerView3.bringToFront();
                    }
                    View cornerView4 = activity.cornerView4;
                    if (cornerView4 != null) {
                        cornerView4.setX(activity.startX);
                        activity.cornerView4.setY(activity.startY);
                        activity.cornerView4.setVisibility(0);
                        activity.cornerView4.bringToFront();
                    }
                    return;
                }
            case 4:
                {
                    // Hide the four corner views
                    MBLBarcodeActivity activity = (MBLBarcodeActivity) this.target;
                    ImageView cornerView1 = activity.cornerView1;
                    if (cornerView1 != null) {
                        // 8 is View.GONE, which removes the view from layout, not just from sight.
                        cornerView1.setVisibility(8);
                    }
                    ImageView cornerView2 = activity.cornerView2;
                    if (cornerView2 != null) {
                        cornerView2.setVisibility(8);
                    }
                    ImageView cornerView3 = activity.cornerView3;
                    if (cornerView3 != null) {
                        cornerView3.setVisibility(8);
                    }
                    ImageView cornerView4 = activity.cornerView4;
                    if (cornerView4 != null) {
                        cornerView4.setVisibility(8);
                    }
                    return;
                }
            default:
                // Any kind above 4 lands here, not just 5.
                LoginHelper.handle((LoginHelper) this.target);
                return;
        }
    }
}
