package br.com.ralratro.zenvanex.componente;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import fonts.FontUtils;

/**
 * AppCompatTextView drawn with the app font (R.font.font_primaria), keeping the style set in the layout.
 */
public class TextViewCustomFont extends AppCompatTextView {

    public TextViewCustomFont(Context context) {
        super(context);
        applyFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        if (isInEditMode()) return;
        setTypeface(FontUtils.getFont(getContext(), R.font.font_primaria), getTypeface() != null ? getTypeface().getStyle() : 0);
    }
}
