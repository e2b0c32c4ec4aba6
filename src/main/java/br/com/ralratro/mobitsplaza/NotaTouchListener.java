package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the receipt screen's tab strip: it consumes every touch, so the tabs only
 * follow the pager (swipe) and can't be tapped.
 */
public final class NotaTouchListener implements View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
