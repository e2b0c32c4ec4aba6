/*
 * Handles a tap on the drawer header's account button. It opens one of two screens for a result,
 * chosen by whether AccountStorage reports an account cookie, and then closes the current screen
 * unless it is DestaquesActivity.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import app.session.AccountStorage;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;

public final class AccountClickListener implements View.OnClickListener
{
	public final DrawerNavigationHandler drawerHandler;

	public AccountClickListener(DrawerNavigationHandler drawerHandler)
	{
		this.drawerHandler = drawerHandler;
	}

	@Override
	public final void onClick(View view)
	{
		// Request code 2 marks the MinhaContaActivity launch and 1 the CadastrarContaActivity
		// launch, so result handling can tell the two apart.
		if (AccountStorage.hasAccountCookie(drawerHandler.controller))
		{
			drawerHandler.controller.startActivityForResult(new Intent(drawerHandler.controller.getApplicationContext(), RalratroApp.sdkManager.resolve(MinhaContaActivity.class).getClass()), 2);

		}
		else
		{
			drawerHandler.controller.startActivityForResult(new Intent(drawerHandler.controller.getApplicationContext(), RalratroApp.sdkManager.resolve(CadastrarContaActivity.class).getClass()), 1);
		} 

		// Every launching activity except DestaquesActivity is finished right after the launch.
		if(!(drawerHandler.controller instanceof DestaquesActivity))
			drawerHandler.controller.finish();
	}
}
