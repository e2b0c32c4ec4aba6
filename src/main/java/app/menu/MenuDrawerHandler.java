/*
 * A drawer handler that opens and closes the drawer from an options-menu button instead of the
 * toolbar indicator. The parent's onCreate turns the indicator off for this class, so
 * onCreateOptionsMenu inflates the button.
 */
package app.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.ui.NavigationActivity;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

public final class MenuDrawerHandler extends DrawerNavigationHandler
{

	public MenuDrawerHandler(NavigationActivity controller)
	{
		super(controller);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu)
	{
		// The button is inflated only when the drawer indicator is disabled.
		if (!drawerToggle.isDrawerIndicatorEnabled())
		{
			MenuInflater inflater = controller.getMenuInflater();
			inflater.inflate(R.menu.menu_bt_menu_lateral, menu);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Toggles the drawer and consumes the event; any other item goes to the parent's handling.
		if (item.getItemId() == R.id.menu_bt_menu_lateral)
		{
			if(drawerLayout.isDrawerOpen(navigationView))
				drawerLayout.closeDrawer(navigationView);
			else
				drawerLayout.openDrawer(navigationView);

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
