/*
 * Turns a tap on a navigation drawer item into navigation. It closes the drawers, ignores a tap on
 * the item already selected, then compares the item id against resource ids looked up by name, one
 * after another. Most matches build an Intent for a screen class obtained through
 * RalratroApp.sdkManager, start it from the handler's controller activity and may finish that
 * activity. Social, site and Onyo items instead log an analytics event or open an outside app or
 * page, and they leave the current screen open. Unmatched ids navigate up to the declared parent
 * activity, and all state comes from the listener's handler: its drawer layout, selected item and
 * controller.
 */
package com.google.android.material.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.menu.DrawerNavigationHandler;
import app.session.AccountStorage;
import app.session.IntentLauncher;
import app.ui.ConsultaCartaoPrePagoActivity;
import app.ui.RalratroApp;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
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

import androidx.core.app.NavUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MenuBuilder callback for the drawer menu. It keeps no state beyond the listener, so
 * every decision reads the handler's fields as they are at the moment of the tap.
 */
public final class MenuSelectionAdapter implements MenuBuilder.Callback {
  /**
   * Gives access to the DrawerNavigationHandler whose drawerLayout, selectedMenuItem and
   * controller activity the selection logic uses. It is set once in the constructor and never
   * reassigned.
   */
  public final DrawerNavigationHandler.MenuItemSelectedListener listener;

  public MenuSelectionAdapter(DrawerNavigationHandler.MenuItemSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Returns false only when the tapped item is the one already selected; every other path returns
   * true, even when nothing is started. Branches are tested in order, the first id match wins, and
   * each test calls getIdentifier again with the controller's package name. getIdentifier yields 0
   * for a name the resources do not define, so a branch whose name is absent can only match an
   * item whose id is 0.
   */
  @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
  public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
    DrawerNavigationHandler.MenuItemSelectedListener selectedListener = this.listener;
    // The drawers close before the reselect check, so tapping the current item still dismisses the
    // drawer even though nothing else happens.
    selectedListener.handler.drawerLayout.closeDrawers();
    DrawerNavigationHandler drawerNavigationHandler = selectedListener.handler;
    // Compares references: only the same MenuItem instance counts as already selected, not another
    // instance with an equal id.
    if (drawerNavigationHandler.selectedMenuItem == menuItem) {
      return false;
    }
    // This empty intent is replaced on every path that reaches the startActivity call near the
    // end; the branches that never assign a target return before it.
    Intent intent = new Intent();
    if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_lojas", "id", drawerNavigationHandler.controller.getPackageName())) {
      // The target class is taken from the object that sdkManager.resolve returns for the listed
      // activity class, not from the listed class itself; every screen branch below follows the
      // same pattern.
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_lojas_expansao", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
      // Starts the same screen as menu_lojas; only the "area" extra, read from area_loja_expansao,
      // tells the two items apart.
      intent.putExtra("area", drawerNavigationHandler.controller.getString(R.string.area_loja_expansao));
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_onyo", "id", drawerNavigationHandler.controller.getPackageName())) {
      // The Onyo store id comes from an integer resource. A value of 0 is logged as an error, and
      // the flow carries on using it in the URLs below.
      int integer = drawerNavigationHandler.controller.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
      if (integer == 0) {
        Log.e(drawerNavigationHandler.getClass().getSimpleName(),
          "OnyoId não pode ser 0. Verifique as configurações");
      }
      String valueOf = String.valueOf(integer);
      String string = drawerNavigationHandler.controller.getString(R.string.onyo_package);
      // The controller's IntentLauncher supplies the activity whose package manager performs the
      // installed check.
      IntentLauncher launcher = drawerNavigationHandler.controller.helper;
      boolean installed = true;
      // The installed check relies on getPackageInfo throwing when the onyo_package name is
      // unknown to the package manager. Any exception marks the app as absent.
      try {
        launcher.activity.getPackageManager().getPackageInfo(string, 1);
      } catch (Exception e) {
        installed = false;
      }
      if (installed) {
        // Each URL is its string resource with the store id appended. For an id of 42, all three
        // URLs end in "42".
        String str = drawerNavigationHandler.controller.getString(R.string.url_onyo_app) + valueOf;
        String str2 = drawerNavigationHandler.controller.getString(R.string.url_onyo_market) + valueOf;
        String str3 = drawerNavigationHandler.controller.getString(R.string.url_onyo_google_play) + valueOf;
        IntentLauncher appLauncher = drawerNavigationHandler.controller.helper;
        // The app URL is tried first as an ACTION_VIEW intent. Only if no activity can handle it
        // are the market and Google Play URLs passed to openUrl.
        try {
          appLauncher.activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(str)));
        } catch (ActivityNotFoundException unused) {
          appLauncher.openUrl(str2, str3);
        }
      } else {
        // With the app absent, an explanatory screen is started right here. Unlike the common path
        // at the end, the current activity is not finished.
        intent = new Intent(drawerNavigationHandler.controller, RalratroApp.sdkManager.resolve(
          IntervencaoOnyoActivity.class).getClass());
        drawerNavigationHandler.controller.startActivity(intent);
      }
      // Returning here skips the shared start-and-finish step, so the Onyo case is handled
      // completely inside this branch.
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_alimentacao", "id", drawerNavigationHandler.controller.getPackageName())) {
      // Plain screen branch with no extras or flags; the branches for films, shows, parking, saved
      // spot, card, mall, services, events, promotions, news, favourites, coupons, QR code and
      // about differ from it only in the target class.
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_alimentacao_expansao", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
      // Food-court counterpart of the store expansion case: it starts the same activity as
      // menu_alimentacao and is told apart by the "area" extra from area_alimentacao_expansao.
      intent.putExtra("area", drawerNavigationHandler.controller.getString(R.string.area_alimentacao_expansao));
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_fidelidade", "id", drawerNavigationHandler.controller.getPackageName())) {
      JSONObject jSONObject;
      // Client data is stored as a JSON string under "cliente_objeto" in the private "cliente"
      // preferences. If that text does not parse, an empty object is used, which later leads to
      // the login screen.
      SharedPreferences sharedPreferences = drawerNavigationHandler.controller.getSharedPreferences("cliente", 0);
      try {
        jSONObject = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
      } catch (JSONException e) {
        jSONObject = new JSONObject();
      }
      boolean hasModality = false;
      // The modality is read only when the account cookie is non-empty. Without a cookie,
      // hasModality stays false whatever the stored JSON holds.
      if (!AccountStorage.getAccountCookie(drawerNavigationHandler.controller).equalsIgnoreCase("")) {
        String modality = "";
        try {
          // A missing or JSON-null codigo_modalidade becomes an empty string, and the empty catch
          // also leaves it empty. Example: cookie set with codigo_modalidade null gives "" and so
          // LoginFidelidadeActivity. Cookie set with codigo_modalidade "A" gives
          // ProgramaDeFidelidadeActivity.
          modality = jSONObject.isNull("codigo_modalidade") ? "" : jSONObject.getString("codigo_modalidade");
        } catch (JSONException e) {
        }
        hasModality = !modality.equalsIgnoreCase("");
      }
      if (hasModality) {
        intent = new Intent(drawerNavigationHandler.controller, RalratroApp.sdkManager.resolve(
          ProgramaDeFidelidadeActivity.class).getClass());
      } else {
        intent = new Intent(drawerNavigationHandler.controller,
          RalratroApp.sdkManager.resolve(LoginFidelidadeActivity.class).getClass());
      }
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_filmes", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarFilmesActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_espetaculos", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarEspetaculosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_estacionamento", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(EstacionamentoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_guardar_vaga", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(GuardarVagaActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_cartao_estacionamento", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ConsultaCartaoPrePagoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_shopping", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ShoppingActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_servicos_shopping", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarServicosDoShoppingActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_planta", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass());
      // Only the floor-plan item adds this fixed flag value to its intent; no other screen branch
      // changes the flags.
      intent.addFlags(67108864);
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_eventos", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_promocoes", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_noticias", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarNoticiasActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_favoritos", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarFavoritosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_meus_cupons", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarMeusCuponsActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_cupons", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_facebook", "id", drawerNavigationHandler.controller.getPackageName())) {
      // Each social branch logs an "abrir_aplicativo" event. Its categoria is the ga_tela_inicial
      // text and its aplicativo names the target, both passed through controller.truncate. It then
      // hands off to the matching helper method and returns without finishing the current screen.
      Bundle bundle = new Bundle();
      bundle.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_facebook)));
      // The event is logged before the helper call, so it is recorded whether or not the outside
      // app actually opens.
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle);
      drawerNavigationHandler.controller.helper.openFacebook();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_instagram", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle2 = new Bundle();
      bundle2.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle2.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_instagram)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle2);
      drawerNavigationHandler.controller.helper.openInstagram();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_twitter", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle3 = new Bundle();
      bundle3.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle3.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_twitter)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle3);
      drawerNavigationHandler.controller.helper.openTwitter();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_youtube", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle4 = new Bundle();
      bundle4.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle4.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_youtube)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle4);
      drawerNavigationHandler.controller.helper.openYoutube();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_tiktok", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle5 = new Bundle();
      bundle5.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle5.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tiktok)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle5);
      drawerNavigationHandler.controller.helper.openTiktok();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_whatsapp", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle6 = new Bundle();
      bundle6.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle6.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_whatsapp)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle6);
      // WhatsApp is the only social branch that passes an argument: the whatsapp_shopping string
      // resource.
      String string2 = drawerNavigationHandler.controller.getString(R.string.whatsapp_shopping);
      drawerNavigationHandler.controller.helper.openWhatsapp(string2);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_linkedin", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle7 = new Bundle();
      bundle7.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle7.putString("aplicativo", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tiktok)));
      drawerNavigationHandler.controller.analytics.logEvent("abrir_aplicativo", bundle7);
      drawerNavigationHandler.controller.helper.openLinkedin();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_site", "id", drawerNavigationHandler.controller.getPackageName())) {
      // Site events are logged under "abrir_navegador" and carry item_nome rather than aplicativo.
      Bundle bundle8 = new Bundle();
      bundle8.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle8.putString("item_nome", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_site)));
      // With site_url_externo set, the URL goes through openLink and mini_browser is recorded
      // as ga_sucesso_nao. Otherwise openSiteWithTitle receives the URL and the menu title, and
      // mini_browser is ga_sucesso_sim. In both cases the same bundle is logged afterwards.
      if (RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_externo)) {
        drawerNavigationHandler.controller.openLink(drawerNavigationHandler.controller.getString(R.string.site_url));
        bundle8.putString("mini_browser", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_sucesso_nao)));
      } else {
        bundle8.putString("mini_browser", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_sucesso_sim)));
        drawerNavigationHandler.controller.openSiteWithTitle(drawerNavigationHandler.controller.getString(R.string.site_url),
          drawerNavigationHandler.controller.getString(R.string.menu_site));
      }
      drawerNavigationHandler.controller.analytics.logEvent("abrir_navegador", bundle8);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_site_2", "id", drawerNavigationHandler.controller.getPackageName())) {
      Bundle bundle9 = new Bundle();
      bundle9.putString("categoria", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_tela_inicial)));
      bundle9.putString("item_nome", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_site2)));
      // Mirrors menu_site using site_url_2_externo, site_url_2, menu_site_2 and ga_site2. Here
      // mini_browser is set before the link opens, which leaves the logged bundle the same because
      // logging comes after both steps.
      if (RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_2_externo)) {
        bundle9.putString("mini_browser", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_sucesso_nao)));
        drawerNavigationHandler.controller.openLink(drawerNavigationHandler.controller.getString(R.string.site_url_2));
      } else {
        bundle9.putString("mini_browser", drawerNavigationHandler.controller.truncate(drawerNavigationHandler.controller.getString(R.string.ga_sucesso_sim)));
        drawerNavigationHandler.controller.openSiteWithTitle(drawerNavigationHandler.controller.getString(R.string.site_url_2),
          drawerNavigationHandler.controller.getString(R.string.menu_site_2));
      }
      drawerNavigationHandler.controller.analytics.logEvent("abrir_navegador", bundle9);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_qrcode", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(QRCodeActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.controller.getResources().getIdentifier(
      "menu_sobre", "id", drawerNavigationHandler.controller.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.controller,
        RalratroApp.sdkManager.resolve(SobreActivity.class).getClass());
    } else {
      // Any other item returns to the parent activity
      Intent parentIntent = NavUtils.getParentActivityIntent(drawerNavigationHandler.controller);
      // getParentActivityIntent gives null when the controller declares no parent. In that case
      // nothing is started and the method still returns true.
      if (parentIntent != null) {
        // Replaces any existing flags on the parent intent with two fixed flag values OR-ed
        // together before navigateUpTo.
        parentIntent.setFlags(67108864 | 536870912);
        drawerNavigationHandler.controller.navigateUpTo(parentIntent);
      }
      return true;
    }
    // Common exit for the screen branches: start the target, then decide whether the current
    // activity is finished.
    drawerNavigationHandler.controller.startActivity(intent);
    Context context = drawerNavigationHandler.controller;
    // The current screen stays open under dialog-themed activities
    if (!(context instanceof DestaquesActivity) && intent.resolveActivityInfo(context.getPackageManager(), 129).theme
      != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
      // Finishing happens only when the current activity is not a DestaquesActivity and the
      // resolved target's theme differs from Theme_Mobitsplaza_Dialog_ActionBar. Example: opening
      // SobreActivity from the store list finishes the list unless SobreActivity resolves to that
      // theme.
      drawerNavigationHandler.controller.finish();
    }
    return true;
  }

  /**
   * Left empty because changes of menu mode need no handling here.
   */
  @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
  public final void onMenuModeChange(MenuBuilder menuBuilder) {
  }
}
