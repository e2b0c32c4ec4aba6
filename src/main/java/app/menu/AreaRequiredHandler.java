package app.menu;

import app.session.MainMenuBuilder;
import app.ui.NavigationActivity;

public final class AreaRequiredHandler extends BaseMenuController
{
	public AreaRequiredHandler(NavigationActivity controller)
	{
		super(controller);
	}

	@Override
	public final void onCreate()
	{
		// Base setup runs first; the action bar is adjusted afterwards.
		super.onCreate();

		controller.getSupportActionBar().setDisplayShowHomeEnabled(false);
        controller.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The drop-down takes the place of the title.
        controller.getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The menu builder is made for this activity's class.
		MainMenuBuilder builder = new MainMenuBuilder(controller, controller.getClass());
		builder.buildMenuItems();
	}
}
