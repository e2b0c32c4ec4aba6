/*
 * Routes taps on the bottom navigation menu. BottomBarCallback receives each selected MenuItem and
 * compares its id with ids looked up by resource name. A match either builds an Intent for the
 * target screen or runs a direct action, such as opening a map, a social app, a web page or an
 * external app. Intent-building branches fall through to one shared start step, which also
 * finishes the current activity unless the target is exempt. Direct-action branches leave the
 * labelled block early and keep the current screen. All lookups go through the listener's
 * MenuController, whose controller activity supplies resources, preferences, analytics and the
 * launcher helper.
 */
package app.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.session.AccountStorage;
import app.session.IntentLauncher;
import app.ui.NavigationActivity;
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
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter installed as the MenuBuilder callback; it keeps no state beyond the listener and does
 * all its work inside onMenuItemSelected.
 */
public final class BottomBarCallback implements MenuBuilder.Callback {
   /**
    * Source of the MenuController used for every lookup; when it is null, onMenuItemSelected does
    * nothing and returns false.
    */
   public final MenuController.ItemSelectedListener listener;

   /**
    * Stores the listener as given; null is accepted and handled when an item is selected.
    */
   public BottomBarCallback(MenuController.ItemSelectedListener listener) {
      this.listener = listener;
   }

   /**
    * Returns true only when the tapped item is the one already at selectedIndex, so a repeat tap
    * is consumed without launching anything. A new tap that was handled returns false, and so does
    * a call with a null listener.
    */
   @Override
   public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      if(listener != null) {
         MenuController menuController = listener.menuController;
         boolean itemSelected;
         // The selectedIndex >= 0 test must run first so getItem is never called with a negative
         // index; a negative index means no tab counts as current, and every tap is then handled
         // as new.
         if(menuController.selectedIndex >= 0 && menuController.bottomNav.getMenu().getItem(menuController.selectedIndex).getItemId() == item.getItemId()) {
            // the current tab was tapped again
            itemSelected = false;
         } else {
            // MenuController is used through its BaseMenuController type here; its controller is
            // the NavigationActivity that hosts the bar and serves as the Context for every Intent
            // below.
            BaseMenuController baseController = menuController;
            // Each branch compares this id with getIdentifier for a resource name, resolved again
            // on every tap, so a match depends on that name existing as an id in this package.
            int itemId = item.getItemId();
            // Every branch either assigns intent and falls through to the shared start at the end
            // of the block, or leaves early with break done; intent is read after the chain, so a
            // new branch must do one or the other to compile.
            done: {
               Intent intent;
               if(itemId == baseController.controller.getResources().getIdentifier("menu_lojas", "id", baseController.controller.getPackageName())) {
                  // The target is the runtime class of the object resolve returns for the given
                  // class, so resolve decides which concrete activity opens.
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_lojas_expansao", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarLojasActivity.class).getClass());
                  // Same list screen as menu_lojas, narrowed by an "area" extra taken from a
                  // string resource.
                  intent.putExtra("area", baseController.controller.getString(R.string.area_loja_expansao));
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_onyo", "id", baseController.controller.getPackageName())) {
                  // A zero value is only logged; the flow continues and "0" is appended to the
                  // URLs below.
                  int onyoId = baseController.controller.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
                  if(onyoId == 0) {
                     Log.e(MenuController.class.getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");
                  }

                  String onyoIdText = String.valueOf(onyoId);
                  NavigationActivity activity = baseController.controller;
                  String onyoPackage = activity.getString(R.string.onyo_package);
                  // The helper's activity is used only to reach the package manager for the
                  // install check.
                  IntentLauncher launcher = activity.helper;
                  // checks whether the Onyo app is installed
                  boolean installed = false;
                  try {
                     // getPackageInfo throws when the package is not installed, and any exception
                     // leaves installed false.
                     launcher.activity.getPackageManager().getPackageInfo(onyoPackage, 1);
                     installed = true;
                  } catch (Exception e) {
                  }

                  if(installed) {
                     NavigationActivity appActivity = baseController.controller;
                     // Each URL is its resource prefix with the id appended; an id of 42 yields
                     // the prefix followed by "42".
                     String appUrl = appActivity.getString(R.string.url_onyo_app).concat(onyoIdText);
                     String marketUrl = baseController.controller.getString(R.string.url_onyo_market).concat(onyoIdText);
                     String playUrl = baseController.controller.getString(R.string.url_onyo_google_play).concat(onyoIdText);
                     IntentLauncher appLauncher = appActivity.helper;
                     try {
                        // The app's own URL is tried first; if no activity can handle it, openUrl
                        // receives the market and web store URLs instead.
                        appLauncher.activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appUrl)));
                     } catch (ActivityNotFoundException e) {
                        appLauncher.openUrl(marketUrl, playUrl);
                     }
                     // Leaving here skips the shared start and finish, so the current screen stays
                     // open behind the external app.
                     break done;
                  }

                  // When the app is not installed, an in-app screen is shown instead; starting it
                  // here also skips finishing the current activity.
                  Intent interventionIntent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(IntervencaoOnyoActivity.class).getClass());
                  baseController.controller.startActivity(interventionIntent);
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_alimentacao", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_alimentacao_expansao", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarLojasAlimentacaoActivity.class).getClass());
                  // Mirrors the expansion store branch for the food list, with its own area
                  // string.
                  intent.putExtra("area", baseController.controller.getString(R.string.area_alimentacao_expansao));
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_fidelidade", "id", baseController.controller.getPackageName())) {
                  // The saved customer record is a JSON string; a missing key yields "", which
                  // JSONObject rejects, so parsing falls back to an empty object and the modality
                  // stays "".
                  SharedPreferences preferences = baseController.controller.getSharedPreferences("cliente", 0);

                  JSONObject customer;
                  try {
                     customer = new JSONObject(preferences.getString("cliente_objeto", ""));
                  } catch (JSONException e) {
                     customer = new JSONObject();
                  }

                  String modality = "";
                  // The modality is read only when an account cookie is present, and a JSON null
                  // under codigo_modalidade counts as absent. For example, a cookie plus
                  // {"codigo_modalidade":"2"} gives "2" and opens the program, while an empty
                  // cookie gives "" and opens the login whatever the record holds.
                  if(!AccountStorage.getAccountCookie(baseController.controller).equalsIgnoreCase("")) {
                     try {
                        if(!customer.isNull("codigo_modalidade")) {
                           modality = customer.getString("codigo_modalidade");
                        }
                     } catch (JSONException e) {
                        modality = "";
                     }
                  }

                  // logged-in customers with a loyalty modality go to the program, all others to the login
                  if(!modality.equalsIgnoreCase("")) {
                     intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ProgramaDeFidelidadeActivity.class).getClass());
                  } else {
                     intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(LoginFidelidadeActivity.class).getClass());
                  }
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_filmes", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarFilmesActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_espetaculos", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarEspetaculosActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_estacionamento", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(EstacionamentoActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_guardar_vaga", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(GuardarVagaActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_cartao_estacionamento", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ConsultaCartaoPrePagoActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_shopping", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ShoppingActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_servicos_shopping", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarServicosDoShoppingActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_planta", "id", baseController.controller.getPackageName())) {
                  // The flag added here is the only one set on any intent that reaches the shared
                  // start step.
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(PlantaActivity.class).getClass());
                  // FLAG_ACTIVITY_CLEAR_TOP
                  intent.addFlags(67108864);
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_como_chegar", "id", baseController.controller.getPackageName())) {
                  // Coordinates come from string resources; a value parseDouble cannot read throws
                  // NumberFormatException out of this callback.
                  double latitude = Double.parseDouble(baseController.controller.getResources().getString(R.string.latitude_shopping));
                  double longitude = Double.parseDouble(baseController.controller.getResources().getString(R.string.longitude_shopping));
                  NavigationActivity activity = baseController.controller;
                  // Boxed to Double for the openMap call; the map opens through the helper without
                  // starting or finishing any activity here.
                  Double latitudeValue = latitude;
                  Double longitudeValue = longitude;
                  String address = baseController.controller.getString(R.string.endereco_shopping);
                  activity.helper.openMap(latitudeValue, longitudeValue, address);
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_eventos", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarEventosActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_promocoes", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarPromocoesActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_noticias", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarNoticiasActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_favoritos", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarFavoritosActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_meus_cupons", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarMeusCuponsActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_cupons", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(ListarCuponsActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_facebook", "id", baseController.controller.getPackageName())) {
                  // Each social branch logs an "abrir_aplicativo" event with the screen category
                  // and the app label, each passed through truncate, before the helper opens the
                  // app. The four branches differ only in the label and the helper method.
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("aplicativo", baseController.controller.truncate(baseController.controller.getString(R.string.ga_facebook)));
                  baseController.controller.analytics.logEvent("abrir_aplicativo", bundle);
                  baseController.controller.helper.openFacebook();
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_instagram", "id", baseController.controller.getPackageName())) {
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("aplicativo", baseController.controller.truncate(baseController.controller.getString(R.string.ga_instagram)));
                  baseController.controller.analytics.logEvent("abrir_aplicativo", bundle);
                  baseController.controller.helper.openInstagram();
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_twitter", "id", baseController.controller.getPackageName())) {
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("aplicativo", baseController.controller.truncate(baseController.controller.getString(R.string.ga_twitter)));
                  baseController.controller.analytics.logEvent("abrir_aplicativo", bundle);
                  baseController.controller.helper.openTwitter();
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_youtube", "id", baseController.controller.getPackageName())) {
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("aplicativo", baseController.controller.truncate(baseController.controller.getString(R.string.ga_youtube)));
                  baseController.controller.analytics.logEvent("abrir_aplicativo", bundle);
                  baseController.controller.helper.openYoutube();
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_site", "id", baseController.controller.getPackageName())) {
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("item_nome", baseController.controller.truncate(baseController.controller.getString(R.string.ga_site)));
                  // The flag is read through the application context, not the activity. Its value
                  // picks openLink or openSiteWithTitle and the "mini_browser" value placed in the
                  // bundle.
                  if(RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_externo)) {
                     NavigationActivity activity = baseController.controller;
                     activity.openLink(activity.getString(R.string.site_url));
                     bundle.putString("mini_browser", baseController.controller.truncate(baseController.controller.getString(R.string.ga_sucesso_nao)));
                  } else {
                     bundle.putString("mini_browser", baseController.controller.truncate(baseController.controller.getString(R.string.ga_sucesso_sim)));
                     NavigationActivity activity = baseController.controller;
                     activity.openSiteWithTitle(activity.getString(R.string.site_url), baseController.controller.getString(R.string.menu_site));
                  }

                  // Logged after the open call, so the event carries all three keys, including
                  // which browser path was taken.
                  baseController.controller.analytics.logEvent("abrir_navegador", bundle);
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_site_2", "id", baseController.controller.getPackageName())) {
                  Bundle bundle = new Bundle();
                  bundle.putString("categoria", baseController.controller.truncate(baseController.controller.getString(R.string.ga_tela_inicial)));
                  bundle.putString("item_nome", baseController.controller.truncate(baseController.controller.getString(R.string.ga_site2)));
                  // Same scheme as menu_site with its own flag, URL and title; here the bundle key
                  // is written before the link opens, which changes nothing because the event is
                  // logged afterwards.
                  if(RalratroApp.appContext.getResources().getBoolean(R.bool.site_url_2_externo)) {
                     bundle.putString("mini_browser", baseController.controller.truncate(baseController.controller.getString(R.string.ga_sucesso_nao)));
                     NavigationActivity activity = baseController.controller;
                     activity.openLink(activity.getString(R.string.site_url_2));
                  } else {
                     bundle.putString("mini_browser", baseController.controller.truncate(baseController.controller.getString(R.string.ga_sucesso_sim)));
                     NavigationActivity activity = baseController.controller;
                     activity.openSiteWithTitle(activity.getString(R.string.site_url_2), baseController.controller.getString(R.string.menu_site_2));
                  }

                  baseController.controller.analytics.logEvent("abrir_navegador", bundle);
                  break done;
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_qrcode", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(QRCodeActivity.class).getClass());
               } else if(itemId == baseController.controller.getResources().getIdentifier("menu_sobre", "id", baseController.controller.getPackageName())) {
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(SobreActivity.class).getClass());
               } else if(itemId != baseController.controller.getResources().getIdentifier("menu_menu", "id", baseController.controller.getPackageName())) {
                  // unknown item: navigate up to the parent activity
                  Intent parentIntent = androidx.core.app.NavUtils.getParentActivityIntent(baseController.controller);
                  // NavUtils returns null when the activity declares no parent; then nothing
                  // happens and the current screen stays.
                  if(parentIntent != null) {
                     // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                     parentIntent.setFlags(603979776);
                     baseController.controller.navigateUpTo(parentIntent);
                  }
                  break done;
               } else {
                  // Reached only for the menu_menu id, which opens the menu screen through the
                  // shared start step.
                  intent = new Intent(baseController.controller, RalratroApp.sdkManager.resolve(MenuActivity.class).getClass());
               }

               // Only intents built by the branches above reach this point; every direct action
               // has already left the block.
               baseController.controller.startActivity(intent);
               Context current = baseController.controller;
               // the highlights screen and dialog-themed targets keep the current screen open
               if(!(current instanceof DestaquesActivity) && intent.resolveActivityInfo(current.getPackageManager(), 129).theme != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
                  // Finishing removes the current screen from the back stack, so Back from the new
                  // screen does not return to it.
                  baseController.controller.finish();
               }
            }

            // Set for every tap that is not a repeat, including direct actions and up navigation,
            // so all of them end with a false return.
            itemSelected = true;
         }

         if(!itemSelected) {
            return true;
         }
      }

      return false;
   }

   /**
    * Required by MenuBuilder.Callback; mode changes need no handling here.
    */
   @Override
   public final void onMenuModeChange(MenuBuilder menu) {
   }
}
