package app.callbacks;

import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.zenvanex.BarcodeActivity;

/**
 * UI-thread work of the scanners' result callback (ActionCallback), chosen by kind: 2 hides the
 * zenvanex scanner's corner views when a frame has no code, 3 places the MBL reader's corner views
 * on the read code's box. target is cast to the type that kind expects.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                {
                    BarcodeActivity activity = (BarcodeActivity) this.target;
                    // Each missing view is skipped on its own.
                    ImageView[] corners = {activity.pontoRectBracode1View, activity.pontoRectBracode2View,
                            activity.pontoRectBracode3View, activity.pontoRectBracode4View};
                    for (ImageView corner : corners) {
                        if (corner != null) {
                            corner.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
            case 3:
                {
                    MBLBarcodeActivity activity = (MBLBarcodeActivity) this.target;
                    // Corner 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right of the box
                    // scaled to the preview.
                    place(activity.cornerView1, activity.boxLeft, activity.boxTop);
                    place(activity.cornerView2, activity.boxRight, activity.boxTop);
                    place(activity.cornerView3, activity.boxLeft, activity.boxBottom);
                    place(activity.cornerView4, activity.boxRight, activity.boxBottom);
                    return;
                }
        }
    }

    private static void place(ImageView corner, float x, float y) {
        if (corner != null) {
            corner.setX(x);
            corner.setY(y);
            corner.setVisibility(View.VISIBLE);
            corner.bringToFront();
        }
    }
}
