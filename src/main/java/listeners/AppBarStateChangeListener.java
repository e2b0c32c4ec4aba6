package listeners;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Tells onStateChanged when an AppBarLayout becomes fully expanded (EXPANDED), fully collapsed
 * (COLLAPSED) or anything between (IDLE); each state is reported once, when it is reached.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public static final int IDLE = 0;
    public static final int EXPANDED = 1;
    public static final int COLLAPSED = 2;

    public int estadoAtual = IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int estado;
        if (verticalOffset == 0) {
            estado = EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            estado = COLLAPSED;
        } else {
            estado = IDLE;
        }
        if (estado != estadoAtual) {
            estadoAtual = estado;
            onStateChanged(estado);
        }
    }

    public abstract void onStateChanged(int estado);
}
