/*
 * Base activity that gives each screen a menu controller chosen from its navigation type, plus
 * helpers for empty and offline views, analytics text and link opening. onCreate sets the window
 * animation, the Firebase analytics instance and the IntentLauncher. The first setContentView or
 * onResume then builds the controller through initMenu, and later calls only resume it. Back
 * presses and options menu events go to that controller first, so they need initMenu to have run.
 * A dialog theme turns the window into a dimmed, fixed-width panel.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.mobitsplaza.integradorestacionamento.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.menu.AreaRequiredHandler;
import app.menu.BaseMenuController;
import app.menu.DrawerNavigationHandler;
import app.menu.LockedDrawerHandler;
import app.menu.MenuController;
import app.menu.MenuDrawerHandler;
import app.menu.TopLevelNavigationHandler;
import app.session.IntentLauncher;

public class NavigationActivity extends AppCompatActivity {

    /**
     * Null until initMenu first runs; onBackPressed, onCreateOptionsMenu and onOptionsItemSelected
     * use it without a null check.
     */
    public BaseMenuController menuController;

    public IntentLauncher helper;

    /**
     * True between onPause and the next onResume.
     */
    public boolean paused;

    public FirebaseAnalytics analytics;

    /**
     * Read in onCreate before super.onCreate, so a subclass must set it before that point, for
     * instance in a field initializer, for the progress feature to be requested.
     */
    public boolean progressEnabled = false;

    public final void setupHelper(Context context) {
        this.helper.openHighlights(context);
    }
    
    public final void openSiteWithTitle(String url, String title) {
        helper.openSiteWithTitle(url, title);
    }

    /**
     * The type comes from the TIPO_NAVEGACAO meta-data of this activity's manifest entry, and a
     * missing key reads as 0. Any exception, such as a null metaData bundle, is printed and also
     * leaves 0. A 0 then falls back to config_sem_menu, so an activity without the key gets that
     * type.
     */
    public int getNavigationType() {
        int navigationType = 0;

        try {
            final ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            navigationType = activityInfo.metaData.getInt("TIPO_NAVEGACAO");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (navigationType == 0) {
            navigationType = getResources().getInteger(
                    br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_sem_menu);
        }

        return navigationType;
    }

    /**
	 * Exibe o layout de lista vazia
	 * 
	 * @param excecao
	 *            id do layout que apresenta a lista da tela, lista esta que
	 *            ficara escondida quando a lista vazia for apresentada
	 */
	public final void showEmptyListView(Integer excecao) {
		// Passing null only hides the no-internet layout; no content view is shown.
		showContentView(null);

		// Both null and 0 mean there is no list view to hide.
		if (excecao != null && excecao != 0) {
			View lista = findViewById(excecao);
			lista.setVisibility(View.GONE);
		}

		findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
	}
    
	
	public int getEmptyTextResource(){
		return 0;
	}
	
	public int getEmptySubtitleResource(){
		return 0;
	}
	
	public int getEmptyImageResource(){
		return 0;
	}
	
	/**
	 * Each view is optional and skipped when absent from the layout. The subtitle is hidden when
	 * its resource is 0, but it is not made visible again here.
	 */
	public final void showEmptyState(){
		TextView mensagem = (TextView) findViewById(R.id.lista_vazia_texto);	
		TextView submensagem = (TextView) findViewById(
				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.id.lista_vazia_sub_texto);
		
        if(mensagem != null)
            mensagem.setText(getEmptyTextResource());
            
        if(submensagem != null) {
            int res = getEmptySubtitleResource();
            if(res == 0) {
                submensagem.setVisibility(View.GONE);
            } else {
                submensagem.setText(res);
            }
        }

        View background = findViewById(R.id.lista_vazia_img);
        if(background != null)
            background.setBackgroundResource(getEmptyImageResource());

	}
	
    public final void hideEmptyList() {
        findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    /**
     * Exibe o layout quando nao existe conexao com a Internet
     *
     * @param excecao
     *            id do layout que apresenta a lista da tela, lista esta que
     *            ficara escondida quando a lista vazia for apresentada
     */
    public final void showNoInternetView(Integer excecao) {
        // Unlike showEmptyListView, this leaves the empty-list layout as it is.
        if (excecao != null && excecao != 0) {
            View lista = findViewById(excecao);
            lista.setVisibility(View.GONE);
        }

        findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the given layout and hides the no-internet layout if present; the empty-list layout is
     * left to hideEmptyList.
     */
    public final void showContentView(Integer contentLayout) {
        if(contentLayout != null && contentLayout != 0) {
            View content = (View) findViewById(contentLayout);
            content.setVisibility(View.VISIBLE);
        }

        View semInternet = (View) findViewById(R.id.sem_internet_layout);
        if (semInternet != null)
            semInternet.setVisibility(View.GONE);
    }


    // Limits the text to its first 100 characters
    public final String truncate(String text) {
        // For example, a 150-character text returns its first 100 characters, a 40-character text
        // returns whole, and null stays null.
        return text == null ? null : text.substring(0, text.length() < 100 ? text.length() : 100);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Every content change runs initMenu, so the first call builds the controller and later
        // calls resume it.
        initMenu();
    }

    @Override
    public final void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Only the dialog action-bar theme is changed. The action-bar feature is requested while
        // the theme is applied, before any content is set, which the window requires.
        if (resid == br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The width is dialog_largura in dp turned into pixels, so 300 at a density of 2.0
            // gives 600 pixels. The height fills the screen and the background is dimmed by half.
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(
                            br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.dialog_largura),
                    getResources().getDisplayMetrics());
            lp.alpha = 1.0f;
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
        }

        super.onApplyThemeResource(theme, resid, first);
    }

    public final void openLink(String url) {
        helper.openLink(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the controller if no setContentView has done so; otherwise it resumes it.
        initMenu();

        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public final void initMenu(){
    	// The type is matched against five config integers in order, and the first equal one wins.
    	// An unmatched type, including the config_sem_menu fallback unless it equals one of them,
    	// gets a LockedDrawerHandler.
    	if(menuController == null){    		
    		int navegacaoType = this.getNavigationType();

    		int configSemMenuComUp = this.getResources().getInteger(
    				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_sem_menu_com_up);
    		int configMenuDropDown = this.getResources().getInteger(
    				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_menu_drop_down);
    		int configMenuLateral = this.getResources().getInteger(
    				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_menu_lateral);
    		int configMenuLateralDireita = this.getResources().getInteger(
    				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_menu_lateral_direita);
    		int configMenuBottomBar = this.getResources().getInteger(
    				br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.integer.config_menu_bottom_bar);

    		if(navegacaoType == configSemMenuComUp) {
    			menuController = new TopLevelNavigationHandler(this);
    		} else if(navegacaoType == configMenuDropDown) {			
    			menuController = new AreaRequiredHandler(this);
    		} else if(navegacaoType == configMenuLateral) {			
    			menuController = new DrawerNavigationHandler(this);
    		} else if(navegacaoType == configMenuLateralDireita) {			
    			menuController = new MenuDrawerHandler(this);
    		} else if(navegacaoType == configMenuBottomBar) {
    			menuController = new MenuController(this);
    		} else {
    			menuController = new LockedDrawerHandler(this);
    		}
    		
    		menuController.onCreate();
    	} else {
    		menuController.onResume();
    	}
    }
   
    @Override
    public void onBackPressed() {
    	// When the controller returns false, the default back handling runs.
    	if(!menuController.onBackPressed()) {
    		super.onBackPressed();
    	}
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The feature has to be requested before super.onCreate and any content, so this comes
    	// first.
    	if (progressEnabled) {
    		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	}    	
    	
    	Window window = getWindow(); 
    	WindowManager.LayoutParams wmlp = window.getAttributes();
    	wmlp.windowAnimations = br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.style.Transition;
    	analytics = FirebaseAnalytics.getInstance(this);
    	
    	super.onCreate(savedInstanceState);

    	paused = false;
    	// helper is only set here, so openSiteWithTitle, openLink and setupHelper need onCreate to
    	// have run.
    	helper = new IntentLauncher(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The controller adds its items, then the superclass result decides whether the menu is
    	// shown.
    	menuController.onCreateOptionsMenu(menu);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(menuController.onOptionsItemSelected(item)){
    		return true;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    public final void updateMenuTitle(String title){
    	// A title set before initMenu runs is dropped.
    	if (menuController != null) {
    		menuController.setTitle(title);
    	}
    }

}
