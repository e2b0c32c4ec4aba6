package app.theme;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

/**
 * Theme attributes read with obtainStyledAttributes.
 */
public final class ThemeAttributes {

    /**
     * The drawer's navigation icon. A theme that sets it replaces the drawer toggle's icon.
     */
    public static final int[] HOME_INDICATOR_ATTRS = { R.attr.iconeMenuLateral };

    private ThemeAttributes() {
    }
}
