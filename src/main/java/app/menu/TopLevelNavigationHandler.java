/*
 * Prepares a screen with the drawer locked closed and an up arrow, and sends both back and up to
 * the parent activity named in the manifest. The action bar flags are set after super.onCreate()
 * without a null check, so the activity needs an action bar by then.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.NavigationActivity;

public final class TopLevelNavigationHandler extends BaseMenuController
{
	public TopLevelNavigationHandler(NavigationActivity controller)
	{
		super(controller);
	}

	@SuppressLint("WrongConstant")
	@Override
	public final void onCreate()
	{
		int toolbarId = controller.getResources().getIdentifier("toolbar", "id", controller.getPackageName());		
		Toolbar toolbar = (Toolbar) controller.findViewById(toolbarId);

		if(toolbar != null){
			controller.setSupportActionBar(toolbar);
		}

		int drawerLayoutId = controller.getResources().getIdentifier("drawer_layout", "id", controller.getPackageName());
		DrawerLayout drawerLayout = (DrawerLayout) controller.findViewById(drawerLayoutId);
		if (drawerLayout != null)
		{
            // 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED.
            drawerLayout.setDrawerLockMode(1);
        }

		super.onCreate();

        controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        controller.getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * Consumes back only when the activity's manifest meta-data sets TELA_DE_PRIMEIRO_NIVEL to
	 * true. It then starts the parent intent, if there is one, and finishes. Any failure while
	 * reading the meta-data, including absent meta-data, counts as false and leaves back to the
	 * caller.
	 */
	@Override
	public final boolean onBackPressed()
	{
		boolean consumiuEvento = false;

		// a activity se declara de primeiro nivel pelo meta-data do manifest
		boolean telaDePrimeiroNivel;
		try
		{
			telaDePrimeiroNivel = controller.getPackageManager().getActivityInfo(controller.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).metaData.getBoolean("TELA_DE_PRIMEIRO_NIVEL");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			telaDePrimeiroNivel = false;
		}

		if (telaDePrimeiroNivel)
		{
			consumiuEvento = true;
			
			if (controller.getParentActivityIntent() != null)
			{
				Intent intent = controller.getParentActivityIntent();
				intent.putExtra("flag_navigate_parent_intent", true);
				// CLEAR_TOP together with SINGLE_TOP brings an existing parent instance forward
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
				controller.startActivity(intent);
			}
		
			controller.finish();
		}
		
		return consumiuEvento;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow always finishes this activity and consumes the event, even with no declared
		// parent; unlike back, it does not check TELA_DE_PRIMEIRO_NIVEL.
		if (item.getItemId() == android.R.id.home)
		{
			if (controller.getParentActivityIntent() != null)
			{
				Intent intent = controller.getParentActivityIntent();
				intent.putExtra("flag_navigate_parent_intent", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				controller.startActivity(intent);
			}
			
			controller.finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
