package com.google.android.material.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.BundleHelper;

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

import launcher.LauncherIntents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes taps on navigation drawer items to screens, external apps or store pages. When no
 * listener is set on the NavigationView, selections go unhandled.
 */
public final class MenuSelectionAdapter implements MenuBuilder.Callback {
  public final NavigationView navigationView;

  public MenuSelectionAdapter(NavigationView plazaView) {
    this.navigationView = plazaView;
  }

  @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
  public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
    NavigationView.OnNavigationItemSelectedListener listener = this.navigationView.listener;
    if (listener == null) {
      return false;
    }
    // The listener is assumed to be a DrawerNavigationHandler.MenuItemSelectedListener. Any other
    // listener type throws ClassCastException here.
    DrawerNavigationHandler.MenuItemSelectedListener selectedListener =
      (DrawerNavigationHandler.MenuItemSelectedListener) listener;
    // The drawer is closed before the same-item check, so tapping the item already shown still
    // closes the drawer.
    selectedListener.handler.drawerLayout.closeDrawers(false);
    DrawerNavigationHandler drawerNavigationHandler = selectedListener.handler;
    // This is a reference comparison, not an id comparison. Reselecting the current item does
    // nothing and reports the selection as unhandled.
    if (drawerNavigationHandler.currentItem == menuItem) {
      return false;
    }
    // Every branch that falls through to the shared start below replaces this empty intent. The
    // branches that leave it untouched all return early.
    Intent intent = new Intent();
    // getIdentifier returns 0 when the name is missing from the package, and an item without an id
    // also reports 0. Such an item matches the first branch whose resource name is missing, so the
    // order of the branches matters.
    if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_lojas", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarLojasActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_lojas_expansao", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarLojasActivity.class).getClass());
      // The "area" extra is what separates the expansion listing from the plain menu_lojas
      // listing, which opens the same activity.
      intent.putExtra("area", drawerNavigationHandler.activity.getString(R.string.area_loja_expansao));
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_onyo", "id", drawerNavigationHandler.activity.getPackageName())) {
      // A value of 0 is only logged. Its text form, "0", is still appended to the URLs below.
      int integer = drawerNavigationHandler.activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
      if (integer == 0) {
        Log.e(drawerNavigationHandler.getClass().getSimpleName(),
          "OnyoId não pode ser 0. Verifique as configurações");
      }
      String valueOf = String.valueOf(integer);
      String string = drawerNavigationHandler.activity.getString(R.string.onyo_package);
      IntentLauncher launcher = drawerNavigationHandler.activity.helper;
      boolean installed = true;
      try {
        // The flags value 1 is GET_ACTIVITIES. Any exception, including NameNotFoundException for
        // an absent package, counts as not installed.
        launcher.activity.getPackageManager().getPackageInfo(string, 1);
      } catch (Exception e) {
        installed = false;
      }
      if (installed) {
        // Each URL is the resource prefix followed by the decimal id. For example, id 42 gives
        // prefix + "42".
        String str = drawerNavigationHandler.activity.getString(R.string.url_onyo_app) + valueOf;
        String str2 = drawerNavigationHandler.activity.getString(R.string.url_onyo_market) + valueOf;
        String str3 = drawerNavigationHandler.activity.getString(R.string.url_onyo_google_play) + valueOf;
        IntentLauncher appLauncher = drawerNavigationHandler.activity.helper;
        try {
          // If no activity can handle the app URI, the store is tried with both the market and the
          // web URLs.
          appLauncher.openUri(str);
        } catch (ActivityNotFoundException unused) {
          appLauncher.openStore(str2, str3);
        }
      } else {
        intent = new Intent(drawerNavigationHandler.activity, RalratroApp.features.resolve(
          IntervencaoOnyoActivity.class).getClass());
        drawerNavigationHandler.activity.startActivity(intent);
      }
      // This branch starts its own activity or URI, so it returns here and skips the shared start
      // and finish below. The current screen is left open.
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_alimentacao", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarLojasAlimentacaoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_alimentacao_expansao", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarLojasAlimentacaoActivity.class).getClass());
      // As with the store listing, only the "area" extra tells this item apart from
      // menu_alimentacao.
      intent.putExtra("area", drawerNavigationHandler.activity.getString(R.string.area_alimentacao_expansao));
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_fidelidade", "id", drawerNavigationHandler.activity.getPackageName())) {
      JSONObject jSONObject;
      // Mode 0 is Context.MODE_PRIVATE.
      SharedPreferences sharedPreferences = drawerNavigationHandler.activity.getSharedPreferences("cliente", 0);
      try {
        // A missing key yields "", which JSONObject rejects. Both that case and malformed JSON
        // fall back to an empty object.
        jSONObject = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
      } catch (JSONException e) {
        jSONObject = new JSONObject();
      }
      boolean hasModality = false;
      // The loyalty program screen opens only when the account cookie is non-empty and
      // codigo_modalidade is present, not JSON null, and non-empty. In every other case the login
      // screen is used.
      if (!AccountStorage.getAccountCookie(drawerNavigationHandler.activity).equalsIgnoreCase("")) {
        String modality = "";
        try {
          modality = jSONObject.isNull("codigo_modalidade") ? "" : jSONObject.getString("codigo_modalidade");
        } catch (JSONException e) {
        }
        hasModality = !modality.equalsIgnoreCase("");
      }
      if (hasModality) {
        intent = new Intent(drawerNavigationHandler.activity, RalratroApp.features.resolve(
          ProgramaDeFidelidadeActivity.class).getClass());
      } else {
        intent = new Intent(drawerNavigationHandler.activity,
          RalratroApp.features.resolve(LoginFidelidadeActivity.class).getClass());
      }
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_filmes", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarFilmesActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_espetaculos", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarEspetaculosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_estacionamento", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(EstacionamentoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_guardar_vaga", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(GuardarVagaActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_cartao_estacionamento", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ConsultaCartaoPrePagoActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_shopping", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ShoppingActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_servicos_shopping", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarServicosDoShoppingActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_planta", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(PlantaActivity.class).getClass());
      // CLEAR_TOP brings an existing PlantaActivity in the task forward and removes the activities
      // above it, instead of adding a second copy.
      intent.addFlags(67108864);
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_eventos", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarEventosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_promocoes", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarPromocoesActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_noticias", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarNoticiasActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_favoritos", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarFavoritosActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_meus_cupons", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarMeusCuponsActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_cupons", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(ListarCuponsActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_facebook", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle = new Bundle();
      // Each social item logs "abrir_aplicativo" with categoria and aplicativo before handing off
      // to the helper. It then returns without starting an intent or finishing the current screen.
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_facebook, bundle, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle);
      drawerNavigationHandler.activity.helper.openFacebook();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_instagram", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle2 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle2, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_instagram, bundle2, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle2);
      drawerNavigationHandler.activity.helper.openInstagram();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_twitter", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle3 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle3, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_twitter, bundle3, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle3);
      drawerNavigationHandler.activity.helper.openTwitter();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_youtube", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle4 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle4, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_youtube, bundle4, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle4);
      drawerNavigationHandler.activity.helper.openYoutube();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_tiktok", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle5 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle5, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tiktok, bundle5, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle5);
      drawerNavigationHandler.activity.helper.openTiktok();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_whatsapp", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle6 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle6, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_whatsapp, bundle6, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle6);
      String string2 = drawerNavigationHandler.activity.getString(R.string.whatsapp_shopping);
      drawerNavigationHandler.activity.helper.openWhatsapp(string2);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_linkedin", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle7 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle7, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tiktok, bundle7, "aplicativo");
      drawerNavigationHandler.activity.analytics.logEvent("abrir_aplicativo", bundle7);
      drawerNavigationHandler.activity.helper.openLinkedin();
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_site", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle8 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle8, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_site, bundle8, "item_nome");
      // With site_url_externo set, the URL goes through trackScreen and mini_browser is recorded
      // as ga_sucesso_nao. Otherwise trackEvent receives the URL and the menu title, and
      // mini_browser is ga_sucesso_sim. In both cases the same bundle is logged afterwards.
      if (RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_externo)) {
        drawerNavigationHandler.activity.trackScreen(drawerNavigationHandler.activity.getString(R.string.site_url));
        BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_sucesso_nao, bundle8, "mini_browser");
      } else {
        BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_sucesso_sim, bundle8, "mini_browser");
        drawerNavigationHandler.activity.trackEvent(drawerNavigationHandler.activity.getString(R.string.site_url),
          drawerNavigationHandler.activity.getString(R.string.menu_site));
      }
      // The event is logged after the branch so that mini_browser is already in the bundle.
      drawerNavigationHandler.activity.analytics.logEvent("abrir_navegador", bundle8);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_site_2", "id", drawerNavigationHandler.activity.getPackageName())) {
      Bundle bundle9 = new Bundle();
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_tela_inicial, bundle9, "categoria");
      BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_site2, bundle9, "item_nome");
      // Same scheme as menu_site, driven by site_url_2_externo and the site_url_2 and menu_site_2
      // resources.
      if (RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_2_externo)) {
        BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_sucesso_nao, bundle9, "mini_browser");
        drawerNavigationHandler.activity.trackScreen(drawerNavigationHandler.activity.getString(R.string.site_url_2));
      } else {
        BundleHelper.putResourceString(drawerNavigationHandler.activity, R.string.ga_sucesso_sim, bundle9, "mini_browser");
        drawerNavigationHandler.activity.trackEvent(drawerNavigationHandler.activity.getString(R.string.site_url_2),
          drawerNavigationHandler.activity.getString(R.string.menu_site_2));
      }
      drawerNavigationHandler.activity.analytics.logEvent("abrir_navegador", bundle9);
      return true;
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_qrcode", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(QRCodeActivity.class).getClass());
    } else if (menuItem.getItemId() == drawerNavigationHandler.activity.getResources().getIdentifier(
      "menu_sobre", "id", drawerNavigationHandler.activity.getPackageName())) {
      intent = new Intent(drawerNavigationHandler.activity,
        RalratroApp.features.resolve(SobreActivity.class).getClass());
    } else {
      // Any other item returns to the parent activity
      Intent parentIntent = LauncherIntents.getParentActivityIntent(drawerNavigationHandler.activity);
      // When no parent is declared, nothing happens, but the selection still counts as handled.
      if (parentIntent != null) {
        // setFlags replaces any flags already on the intent. CLEAR_TOP | SINGLE_TOP reuses an
        // existing parent instance instead of stacking a new one.
        parentIntent.setFlags(67108864 | 536870912);
        drawerNavigationHandler.activity.navigateUpTo(parentIntent);
      }
      return true;
    }
    // The target is started before the current activity is finished, so the task never runs out of
    // activities during the switch.
    drawerNavigationHandler.activity.startActivity(intent);
    Context context = drawerNavigationHandler.activity;
    // The current screen stays open under dialog-themed activities
    if (!(context instanceof DestaquesActivity) && intent.resolveActivityInfo(context.getPackageManager(), 129).theme
      != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
      drawerNavigationHandler.activity.finish();
    }
    return true;
  }

  @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
  public final void onMenuModeChange(MenuBuilder menuBuilder) {
  }
}
