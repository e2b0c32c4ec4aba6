package fonts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads the app's font resources (res/font).
 */
public final class FontUtils {

    private FontUtils() {
    }

    /** The font resource {@code fontRes}, or the default typeface when it cannot be loaded. */
    public static Typeface getFont(Context context, int fontRes) {
        try {
            Typeface typeface = ResourcesCompat.getFont(context, fontRes);
            if (typeface != null) return typeface;
        } catch (Resources.NotFoundException e) {
            // falls back to the default typeface
        }
        return Typeface.DEFAULT;
    }
}
