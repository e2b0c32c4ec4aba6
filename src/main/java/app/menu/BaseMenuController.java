/*
 * Shared behaviour for screen menu controllers attached to a NavigationActivity. onCreate turns
 * off the home button, hides the bottom bar unless the screen uses bottom-bar navigation, and
 * titles the action bar with the activity's own label. The other hooks are defaults that
 * subclasses override.
 */
package app.menu;

import android.content.pm.ActivityInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public abstract class BaseMenuController {

    public NavigationActivity controller;

    public BaseMenuController(NavigationActivity controller) {
        this.controller = controller;
    }

    public void onCreate() {
        // Any exception, such as a null action bar, is printed and skipped, so setup can stop
        // partway through.
        try {
            ActivityInfo aInfo = controller.getPackageManager().getActivityInfo(controller.getComponentName(), 129);

            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            controller.getSupportActionBar().setDisplayShowHomeEnabled(false);

            if(controller.getNavigationType() != controller.getResources().getInteger(R.integer.config_menu_bottom_bar)) {
                // The id is looked up by name at runtime. A layout without it yields a null view,
                // which is why the null check follows.
                int bottomId = controller.getResources().getIdentifier("bottom_navigation", "id", controller.getPackageName());
                BottomNavigationView bottom = controller.findViewById(bottomId);

                if(bottom != null) {
                    bottom.setVisibility(View.GONE);
                }
            }

            int titleStringResourceId = aInfo.labelRes;

            // A labelRes of 0 means the activity declares no label of its own, so the title is
            // cleared instead.
            if(titleStringResourceId != 0) {
                String title = controller.getString(titleStringResourceId);
                setTitle(title);
            } else {
                controller.getSupportActionBar().setTitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreateOptionsMenu(Menu menu) {}

    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Every other item returns false so that other handlers can take
        // it.
        if (item.getItemId() == android.R.id.home) {

            controller.finish();

            return true;
        } else {
            return false;
        }
    }

    public void onResume() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public final void setTitle(String title) {
        String fonteTitleActionBarPath = controller.getString(R.string.fonte_titulo_actionbar);

        // When the flag is set, a title such as "Lojas" is shown as "LOJAS".
        String titleText = controller.getResources().getBoolean(R.bool.capitalize_title_actionbar) ?
                title.toUpperCase() : title;

        SpannableString s = new SpannableString(titleText);

        // The font span covers the whole title and is applied only when the font path string is
        // not empty.
        if(!TextUtils.isEmpty(fonteTitleActionBarPath)) {
            s.setSpan(new LinkSpan(controller, fonteTitleActionBarPath), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        controller.getSupportActionBar().setTitle(s);
    }
}
