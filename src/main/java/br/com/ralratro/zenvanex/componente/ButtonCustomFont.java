/*
 * Each constructor calls applyFont right after super, so the app font replaces the typeface only
 * once the layout attributes have been applied.
 */
package br.com.ralratro.zenvanex.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import fonts.FontUtils;

/**
 * AppCompatButton drawn with the app font (R.font.font_primaria), keeping the style set in the layout.
 */
public class ButtonCustomFont extends AppCompatButton {

    public ButtonCustomFont(Context context) {
        super(context);
        applyFont();
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public ButtonCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // In the layout editor preview the font is not set, so the button keeps its default
        // typeface there.
        if (isInEditMode()) return;
        // The bold or italic style of the current typeface is carried over; with no typeface the
        // style falls back to 0, normal.
        setTypeface(FontUtils.getFont(getContext(), R.font.font_primaria), getTypeface() != null ? getTypeface().getStyle() : 0);
    }
}
