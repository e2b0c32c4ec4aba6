package app.callbacks;

import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.zenvanex.BarcodeActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;


/**
 * One Runnable for the scanners' corner views chosen by kind: 3 shows the zenvanex scanner's
 * corners at the read code, 4 hides the MBL reader's corners. target is cast to the type that kind
 * expects, and a mismatch throws ClassCastException. (The library lambdas R8 had merged in, kinds
 * 0-2 and the default, are in MergedLibraryLambdas, out of the build.)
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
        switch (kind) {
            case 3:
                {
                    // Place the four corner views and bring them to the front
                    BarcodeActivity activity = (BarcodeActivity) this.target;
                    View cornerView1 = activity.pontoRectBracode1View;
                    if (cornerView1 != null) {
                        // Views take X from touchY or startX and Y from touchX or startY, one
                        // combination per corner. Each missing view is skipped on its own.
                        cornerView1.setX(activity.touchY);
                        activity.pontoRectBracode1View.setY(activity.touchX);
                        activity.pontoRectBracode1View.setVisibility(View.VISIBLE);
                        activity.pontoRectBracode1View.bringToFront();
                    }
                    View cornerView2 = activity.pontoRectBracode2View;
                    if (cornerView2 != null) {
                        cornerView2.setX(activity.startX);
                        activity.pontoRectBracode2View.setY(activity.touchX);
                        activity.pontoRectBracode2View.setVisibility(View.VISIBLE);
                        activity.pontoRectBracode2View.bringToFront();
                    }
                    View cornerView3 = activity.pontoRectBracode3View;
                    if (cornerView3 != null) {
                        cornerView3.setX(activity.touchY);
                        activity.pontoRectBracode3View.setY(activity.startY);
                        activity.pontoRectBracode3View.setVisibility(View.VISIBLE);
                        activity.pontoRectBracode3View.bringToFront();
                    }
                    View cornerView4 = activity.pontoRectBracode4View;
                    if (cornerView4 != null) {
                        cornerView4.setX(activity.startX);
                        activity.pontoRectBracode4View.setY(activity.startY);
                        activity.pontoRectBracode4View.setVisibility(View.VISIBLE);
                        activity.pontoRectBracode4View.bringToFront();
                    }
                    return;
                }
            case 4:
                {
                    // Hide the four corner views
                    MBLBarcodeActivity activity = (MBLBarcodeActivity) this.target;
                    ImageView cornerView1 = activity.cornerView1;
                    if (cornerView1 != null) {
                        // GONE removes the view from layout, not just from sight.
                        cornerView1.setVisibility(View.GONE);
                    }
                    ImageView cornerView2 = activity.cornerView2;
                    if (cornerView2 != null) {
                        cornerView2.setVisibility(View.GONE);
                    }
                    ImageView cornerView3 = activity.cornerView3;
                    if (cornerView3 != null) {
                        cornerView3.setVisibility(View.GONE);
                    }
                    ImageView cornerView4 = activity.cornerView4;
                    if (cornerView4 != null) {
                        cornerView4.setVisibility(View.GONE);
                    }
                    return;
                }
        }
    }
}
