package app.menu;

import app.session.MainMenuBuilder;
import app.ui.BaseActivity;
import app.ui.RalratroApp;

public final class AreaRequiredHandler extends BaseMenuController
{
	public AreaRequiredHandler(BaseActivity controller)
	{
		super(controller);
	}

	@Override
	public final void onCreate()
	{
		// Base setup runs first; the action bar is adjusted afterwards.
		super.onCreate();

		controller.getSupportActionBar().n(false);
        controller.getSupportActionBar().m(false);
        controller.getSupportActionBar().o();

		// The menu builder is obtained for this activity's class.
		MainMenuBuilder builder = ((RalratroApp) controller.getApplication()).obtainMenuBuilder(controller, controller.getClass());
		builder.buildMenu();
	}
}
