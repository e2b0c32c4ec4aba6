/*
 * Prepares a screen whose drawer cannot be opened. It installs the toolbar, found by name, when
 * present, and locks the DrawerLayout, if there is one, before the base setup runs.
 */
package app.menu;

import android.annotation.SuppressLint;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.NavigationActivity;

public final class LockedDrawerHandler extends BaseMenuController
{
	public LockedDrawerHandler(NavigationActivity controller)
	{
		super(controller);
	}

	@SuppressLint("WrongConstant")
	@Override
	public final void onCreate()
	{
		int toolbarId = controller.getResources().getIdentifier("toolbar", "id", controller.getPackageName());		
		Toolbar toolbar = (Toolbar) controller.findViewById(toolbarId);
		if(toolbar != null)
			controller.setSupportActionBar(toolbar);

		int drawerLayoutId = controller.getResources().getIdentifier("drawer_layout", "id", controller.getPackageName());
		DrawerLayout drawerLayout = (DrawerLayout) controller.findViewById(drawerLayoutId);
		if (drawerLayout != null)
		{
            // 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED; passing the raw int is what the
            // WrongConstant suppression covers.
            drawerLayout.setDrawerLockMode(1);
        }

		super.onCreate();
	}
}
