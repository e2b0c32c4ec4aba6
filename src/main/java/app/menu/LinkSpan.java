package app.menu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Draws the spanned text with a font from the app's assets, given by its asset path (the
 * fonte_* strings). Each font is loaded once.
 */
public final class LinkSpan extends MetricAffectingSpan {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public final Typeface typeface;

    public LinkSpan(Context context, String fontPath) {
        this.typeface = load(context, fontPath);
    }

    private static Typeface load(Context context, String fontPath) {
        synchronized (fonts) {
            if (!fonts.containsKey(fontPath)) {
                Typeface loaded = null;
                try {
                    loaded = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
                } catch (RuntimeException e) {
                    // fonte ausente nos assets: o texto fica com a fonte da view
                }
                fonts.put(fontPath, loaded);
            }
            return fonts.get(fontPath);
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // mantem o texto nitido com a fonte trocada
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
