package br.com.ralratro.zenvanex.componente;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import fonts.FontUtils;

/**
 * Toolbar whose title and subtitle are drawn with the app font (R.font.font_primaria). Toolbar
 * creates its title views when a title is first set, so the font is applied after each change.
 */
public class ToolbarCustomFont extends Toolbar {

    public ToolbarCustomFont(Context context) {
        super(context);
    }

    public ToolbarCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarCustomFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        applyFont();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
        applyFont();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyFont();
    }

    private void applyFont() {
        if (isInEditMode()) return;
        Typeface typeface = FontUtils.getFont(getContext(), R.font.font_primaria);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
