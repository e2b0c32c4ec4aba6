/*
 * Sets up the side navigation drawer of a NavigationActivity and keeps it in sync. onCreate binds,
 * in order, the toolbar, the NavigationView and its header, the item titles, the DrawerLayout and
 * the ActionBarDrawerToggle. onResume later refreshes the header's account text and the checked
 * item. The fields are filled in onCreate and read by later callbacks and by MenuDrawerHandler, so
 * onCreate must run before any of them. onCreate dereferences the views named navigation_view and
 * drawer_layout directly, so the host layout needs both. Item selection is passed on through
 * MenuItemSelectedListener.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import app.session.AccountStorage;
import app.session.BlurHelper;
import app.theme.ThemeAttributes;
import app.ui.NavigationActivity;
import app.ui.ConsultaCartaoPrePagoActivity;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerNavigationHandler extends BaseMenuController
{
	/**
	 * Found by the resource name toolbar and installed as the support action bar, so the toggle
	 * and the title settings act on it.
	 */
	public Toolbar toolbar;
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	/**
	 * Created in onCreate; its indicator state also decides whether MenuDrawerHandler inflates its
	 * menu button.
	 */
	public ActionBarDrawerToggle drawerToggle;
	/**
	 * Item last checked by updateCheckedMenuItem. It is null until that runs, and null when
	 * findItem finds no item for the chosen id.
	 */
	public MenuItem selectedMenuItem;

	public DrawerNavigationHandler(NavigationActivity controller)
	{
		super(controller);
	}

	@Override
	public final void onCreate()
	{
		// The id is looked up by name at runtime; getIdentifier returns 0 when no resource has
		// that name.
		int toolbarId = controller.getResources().getIdentifier("toolbar", "id", controller.getPackageName());
		toolbar = (Toolbar) controller.findViewById(toolbarId);
		controller.setSupportActionBar(toolbar);

        // getSupportActionBar returns the bar built from the toolbar just installed, so these
        // calls must come after setSupportActionBar.
        controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        controller.getSupportActionBar().setHomeButtonEnabled(true);
        controller.getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        super.onCreate();

		int navigationViewId = controller.getResources().getIdentifier("navigation_view", "id", controller.getPackageName());
		navigationView = (NavigationView) controller.findViewById(navigationViewId);


		/*********** Conta - Header do menu lateral *********/
		ViewGroup navigationHeaderView = (ViewGroup) navigationView.getHeaderView(0);

		// A boolean resource decides whether the logo in the header is shown; GONE also frees the
		// space it would take.
		ImageView logoShoppingContaHeaderImageView = navigationHeaderView.findViewById(R.id.logo_shopping_conta_header);
		if (RalratroApp.appContext.getResources().getBoolean(R.bool.icone_shopping_menu_lateral))
			logoShoppingContaHeaderImageView.setVisibility(View.VISIBLE);
		else
			logoShoppingContaHeaderImageView.setVisibility(View.GONE);

		Button entrarMinhaContaButton = navigationHeaderView.findViewById(R.id.entrar_minha_conta_button);
	    // The listener keeps a reference to this handler and reads its controller on each tap.
	    entrarMinhaContaButton.setOnClickListener(new AccountClickListener(this));

	    // blur
		int backgroundImageViewId = controller.getResources().getIdentifier("background_imageview", "id", controller.getPackageName());
		// The blur runs only when the app defines an id named background_imageview.
		if(backgroundImageViewId > 0)
		{
			Bitmap result = null;

			Bitmap bitmap = BitmapFactory.decodeResource(controller.getResources(), R.drawable.foto_destaque);
			result  = BlurHelper.blurBitmap(controller, bitmap);

			// The image is left unchanged when BlurHelper returns null, or when this header has no
			// such view even though the id exists in the app.
			if(result != null && navigationHeaderView.findViewById(backgroundImageViewId) != null)
			{
				ImageView background = (ImageView) navigationHeaderView.findViewById(R.id.background_imageview);
		    	BitmapDrawable blurredDrawable = new BitmapDrawable(controller.getResources(), result);

		    	background.setImageDrawable(blurredDrawable);
			}
		}

		// Writes the header text for the current login state; onResume calls it again so the
		// header follows changes made while the screen was away.
		updateHeaderAccountInfo();
		/****************************************************/

		for (int i = 0; i < navigationView.getMenu().size(); i++)
		{
			// Font padrao
			String fonte = controller.getString(R.string.fonte_menu_lateral);

			MenuItem item = navigationView.getMenu().getItem(i);

            // setItemIconTintList(null) makes the icons keep their own colours instead of the
            // view's tint. The check does not depend on the item, so it gives the same result on
            // every pass.
            if (RalratroApp.appContext.getResources().getBoolean(R.bool.sem_tint_icone_menu_lateral))
            {
                navigationView.setItemIconTintList(null);
            }

			// Sub-menu titles get the font span but not the capitalization that is applied to
			// top-level titles below.
			Menu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0)
            {
                for (int j = 0; j < subMenu.size(); j++)
                {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    SpannableString spanString = new SpannableString(subMenuItem.getTitle());
                    // When fonte is empty no LinkSpan is added and the title keeps its plain text.
                    if (!fonte.isEmpty())
                    	spanString.setSpan(new LinkSpan(controller, fonte), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subMenuItem.setTitle(spanString);
                }
            }

            String titulo = item.getTitle().toString();
            // An integer resource picks the case. If it equals capitalization_lowercase the title
            // is lowered, if it equals capitalization_uppercase it is raised, and any other value
            // leaves it as written. For example, with the uppercase setting a title "Cinema"
            // becomes "CINEMA".
            int formatoTitulo = controller.getResources().getInteger(R.integer.capitalization_title_menu_item_drawer);
            if (formatoTitulo == controller.getResources().getInteger(R.integer.capitalization_lowercase))
            {
                titulo = titulo.toLowerCase();
            }
            else if (formatoTitulo == controller.getResources().getInteger(R.integer.capitalization_uppercase))
            {
                titulo = titulo.toUpperCase();
            }
            SpannableString spanString = new SpannableString(titulo);
            if (!fonte.isEmpty())
            	spanString.setSpan(new LinkSpan(controller, fonte), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(spanString);
		}

		// Runs after the titles are rebuilt, so the drawer opens with the current screen's item
		// already checked.
		updateCheckedMenuItem();

		// The selected item is routed to its screen by MenuSelectionAdapter.
		navigationView.setNavigationItemSelectedListener(new MenuItemSelectedListener(this));

		int drawerLayoutId = controller.getResources().getIdentifier("drawer_layout", "id",  controller.getPackageName());
		drawerLayout = (DrawerLayout) controller.findViewById(drawerLayoutId);

		// Loads the shadow drawable from the drawer's own context. DrawerLayout ignores it where
		// the drawer shadow comes from elevation.
		Context context = drawerLayout.getContext();
        Drawable sombra = ContextCompat.getDrawable(context, R.drawable.drawer_shadow);
        drawerLayout.setDrawerShadow(sombra, GravityCompat.START);
		

		// Because the toolbar is passed in, the toggle handles the toolbar's navigation button.
		// The two strings are the accessibility descriptions announced when the drawer opens and
		// when it closes.
		drawerToggle = new ActionBarDrawerToggle(controller, drawerLayout, toolbar, R.string.abrir_menu_lateral, R.string.fechar_menu_lateral)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				// Hides the soft keyboard each time the drawer finishes opening, so a field
				// focused on the screen does not leave the keyboard over the drawer.
				InputMethodManager inputMethodManager = (InputMethodManager) controller.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
			}
		};

		// The argument is false only for MenuDrawerHandler. That subclass inflates its own menu
		// button when the drawer indicator is disabled.
		drawerToggle.setDrawerIndicatorEnabled(!(this instanceof app.menu.MenuDrawerHandler));

		// registra o toggle como listener do drawer
		drawerLayout.addDrawerListener(drawerToggle);

		// sincroniza o indicador com o estado atual do drawer
		drawerToggle.syncState();

		// Usa o indicador de navegacao definido no tema, quando houver
		TypedArray a = controller.obtainStyledAttributes(ThemeAttributes.HOME_INDICATOR_ATTRS);
        // Reads the first attribute of HOME_INDICATOR_ATTRS. A value of 0 means the theme gives no
        // indicator, and the toggle stays as configured above.
        int result = a.getResourceId(0, 0);
        a.recycle();
        if (result > 0)
        {
        	// With the indicator off, the toolbar shows the drawable set below instead of the
        	// toggle's animated icon.
        	drawerToggle.setDrawerIndicatorEnabled(false);
            
        	Drawable indicador = null;
			TypedArray a2 = controller.obtainStyledAttributes(ThemeAttributes.HOME_INDICATOR_ATTRS);
			int resource = a2.getResourceId(0, 0);
			a2.recycle();
			if (resource != 0)
			{
				indicador = ContextCompat.getDrawable(drawerLayout.getContext(), resource);
			}
			// If the theme's resource cannot be loaded, the theme's up indicator is used instead.
			drawerToggle.setHomeAsUpIndicator(indicador);
            // Once the indicator is disabled, a tap on the navigation button no longer opens the
            // drawer through the toggle, so this listener opens it directly.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
	}

	/**
	 * Refreshes the header and the checked item each time the screen comes back, using the views
	 * bound in onCreate.
	 */
	@Override
	public final void onResume()
	{
		updateHeaderAccountInfo();
		updateCheckedMenuItem();
	}
	
	/**
	 * Returns true only when it closes an open drawer. Otherwise, if the manifest declares a
	 * parent activity, it navigates up to it, with CLEAR_TOP and SINGLE_TOP reusing an existing
	 * instance. It returns false in both of these remaining cases.
	 */
	@Override
	public final boolean onBackPressed()
	{
		if (drawerLayout.isDrawerOpen(navigationView))
		{
			drawerLayout.closeDrawer(navigationView);
			return true;
		}
		
		Intent upIntent = NavUtils.getParentActivityIntent(controller);
		if (upIntent != null)
		{
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			controller.navigateUpTo(upIntent);
		}
		return false;
	}
	
	/**
	 * Maps the hosting activity to one drawer item id and checks that item; any activity not
	 * listed gets menu_destaques. The branches are tested in order, so an activity that matches
	 * two checks gets the first one. A NoSuchFieldError raised in the block is printed, and the
	 * checked item and selectedMenuItem stay as they were.
	 */
	public final void updateCheckedMenuItem()
	{
		int idMenuItemSelecionado = R.id.menu_destaques;

		try
		{
			if (controller instanceof ListarLojasActivity)
			{
				// For store lists, the area string picks between the expansion item and the
				// regular item. For example, an activity whose class equals the resolved
				// ListarLojasAlimentacaoActivity and whose area equals area_alimentacao_expansao
				// ends at menu_alimentacao_expansao.
				String tipoAreaAtual = ((ListarLojasActivity)controller).getArea();
				if (controller.getString(R.string.area_loja_expansao).equals(tipoAreaAtual))
					idMenuItemSelecionado = R.id.menu_lojas_expansao;
				else
					idMenuItemSelecionado = R.id.menu_lojas;

				// Compares exact runtime classes, so a further subclass of the resolved class does
				// not match and keeps the store item.
				if (controller.getClass() == RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass())
				{
					if (controller.getString(R.string.area_alimentacao_expansao).equals(tipoAreaAtual))
						idMenuItemSelecionado = R.id.menu_alimentacao_expansao;
					else
						idMenuItemSelecionado = R.id.menu_alimentacao;
				}
			}
			else if(controller instanceof LoginFidelidadeActivity ||
			        controller instanceof ProgramaDeFidelidadeActivity)
			{
				idMenuItemSelecionado = R.id.menu_fidelidade;
			}
			else if(controller instanceof ListarFilmesActivity)
			{
				idMenuItemSelecionado = R.id.menu_filmes;
			}
			else if(controller instanceof ListarEspetaculosActivity)
			{
				idMenuItemSelecionado = R.id.menu_espetaculos;
			}
			else if(controller instanceof EstacionamentoActivity ||
					controller instanceof FrameworkEstacionamentoFragmentActivity)
			{
				idMenuItemSelecionado = R.id.menu_estacionamento;
			}
			else if(controller instanceof GuardarVagaActivity)
			{
				idMenuItemSelecionado = R.id.menu_guardar_vaga;
			}
			else if(controller instanceof ShoppingActivity)
			{
				idMenuItemSelecionado = R.id.menu_shopping;
			}
			else if(controller instanceof ListarServicosDoShoppingActivity)
			{
				idMenuItemSelecionado = R.id.menu_servicos_shopping;
			}
			else if(controller.getClass() == RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass())
			{
				// Reached only when the runtime class is exactly the resolved PlantaActivity
				// class, not a subclass of it.
				idMenuItemSelecionado = R.id.menu_planta;
			}
			else if(controller instanceof ListarEventosActivity)
			{
				idMenuItemSelecionado = R.id.menu_eventos;
			}
			else if(controller instanceof ListarPromocoesActivity)
			{
				idMenuItemSelecionado = R.id.menu_promocoes;
			}
			else if(controller instanceof ListarNoticiasActivity)
			{
				idMenuItemSelecionado = R.id.menu_noticias;
			}
			else if(controller instanceof ListarFavoritosActivity)
			{
				idMenuItemSelecionado = R.id.menu_favoritos;
			}
			else if(controller instanceof QRCodeActivity)
			{
				idMenuItemSelecionado = R.id.menu_qrcode;
			}
			else if(controller instanceof SobreActivity)
			{
				idMenuItemSelecionado = R.id.menu_sobre;
			}
			else if(controller instanceof ExibirSiteActivity)
			{
				idMenuItemSelecionado = R.id.menu_site;
			}
			else if(controller instanceof ListarMeusCuponsActivity)
			{
				// Tested before ListarCuponsActivity, so an activity that is an instance of both
				// gets menu_meus_cupons.
				idMenuItemSelecionado = R.id.menu_meus_cupons;
			}
			else if(controller instanceof ListarCuponsActivity)
			{
				idMenuItemSelecionado = R.id.menu_cupons;
			}
			else if(controller instanceof ConsultaCartaoPrePagoActivity)
			{
				idMenuItemSelecionado = R.id.menu_cartao_estacionamento;
			}
			

			// findItem returns null when this menu lacks the id, and selectedMenuItem then holds
			// null.
			MenuItem menuItemSelecionado = navigationView.getMenu().findItem(idMenuItemSelecionado);
			navigationView.setCheckedItem(menuItemSelecionado);
			this.selectedMenuItem = menuItemSelecionado;
		}
		catch (NoSuchFieldError e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the signed-in or the signed-out header, chosen by AccountStorage.hasAccountCookie.
	 * Signed in, it hides the subtitle and shows the nome field of the JSON stored under
	 * cliente_objeto in the cliente preferences. Signed out, it shows the subtitle and a
	 * placeholder line.
	 */
	public final void updateHeaderAccountInfo()
	{
		ViewGroup navigationHeaderView = (ViewGroup) navigationView.getHeaderView(0);

		TextView subtituloClienteContaTextView = navigationHeaderView.findViewById(R.id.subtitulo_cliente_conta);
		TextView nomeClienteContaTextView = navigationHeaderView.findViewById(R.id.nome_cliente_conta);
		Button entrarMinhaContaButton = navigationHeaderView.findViewById(R.id.entrar_minha_conta_button);

		if (AccountStorage.hasAccountCookie(controller))
		{
			SharedPreferences mPerfilNome = controller.getSharedPreferences("cliente", Context.MODE_PRIVATE);

			JSONObject jObj;
			try
			{
				// Stored text that is not valid JSON is replaced by an empty object, which leads
				// to an empty name below.
				jObj = new JSONObject(mPerfilNome.getString("cliente_objeto", ""));
			}
			catch (JSONException e)
			{
				jObj = new JSONObject();
			}

			entrarMinhaContaButton.setText(controller.getResources().getString(R.string.botao_logado_view_header_menu_lateral));
			subtituloClienteContaTextView.setVisibility(View.GONE);

			// The name stays empty when nome is absent or JSON null; a JSONException from
			// getString is ignored and also leaves it empty.
			String nomeCliente = "";
			try
			{
				if(!jObj.isNull("nome"))
					nomeCliente = jObj.getString("nome");
			}
			catch (JSONException e)
			{
			}
			
			nomeClienteContaTextView.setText(nomeCliente);
		}
		else
		{
			entrarMinhaContaButton.setText(controller.getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));

			subtituloClienteContaTextView.setVisibility(View.VISIBLE);
			subtituloClienteContaTextView.setText(controller.getResources().getString(R.string.subtitulo_view_header_menu_lateral));
			// conta_view_header_placeholder is used as a format string, filled with the
			// apelido_shopping text.
			nomeClienteContaTextView.setText(controller.getResources().getString(R.string.conta_view_header_placeholder, controller.getResources().getString(R.string.apelido_shopping)));
		}
	}

	/**
	 * Hands each drawer selection to MenuSelectionAdapter, which opens the item's screen.
	 */
	public static final class MenuItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener
	{
		public final DrawerNavigationHandler handler;

		public MenuItemSelectedListener(DrawerNavigationHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public boolean onNavigationItemSelected(MenuItem menuItem)
		{
			// A new MenuSelectionAdapter is built around this listener for every selection. Its
			// boolean is returned as is; NavigationView shows the item as selected only when it is
			// true.
			return new com.google.android.material.navigation.MenuSelectionAdapter(this).onMenuItemSelected(null, menuItem);
		}
	}
}
