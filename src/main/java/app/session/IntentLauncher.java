/*
 * Turns app actions into Android intents: opening links in a Custom Tab or in the app's own web
 * screen, handing off to native apps for social pages, maps, dialing, SMS and mail, sharing text
 * or images, and inserting calendar events. Instance methods act through the held activity, while
 * the static helpers read shared preferences, the installed package version or the current focus.
 * Several launchers check for a native package or try a deep link first and fall back to openLink,
 * and openLink in turn falls back to openSiteInApp when no handler takes the Custom Tab. Screen
 * classes come from RalratroApp.sdkManager.resolve, not from naming the activity classes directly.
 */
package app.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.integradoreasypromo.R;

import app.model.Evento;

import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.ui.RalratroApp;

public final class IntentLauncher
{
    /**
     * Every instance method starts activities and reads resources through this activity, which is
     * set once by the constructor.
     */
    public Activity activity;

    public IntentLauncher(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Does nothing when no view has focus, since the keyboard is closed through the focused view's
     * window token.
     */
    public static void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getPasswordHint(Context context)
    {
        // Reads the "configuracao_app" preferences file, which is a different file from the one
        // keyed by shared_pref_prefix that getDeviceId reads.
        SharedPreferences prefs = context.getSharedPreferences("configuracao_app", Context.MODE_PRIVATE);

        String hint_senha = "";
        try
        {
            String lang = Locale.getDefault().getLanguage();
            // A Portuguese device language picks the plain key and any other language picks the
            // "_en" key; a missing key, or any exception, leaves the empty string.
            if (lang.equals("pt"))
                hint_senha = prefs.getString("config_app_hint_senha", "");
            else
                hint_senha = prefs.getString("config_app_hint_senha_en", "");
        }
        catch (Exception e)
        {
        }

        return hint_senha;
    }

    public static String getDeviceId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // Returns "1" when no id has been stored yet; this method only reads the value and never
        // writes one.
        String idUnicoDevice = prefs.getString("idUnicoDevice", "1");

        return idUnicoDevice;
    }

    public static void openHighlights(Context context)
    {
        // The launched class is the runtime class of whatever instance resolve returns for
        // DestaquesActivity, which may be a subclass rather than DestaquesActivity itself.
        Class<?> activityClass = RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass();

        Intent intent = new Intent(context, activityClass);
        // With CLEAR_TOP and SINGLE_TOP, a screen already in the task has the activities above it
        // closed and receives this intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns true only when appVersion, compared part by part as integers, is higher than the
     * installed versionName, with missing trailing parts counted as 0. Example: "2.10" against
     * installed "2.9.1" compares 2 = 2, then 10 > 9, and returns true; "2.0" against "2" compares
     * 2 = 2 and 0 = 0 and returns false.
     */
    public static boolean isUpdateAvailable(String appVersion)
    {
        // Only dot-separated digit groups such as "3.1.4" pass; null, empty, or anything with
        // letters or a suffix returns false before any parsing.
        if (appVersion == null || appVersion.isEmpty() || !appVersion.matches("^\\d+(\\.\\d+)*$"))
            return false;

        String[] arrayAppVersion = appVersion.split("\\.");

        PackageInfo packageInfo;
        try
        {
            packageInfo = RalratroApp.appContext.getPackageManager().getPackageInfo(RalratroApp.appContext.getPackageName(), 0);

            // Identical strings stop here; equal versions written differently, such as "1.0" and
            // "1", reach the loop, which also ends with false for them.
            if (packageInfo.versionName.equals(appVersion))
                return false;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }

        String[] arrayInstalledVersion = packageInfo.versionName.split("\\.");

        // Runs the loop to the longer of the two arrays, so extra parts on either side are
        // compared against an implicit 0.
        int maxLength = Integer.compare(arrayAppVersion.length, arrayInstalledVersion.length) < 0 ? arrayInstalledVersion.length : arrayAppVersion.length;

        for (int i = 0; i < maxLength; i++)
        {
            int installedVersionBit = i >= arrayInstalledVersion.length ? 0 : Integer.parseInt(arrayInstalledVersion[i]);
            int appVersionBit = i >= arrayAppVersion.length ? 0 : Integer.parseInt(arrayAppVersion[i]);

            // The first differing part decides the result; equal parts move on to the next index.
            if (installedVersionBit > appVersionBit)
                return false;
            else if (installedVersionBit < appVersionBit)
                return true;
        }

        return false;
    }

    /**
     * Tries urlapp with ACTION_VIEW first; any exception, such as no app handling that URI,
     * retries with url as a plain ACTION_VIEW, which has no catch of its own.
     */
    public final void openUrl(String urlapp, String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlapp));
            this.activity.startActivity(intent);
        }
        catch (Exception e)
        {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public final void openFacebook()
    {
        try
        {
            // Resource strings here come from the shoppingmetroitaquera R class, not the
            // integradoreasypromo R imported at the top, which only getDeviceId uses.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.facebook)));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.facebook_url));
        }
    }

    public final void openFacebookPage(String urlapp, String url)
    {
        try
        {
            // getPackageInfo throws NameNotFoundException when the named package is not installed,
            // sending control to the catch and the web url; this check is what sets
            // openFacebookPage apart from openUrl.
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlapp));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            openLink(url);
        }
    }

    public final void openInstagram()
    {
        try
        {
            // Same pattern as openFacebookPage: an installed-package check, then the deep link
            // resource, with the web URL resource as the fallback.
            activity.getPackageManager().getPackageInfo("com.instagram.android", 0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.instagram)));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.instagram_url));
        }
    }

    public final void openLinkedin()
    {
        openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.linkedin_url));
    }

    public final void openMap(Double latitude, Double longitude, String name)
    {
        try
        {
            // The query pins a labelled marker: latitude 1.5, longitude 2.25 and name "Loja" give
            // "geo:0,0?q=1.5, 2.25(Loja)". The Double values pass through %s, so a null coordinate
            // prints as "null".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:0,0?q=%s, %s(%s)", latitude, longitude, name)));

            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Only the no-handler case shows the map error dialog; other exceptions propagate to
            // the caller.
            AlertHelper.showErrorDialog(activity, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_mapa);
        }
    }

    public final void openPinterest()
    {
        openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.pinterest_url));
    }

    public final void openTiktok()
    {
        openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.tiktok_url));
    }

    public final void openTwitter()
    {
        try
        {
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.twitter)));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.twitter_url));
        }
    }

    public final void openSiteInApp(String link)
    {
        Uri uri;
        if (!link.contains("http://") & !link.contains("https://") & !link.contains("HTTP://") & !link.contains("HTTPS://"))
            uri = Uri.parse("http://" + link);
        else
            uri = Uri.parse(link);
        uri = uri.normalizeScheme();

        Context context     = activity.getApplicationContext();
        Class<?> activityClass = RalratroApp.sdkManager.resolve(ExibirSiteActivity.class).getClass();

        Intent i = new Intent(context, activityClass);
        // The address travels in the "url" extra as a string, not as the intent's data Uri.
        i.putExtra("url", uri.toString());
        activity.startActivity(i);
    }

    public final void openSiteWithTitle(String link, String title)
    {
        Uri uri;
        if (!link.contains("http://") & !link.contains("https://") & !link.contains("HTTP://") & !link.contains("HTTPS://"))
            uri = Uri.parse("http://" + link);
        else
            uri = Uri.parse(link);
        uri = uri.normalizeScheme();

        Context context     = activity.getApplicationContext();
        Class<?> activityClass = RalratroApp.sdkManager.resolve(ExibirSiteActivity.class).getClass();

        Intent i = new Intent(context, activityClass);
        i.putExtra("url", uri.toString());
        // Identical to openSiteInApp apart from this extra, which carries the screen title under
        // "titulo".
        i.putExtra("titulo", title);
        activity.startActivity(i);
    }

    public final void openLink(String link)
    {
        if (!link.startsWith("tel:"))
        {
            if (!link.contains("http://") & !link.contains("https://") & !link.contains("HTTP://") & !link.contains("HTTPS://"))
                link = "http://" + link;
            else if (!link.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url="))
            {
                String extensao = "";
                String linkLowerCase = link.toLowerCase();
                int point = linkLowerCase.lastIndexOf('.');

                // A dot at index 0, or no dot at all, leaves extensao empty and the link
                // unchanged.
                if (point > 0)
                    extensao = linkLowerCase.substring(point + 1);

                if (extensao.equals("pdf"))
                    link = "http://docs.google.com/gview?embedded=true&url=" + link;
            }
        }

        Uri uri = Uri.parse(link);
        uri = uri.normalizeScheme();

        try
        {
            // OR-ing 0xff << 24 forces the alpha byte to full, so a color resource with
            // transparency still gives an opaque toolbar.
            Integer toolbarColor = 0xff << 24 | this.activity.getColor(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.color.preto_custom_tabs);
            Integer defaultToolbarColor    = 0xff << 24 | this.activity.getColor(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.color.branco_custom_tabs);
            // Title shown, URL bar hiding on, the default (light) toolbar color.
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setShowTitle(true);
            intentBuilder.enableUrlBarHiding();
            intentBuilder.setToolbarColor(defaultToolbarColor);
            CustomTabsIntent intentWrapper = intentBuilder.build();

            // Extras the served browser library (1.0.0) has no builder call for: share state and
            // share menu item off, color scheme 0, which follows the system setting, and the dark
            // scheme's (2) toolbar color.
            Intent intent = intentWrapper.intent;
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2);
            intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
            intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 0);

            SparseArray<Bundle> sparseArray = new SparseArray<>();
            Bundle bundle = new Bundle();
            if (toolbarColor != null)
                bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            sparseArray.put(2, bundle);
            Bundle schemeParams = new Bundle();
            schemeParams.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", sparseArray);
            // putExtras merges the sparse array bundle into the intent built above, next to the
            // extras the builder already set.
            intent.putExtras(schemeParams);

            Activity ctx = this.activity;
            intentWrapper.launchUrl(ctx, uri);
        }
        catch (ActivityNotFoundException e)
        {
            openSiteInApp(link);
        }
    }

    public final void openWhatsapp(String whatsapp)
    {
        String baseUrl = "https://wa.me/";
        whatsapp = whatsapp.replaceAll("[^0-9]", "").replaceFirst("^0+(?!$)", "");

        if (((whatsapp.length() == 12 || whatsapp.length() == 13 || whatsapp.length() == 14) && whatsapp.substring(0, 2).equals("55")))
            baseUrl += whatsapp;
        else if (whatsapp.length() == 10 || whatsapp.length() == 11)
            baseUrl += "55" + whatsapp;

        // Goes through openLink, so the link opens in a Custom Tab or the in-app web screen rather
        // than by a direct intent to a messaging app.
        openLink(Uri.parse(baseUrl).toString());
    }

    public final void openYoutube()
    {
        try
        {
            activity.getPackageManager().getPackageInfo("com.google.android.youtube", 0);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.youtube)));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            openLink(activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.youtube));
        }
    }

    public final void shareText(String assunto, String conteudo)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
        intent.putExtra(Intent.EXTRA_TEXT, conteudo);
        // The flag is set on the wrapped send intent, so it applies to the chosen target, not to
        // the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.escolha_onde_compartilhar)));
    }

    public final void shareImage(String assunto, String conteudo, Uri path)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
        intent.putExtra(Intent.EXTRA_TEXT, conteudo);
        // The image Uri is passed as given; the receiving app has to be able to read it.
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.escolha_onde_compartilhar)));
    }

    public final void shareFacebookPhoto(Bitmap image)
    {
        // Falls back to the error dialog when the share dialog can show photo content neither
        // natively nor on the web, or when the Facebook SDK is not set up (no Facebook app id).
        if (FacebookSdk.isInitialized() && ShareDialog.canShow(SharePhotoContent.class))
        {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();

            ShareDialog.show(this.activity, shareContent);
        }
        else
        {
            AlertHelper.showErrorDialog(activity, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_ao_dar_share_facebook);
        }
    }

    public final void sendEmail(String email, String assunto, String conteudo)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
        intent.putExtra(Intent.EXTRA_TEXT, conteudo);

        try
        {
            // The chooser lists every handler of ACTION_SEND with text/plain, not only mail apps.
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.enviar_email_por)));
        }
        catch (ActivityNotFoundException e)
        {
            AlertHelper.showErrorDialog(activity, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_email);
        }
    }

    public final void sendSms(String conteudo)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // A bare "sms:" names no recipient, leaving it to the user; the text goes in the
        // "sms_body" extra.
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", conteudo);

        try
        {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            AlertHelper.showErrorDialog(activity, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_sms);
        }
    }

    /**
     * Returns the new event id, or 0 on a date parse error or a failed insert. Dates are
     * "yyyy-MM-dd", parsed to midnight in the default time zone, and an empty date leaves its
     * Calendar at the current moment. With an empty start, DTSTART takes the end time, so the
     * event starts and ends at the same instant; with an empty end, the event ends now.
     */
    public final long addEventToCalendar(Evento evento)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();

        try
        {
            if (!evento.dataInicio.isEmpty())
                startTime.setTime(format.parse(evento.dataInicio));

            if (!evento.dataFim.isEmpty())
                endTime.setTime(format.parse(evento.dataFim));
        }
        catch (ParseException e)
        {
            Log.w("EventoActivity", activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_parsear_data_evento));
            return 0;
        }

        ContentValues event = new ContentValues();
        // The calendar id is fixed at 1.
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, evento.titulo);
        event.put(CalendarContract.Events.DESCRIPTION, evento.descricao);
        event.put(CalendarContract.Events.DTSTART, evento.dataInicio.isEmpty() ?
                                                        endTime.getTimeInMillis() :
                                                            startTime.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
        // The zone is the device default, the same one SimpleDateFormat used while parsing, so
        // parsed midnights stay midnights in the calendar.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, startTime.getTimeZone().getID());
        // STATUS 1 is CalendarContract.Events.STATUS_CONFIRMED.
        event.put(CalendarContract.Events.STATUS, 1);
        Uri insertedEvent;
        long eventId;

        try
        {
            insertedEvent = activity.getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
            // The id is the last path segment of the returned content Uri; a null Uri, a
            // non-numeric segment or a denied calendar permission lands in the catch and yields 0.
            eventId = Long.parseLong(insertedEvent.getLastPathSegment());
            return eventId;
        }
        catch (Exception e)
        {
            Log.w("EventoActivity", activity.getResources().getString(br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.calendario_nao_encontrado));
            return 0;
        }
    }

    public final void dialPhone(String phone)
    {
        try
        {
            phone = phone.replace("-", "");

            // Drops hyphens, then everything up to the first ')', removing an area code in
            // parentheses: "(11) 1234-5678" becomes "(11) 12345678" and then dials "12345678".
            if (phone.contains(")"))
                phone = phone.substring(phone.indexOf(")") + 1, phone.length()).trim();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            this.activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            AlertHelper.showErrorDialog(activity, br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R.string.erro_ao_realizar_ligacao);
        }
    }
}
