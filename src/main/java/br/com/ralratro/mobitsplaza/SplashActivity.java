/*
 * Runs the splash screen and app startup: it forces light mode, then either plays the logo
 * animation or at once starts a profile refresh (when logged in) and an app config request. Both
 * requests report back through the two connection listener methods. A config result can show an
 * update dialog; otherwise the terms screen may open, and then checkStartupRequirements checks the
 * database, free space and location/notification permissions. Permission answers arrive in
 * onRequestPermissionsResult, and each successful path ends in registerPushToken and
 * navigateToHome. navigateToHome fills the shared navigator stack with the home screen plus any
 * deep-link target, and hasDeepLink decides whether that whole stack or only home is started
 * before the splash finishes.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

import app.model.Promocao;
import app.model.VersionResponse;
import app.model.Cupom;
import app.model.Espetaculo;
import app.model.Evento;
import app.model.Filme;
import app.model.Cliente;

import app.session.AccountStorage;
import app.session.CartaoUtil;
import app.session.GeofenceManager;
import app.session.IntentLauncher;

import app.ui.RalratroApp;
import app.ui.NavigationActivity;
import app.ui.SplashAnimationListener;
import app.ui.SplashFinishListener;
import app.ui.SplashFinishNegativeListener;
import app.ui.SplashFinishOkListener;
import app.ui.SplashRetryListener;
import app.ui.StoreLinkClickListener;

import app.ui.listeners.ActivityDialogClickListener;
import app.ui.listeners.DialogActionListener;
import app.ui.listeners.PermissionDialogClickListener;

import app.network.AppConfigRequest;
import app.network.ConnectionListener;
import app.network.HttpTask;
import app.network.ProfileRequest;

import app.callbacks.ActionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import push.TokenRegistry;

import app.database.FavoritoEntidade;
import app.database.EntityLoader;
import app.database.DatabaseHelper;

/**
 * Each request built here gets this activity as its listener, so its outcome arrives in
 * conexaoRetornouComSucesso or conexaoRetornouComErro.
 */
public class SplashActivity extends NavigationActivity implements ConnectionListener {

	public static final int initialState = 0;

	/**
	 * Holds the last config response; set only in conexaoRetornouComSucesso and read there to
	 * decide on the update dialog.
	 */
	public VersionResponse versionResponse;
	/**
	 * Kept so onDestroy can cancel a request still running; null if it was never started here or
	 * after destroy.
	 */
	public AppConfigRequest appConfigRequest;
	public ProfileRequest profileRequest;
	/**
	 * Reset to false at the start of navigateToHome and set to true by either deep-link source; it
	 * chooses between starting the whole navigator stack and starting only the home intent.
	 */
	public boolean hasDeepLink;
	/**
	 * Read from the intent extra that showBackgroundLocationNotification puts on its tap intent;
	 * when true, several branches of checkStartupRequirements skip the notification and dialog.
	 */
	public boolean cameFromLocationPush;
	/**
	 * Builder for the back stack that deep-link handling starts. navigateToHome replaces it so
	 * each navigation begins with home as the bottom entry, and every open*DeepLink method appends
	 * to it.
	 */
	public TaskStackBuilder navigator = TaskStackBuilder.create(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash);

		// Stays null when the animation resource does not exist.
		Animation animation = null;

		// The app always uses light mode
		if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}

		// getIdentifier returns 0 when no resource of that name and type exists, so a positive id
		// means the animation was found.
		int resId = getResources().getIdentifier("animation_logo_splash", "anim", getPackageName());
		// After this block the flag means "the animation was started", not only "the resource
		// exists".
		boolean isResIdValid = resId > 0;
		if (isResIdValid) {
			animation = AnimationUtils.loadAnimation(this, resId);

			// Set animation listener
			int splashId = getResources().getIdentifier("logo_splash", "id", getPackageName());
			View splashView = findViewById(splashId);
			boolean animationLoadedCorrectly = splashView != null;
			if (animationLoadedCorrectly) {
				splashView.startAnimation(animation);
				// The listener gets this activity, so whatever happens when the animation ends is
				// handled there.
				animation.setAnimationListener(new SplashAnimationListener(this));
			} else {
				// With no logo view to animate, clearing the flag makes the block below start the
				// requests at once, as if no animation existed.
				isResIdValid = false;
			}
		}
		// Without an animation, startup is driven only by the responses to these requests.
		if (!isResIdValid) {
			if (AccountStorage.hasAccountCookie(this)) {
				// Refreshes the logged-in client's data
				profileRequest = new ProfileRequest(this, AccountStorage.getAccountCookie(this));
				// Its result is saved as a Cliente in conexaoRetornouComSucesso; on error the
				// account may be logged out.
				profileRequest.start();

				// Moves a stored card to the logged-in client's preferences
				CartaoUtil.transferCard(this);
			}
			// Started whether or not the user is logged in; its response leads to the update
			// check, the terms check and then checkStartupRequirements.
			appConfigRequest = new AppConfigRequest(this, AccountStorage.getAccountCookie(this));
			appConfigRequest.start();
		}

		Intent intent = this.getIntent();
		if (intent != null) {
			// Defaults to false when the extra is absent, which covers every launch except one
			// from the background-location notification.
			cameFromLocationPush = intent.getBooleanExtra("veioDePushLocalizacao", false);
			// "> Q" means API 30 and higher. Request code 2 is handled by the background-location
			// case of onRequestPermissionsResult.
			if (cameFromLocationPush && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

				// Opened from the background location notification: ask for that permission
				requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
			}
		}

		// PUSH NOTIFICATION
		String name = getString(R.string.channel_nome_notificacao_push_localizacao);
		String description = getString(R.string.channel_descricao_notificacao_push_localizacao);
		int importance = NotificationManager.IMPORTANCE_HIGH;
		// Uses the same channel id resource as the builder in showBackgroundLocationNotification,
		// so that notification is posted on this channel.
		NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id_notificacao_push_localizacao), name, importance);
		channel.setDescription(description);
		// Register the channel with the system. You can't change the importance
		// or other notification behaviors after this.
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		// Runs on every onCreate; creating a channel with an id that already exists does not
		// create a second channel.
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Queues the coupon screen only when both cf and ccv are non-empty. With cf=fidelidade, a
	 * loyalty program and one of the two loyalty coupon flags are needed; with any other cf, the
	 * general coupon flag is needed. If nothing is queued, the caller has already set hasDeepLink,
	 * so only the home intent in the stack is started.
	 */
	public final void openCouponDeepLink(Uri uri) {

		Cupom cupom = new Cupom();
		cupom.funcionamento = uri.getQueryParameter("cf");
		cupom.codigo = uri.getQueryParameter("ccv");
		// The null and empty checks come first so the equals calls below never run on a null
		// funcionamento.
		boolean loadCoupon = cupom.codigo != null && !cupom.codigo.isEmpty() &&
				cupom.funcionamento != null && !cupom.funcionamento.isEmpty();
		// Loyalty coupons and regular coupons depend on different features being enabled
		if (loadCoupon && ((cupom.funcionamento.equals("fidelidade") && RalratroApp.hasLoyaltyProgram()
				&& (RalratroApp.isCouponLoyaltyEnabled() || RalratroApp.isCouponLoyaltyModeEnabled()))
				|| (RalratroApp.isCouponEnabled() && !cupom.funcionamento.equals("fidelidade")))) {
			// The target is the runtime class of the object that sdkManager.resolve returns for
			// the given activity class.
			Class<?> activityClass = RalratroApp.sdkManager.resolve(VerCupomActivity.class).getClass();
			Intent i = new Intent(getBaseContext(), activityClass);
			// The cast selects the Parcelable overload of putExtra.
			i.putExtra("cupom", (Parcelable) cupom);
			// These flags reuse an existing instance of the target at the top of the stack and
			// remove activities above it, instead of stacking a duplicate.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("veioDeDeep", true);
			// Appended after the home intent, so going back from the target lands on home.
			navigator.addNextIntent(i);
		}
	}

	/**
	 * Copies only ccv into chave; when ccv is missing, getQueryParameter returns null and chave is
	 * null.
	 */
	public final void openShowDeepLink(Uri uri) {

		Espetaculo espetaculo = new Espetaculo();
		espetaculo.chave = uri.getQueryParameter("ccv");
		Class<?> activityClass = RalratroApp.sdkManager.resolve(EspetaculoActivity.class).getClass();
		Intent i = new Intent(getBaseContext(), activityClass);
		i.putExtra("espetaculo", (Parcelable) espetaculo);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("veioDeDeep", true);
		navigator.addNextIntent(i);
	}

	/**
	 * Same pattern as openShowDeepLink, targeting the event screen.
	 */
	public final void openEventDeepLink(Uri uri) {

		Evento evento = new Evento();
		evento.chave = uri.getQueryParameter("ccv");
		Class<?> activityClass = RalratroApp.sdkManager.resolve(EventoActivity.class).getClass();
		Intent i = new Intent(getBaseContext(), activityClass);
		i.putExtra("evento", (Parcelable) evento);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("veioDeDeep", true);
		navigator.addNextIntent(i);
	}

	/**
	 * Same pattern as openShowDeepLink, targeting the movie screen.
	 */
	public final void openMovieDeepLink(Uri uri) {

		Filme filme = new Filme();
		filme.chave = uri.getQueryParameter("ccv");
		Class<?> activityClass = RalratroApp.sdkManager.resolve(FilmeActivity.class).getClass();
		Intent i = new Intent(getBaseContext(), activityClass);
		i.putExtra("filme", (Parcelable) filme);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("veioDeDeep", true);
		navigator.addNextIntent(i);
	}

	public final void openPromotionDeepLink(Uri uri) {

		Promocao promocao = new Promocao();
		promocao.chave = uri.getQueryParameter("ccv");
		// "1".equals also handles a missing parameter: ep=1 gives true, while ep=true, ep=0 or no
		// ep gives false.
		promocao.destaque = "1".equals(uri.getQueryParameter("ep"));
		Class<?> activityClass = RalratroApp.sdkManager.resolve(PromocaoActivity.class).getClass();
		Intent i = new Intent(getBaseContext(), activityClass);
		i.putExtra("promocao", (Parcelable) promocao);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("veioDeDeep", true);
		navigator.addNextIntent(i);
	}

	/**
	 * Tells whether the rationale should be shown for all the location permissions this Android version needs.
	 */
	public final boolean shouldShowLocationRationale() {
		boolean showRationale;
		// Chained with &&, so on API 31 and higher the result is true only when the rationale
		// applies to all three permissions; one false gives false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)
					&& shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
					&& shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);

		} else {
			// API 29 and 30 have background location but no separate coarse check here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)
						&& shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
			} else {
				// Below API 29 only fine location is asked for.
				showRationale = shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}
		return showRationale;
	}

	public final void showBackgroundLocationNotification() {
		// Nothing is posted unless the system says a rationale for background location should be
		// shown.
		boolean shouldShowBgLocationNotification = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		if (shouldShowBgLocationNotification) {
			// Tapping opens this activity again with veioDePushLocalizacao set, which makes
			// onCreate request background location on API 30 and higher.
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("veioDePushLocalizacao", true);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			// Starts a fresh task and clears the existing one, so the splash flow runs from the
			// start.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 and FLAG_IMMUTABLE; the intent's extras and data cannot be changed by
			// the sender after creation.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			// Create the notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.channel_id_notificacao_push_localizacao))
					.setSmallIcon(br.com.ralratro.mobitsplaza.integradoreasypromo.R.drawable.ico_notification)
					.setContentTitle(getString(R.string.titulo_uso_localizacao_background))
					.setContentText(String.format(getString(R.string.mensagem_uso_localizacao_background), getString(R.string.nome_extenso_shopping)))
					.setStyle(new NotificationCompat.BigTextStyle()
							.bigText(String.format(getString(R.string.mensagem_uso_localizacao_background), getString(R.string.nome_extenso_shopping))))
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);

			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			final Notification notification = builder.build();
			// A fixed id, so posting again replaces the earlier notification instead of adding
			// another.
			notificationManager.notify(5, notification);
		}
	}

	/**
	 * Returns right after showing the dialog; the startup flow goes on only through the button
	 * listeners.
	 */
	public final void showLocationUsageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.titulo_uso_localizacao);
		// On API 33 and higher with notifications not granted, the message covers both location
		// and notifications.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			builder.setMessage(getString(R.string.mensagem_uso_localizacao_e_notificacao,
					getString(R.string.nome_extenso_shopping)));
		} else {
			builder.setMessage(getString(R.string.mensagem_uso_localizacao,
					getString(R.string.nome_extenso_shopping)));
		}
		// Not cancelable, so the user must pick one of the two buttons for the flow to continue.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alerta_uso_localizacao_ativar, new PermissionDialogClickListener(this, 4));
		builder.setNegativeButton(R.string.mais_tarde, new DialogActionListener(8, this));
		builder.show();
	}

	/**
	 * Branch order matters: on API 33 and higher with notifications already granted, the API 31
	 * branch is used.
	 */
	public final void showPermissionDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			builder.setTitle(R.string.titulo_permissoes_negadas);
			builder.setMessage(getString(R.string.mensagem_permissao_localizacao_e_notificacao_negada,
					getString(R.string.nome_extenso_shopping)));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			builder.setTitle(R.string.titulo_permissao_localizacao_exata_negada);
			builder.setMessage(getString(R.string.mensagem_permissao_localizacao_negada,
					getString(R.string.nome_extenso_shopping)));
		} else {
			builder.setTitle(R.string.titulo_permissao_localizacao_negada);
			builder.setMessage(getString(R.string.mensagem_permissao_localizacao_negada,
					getString(R.string.nome_extenso_shopping)));
		}
		// The only way out of this non-cancelable dialog is this button and its listener.
		builder.setPositiveButton(R.string.ok, new ActivityDialogClickListener(5, this));
		builder.setCancelable(false);
		builder.show();
	}

	public final void navigateToHome() {
		hasDeepLink = false;
		// A new builder drops intents queued by any earlier call, so the stack holds home plus at
		// most this run's deep-link targets.
		navigator = TaskStackBuilder.create(this);
		// Also started alone at the end when no deep link is found.
		Intent i = new Intent(getBaseContext(), RalratroApp.sdkManager.resolve(DestaquesActivity.class).getClass());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		navigator.addNextIntent(i);

		// getDynamicLink runs asynchronously; the success listener may queue a target, and the
		// complete listener below makes the final navigation choice.
		Task<PendingDynamicLinkData> dynamicLinksTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

					// Opens the content of a Firebase dynamic link
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Null means the intent carried no dynamic link, and nothing is queued
						// here.
						if (pendingDynamicLinkData != null) {
							hasDeepLink = true;
							SharedPreferences sharedPref = getSharedPreferences(
									getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							// Stored as false whenever a deep link is handled.
							editor.putBoolean("primeiroAcesso", false);
							editor.apply();
							Uri uri = pendingDynamicLinkData.getLink();
							// The t parameter picks the target screen; an unknown value queues
							// nothing, yet hasDeepLink stays true.
							String linkType = uri.getQueryParameter("t");
							if (linkType != null && !linkType.isEmpty()) {
								switch (linkType) {
									case "espetaculo":
										openShowDeepLink(uri);
										break;
									case "evento":
										openEventDeepLink(uri);
										break;
									case "filme":
										openMovieDeepLink(uri);
										break;
									case "promo":
										openPromotionDeepLink(uri);
										break;
									case "cupom":
										openCouponDeepLink(uri);
										break;
								}
							}
						}
					}
				});
		// Failures are ignored so that the complete listener still navigates.
		dynamicLinksTask.addOnFailureListener(this, new SilentFailureListener());
		// Runs when the dynamic-link task finishes, whether it succeeded or failed, and is the
		// only place this method starts an activity.
		dynamicLinksTask.addOnCompleteListener(this, new OnCompleteListener<PendingDynamicLinkData>() {
			@Override
			public void onComplete(Task<PendingDynamicLinkData> task) {
				// Handles a deep link received in the intent data
				if (getIntent().getAction() != null
						&& getIntent().getData() != null) {
					hasDeepLink = true;

					Uri uri = getIntent().getData();
					String linkType = uri.getQueryParameter("t");
					String plainTextUrl = uri.getQueryParameter("url");
					String urlMode = uri.getQueryParameter("modo");
					boolean isLinkTypeValid = linkType != null && !linkType.isEmpty();
					// Only a web page (http or https) is opened from a link; other schemes are ignored
					boolean isPlainTextUrlValid = plainTextUrl != null && plainTextUrl.matches("(?i)https?://.+");

					SharedPreferences sharedPref = getSharedPreferences(
							getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("primeiroAcesso", false);
					editor.apply();
					if (isPlainTextUrlValid && !isLinkTypeValid) {
						try {
							if (urlMode != null && urlMode.equalsIgnoreCase("browser")) {
								navigator.addNextIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(plainTextUrl)));

							} else {
								Intent intent = new Intent(getApplicationContext(), ExibirSiteActivity.class);
								intent.putExtra("url", plainTextUrl);
								navigator.addNextIntent(intent);
							}
						} catch (Exception exception) {
							// Any exception is printed, and the stack keeps only what was queued
							// before it.
							exception.printStackTrace();
						}
					} else if (isLinkTypeValid) {

						switch (linkType) {
							case "espetaculo":
								openShowDeepLink(uri);
								break;
							case "evento":
								openEventDeepLink(uri);
								break;
							case "filme":
								openMovieDeepLink(uri);
								break;
							case "promo":
								openPromotionDeepLink(uri);
								break;
							case "cupom":
								openCouponDeepLink(uri);
								break;
						}
					}
				}

				// Change activity according to intent data state
				if(hasDeepLink) {
					// Starts the whole stack, with home at the bottom and any queued target on
					// top.
					navigator.startActivities();
				} else {
					startActivity(i);
				}
				// Finishing removes the splash so back never returns to it.
				finish();
			}
		});
	}

	/**
	 * Registers device to receive push notifications for this shopping.
	 */
	public final void registerPushToken() {
		// Stays false unless Play Services reports SUCCESS, and nothing is registered in that
		// case.
		boolean playServicesEnabled = false;
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(status)) {
				// For a resolvable status the user is shown the Play Services dialog; registration
				// is not retried in this method.
				googleApiAvailability.getErrorDialog(this, status, 9000, null)
						.show();
			} else {
				Log.i(getClass().getSimpleName(), "Este dispositivo não é suportado.");
			}
		} else {
			playServicesEnabled = true;
		}
		if (playServicesEnabled) {
			// When no token is stored yet, it is fetched asynchronously and the completion goes to
			// ActionCallback.
			String token = RalratroApp.getGcmToken(this);
			if (token == null) {
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new ActionCallback(6, this));
			} else {
				String cookie = AccountStorage.getAccountCookie(this);
				// May be null when favorites are disabled or listing failed.
				ArrayList<FavoritoEntidade> entities = listEntities();
				TokenRegistry.register(token, cookie, entities);
				// The shopping geofence is added only on this branch, when a stored token already
				// existed.
				GeofenceManager geofenceManager = new GeofenceManager();
				geofenceManager.addShoppingGeofence(this);
			}
		}
	}

	/**
	 * Returns null, not an empty list, when favorites are disabled or listing throws; when
	 * favorites are enabled and none are stored, the list is empty.
	 */
	public final ArrayList<FavoritoEntidade> listEntities() {
		ArrayList<FavoritoEntidade> entities;
		if (RalratroApp.isFavoritesEnabled()) {
			entities = new ArrayList<>();
			EntityLoader entityLoader = new EntityLoader(this.getApplicationContext());
			try {
				List<FavoritoEntidade> favorites = entityLoader.listarTodos();
				entities.addAll(favorites);
			} catch (ErroAoListarEntidadesException exception) {
				exception.printStackTrace();
				entities = null;
			}
		} else {
			entities = null;
		}
		return entities;
	}

	/**
	 * Checks that the device meets the basic system requirements and asks for the permissions the app needs.
	 */
	public final void checkStartupRequirements() {

		// Initializes database if needed
		boolean databaseSuccessfullyInitialized = initDatabase();
		// Each step runs only if the one before it passed; a failed step has already shown its own
		// dialog, and nothing else happens here.
		boolean isAbleToInstallApp = false;
		if (databaseSuccessfullyInitialized) {
			isAbleToInstallApp = checksAvailableSpace();
		}
		if (isAbleToInstallApp) {

			SharedPreferences sharedPreferences = getSharedPreferences(getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);

			// The app needs permission to use the user's location in foreground and background
			// It also needs permission to use notification if the user's device OS version
			// is at least Android 13
			boolean hasGrantedPermissions;
			// Required set by API level: 33 and higher needs notifications plus fine, coarse and
			// background location; 31 and 32 need the three location permissions; 29 and 30 need
			// fine and background; lower levels need only fine.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				hasGrantedPermissions = !(ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);

			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					hasGrantedPermissions = !(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						hasGrantedPermissions = !(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
								|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED);
					} else {
						hasGrantedPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
					}
				}
			}

			// With everything granted, the stop-asking flag is cleared and startup finishes.
			if (hasGrantedPermissions) {
				setDontAskLocationAgain(false);
				registerPushToken();
				navigateToHome();
			} else {
				// Set to true by setDontAskLocationAgain(true) after a denial in
				// onRequestPermissionsResult.
				boolean shouldNotRequestPermissionAnymore = sharedPreferences.getBoolean("naoPedirPermissaoLocalizacaoNovamente", false);

				// The user has already denied the location permission before
				if (shouldNotRequestPermissionAnymore) {

					// With precise location granted, the flag is cleared and startup then falls
					// through to the push registration and home below.
					final boolean hasPreciseLocationPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED;
					if (hasPreciseLocationPermissionGranted) {
						setDontAskLocationAgain(false);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

							// Offers the background location permission through a notification
							showBackgroundLocationNotification();
						}
					} else {

						// Only approximate location is granted: ask again for precise location
						final boolean hasApproximateLocationPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
								== PackageManager.PERMISSION_GRANTED;
						// Returns without navigating, so startup waits on the dialog buttons.
						if (hasApproximateLocationPermissionGranted) {
							showLocationUsageDialog();
							return;
						}
						final boolean hasBackgroundLocationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
								== PackageManager.PERMISSION_GRANTED;
						// Background granted without fine clears the flag; the code then falls
						// through to registration and home.
						if (hasBackgroundLocationPermissionGranted) {
							setDontAskLocationAgain(false);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
								&& ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
								&& !sharedPreferences.getBoolean("pediuPermissaoLocalizacaoAnteriormente", false)) {
							showLocationUsageDialog();
							return;
						}
					}
					// Reached on every path of this branch that did not return, so the app opens
					// even without location.
					registerPushToken();
					navigateToHome();
				} else {

					// Location granted but notifications still missing on Android 13 or higher
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
						showLocationUsageDialog();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& !cameFromLocationPush) {
						// Unlike the API 33 branch, these paths still open the app right away
						// after offering background location.
						showBackgroundLocationNotification();
						registerPushToken();
						navigateToHome();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& !cameFromLocationPush) {
						showBackgroundLocationNotification();
						registerPushToken();
						navigateToHome();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& !cameFromLocationPush) {
						// On API 29 the notification is never offered, because
						// showBackgroundLocationNotification is called only on API 30 and higher.
						registerPushToken();
						navigateToHome();
					} else if (!cameFromLocationPush) {
						showLocationUsageDialog();
					}
				}
			}
		}
	}

	/**
	 * Opens the database, showing an error dialog when that is not possible.
	 */
	private boolean initDatabase() {
		// A null helper and a failed open show different dialogs with different finish listeners.
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(getApplicationContext());
		if (helper == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.erro);
			builder.setMessage(R.string.erro_criar_banco_dados);
			builder.setPositiveButton(R.string.ok, new SplashFinishListener(this));
			builder.setCancelable(false);
			builder.show();
			return false;
		}
		try {
			// Opening for writing creates or upgrades the database if needed and throws
			// SQLException if that fails.
			helper.getWritableDatabase();
			return true;
		} catch (SQLException exception) {
			exception.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.erro_criar_banco_dados);
			builder.setPositiveButton(R.string.ok, new SplashFinishNegativeListener(this));
			builder.setCancelable(false);
			builder.show();
			return false;
		}
	}

	/**
	 * Checks that at least 100 MB are free in the data directory, showing an error dialog otherwise.
	 */
	private boolean checksAvailableSpace() {
		// Measures the volume that holds the data directory.
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long blockSize = statFs.getBlockSizeLong();
		// Multiplying in long avoids int overflow. For example, 20,000 free blocks of 4,096 bytes
		// is 81,920,000 bytes, which is below 100,000,000, so the dialog is shown.
		if (statFs.getAvailableBlocksLong() * blockSize < 100000000L) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.erro_pouco_espaco_titulo);
			builder.setMessage(R.string.erro_pouco_espaco_mensagem);
			builder.setPositiveButton(R.string.ok, new SplashFinishOkListener(this));
			builder.setCancelable(false);
			builder.show();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when it launched the terms screen; the caller then waits for
	 * onActivityResult before running the startup checks.
	 */
	public final boolean showTermsIfNeeded() {
		boolean startedTermsActivity;
		if (AccountStorage.hasAccountCookie(this)) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"cliente", Context.MODE_PRIVATE);
			JSONObject cliente;
			try {
				// A missing entry gives "", which fails to parse and becomes an empty object;
				// getBoolean then throws, termoAceito is false and the terms screen opens.
				cliente = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
			} catch (JSONException exception) {
				cliente = new JSONObject();
			}
			boolean termoAceito;
			try {
				termoAceito = cliente.getBoolean("termo_aceito");
			} catch (JSONException exception) {
				termoAceito = false;
			}
			if (termoAceito) {
				startedTermsActivity = false;
			} else {
				Intent i = new Intent(getApplicationContext(),
						RalratroApp.sdkManager.resolve(TermoDeUsoRalratroPlazaActivity.class).
								getClass());
				i.putExtra("aceitar_termo", true);
				// Request code 6 is matched in onActivityResult.
				startActivityForResult(i, 6);
				startedTermsActivity = true;
			}
		} else {
			startedTermsActivity = false;
		}
		return startedTermsActivity;
	}

	/**
	 * Updates next initialization behavior so that permission can be requested next time the app is opened.
	 *
	 * @param bool Boolean value that indicates whether the permission must still be requested next time the app is opened (<code>false</code>)
	 * or it must not be requested anymore (<code>true</code>).
	 */
	public final void setDontAskLocationAgain(boolean bool) {
		SharedPreferences sharedPref = getSharedPreferences(
				getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("naoPedirPermissaoLocalizacaoNovamente", bool);
		// commit writes synchronously, so the value is stored before this method returns, unlike
		// the apply calls elsewhere.
		editor.commit();
	}

	// Connection listener methods
	@Override
	public final void conexaoRetornouComErro(HttpTask task) {
		if (task instanceof ProfileRequest) {
			// Any error code other than -1000 logs the account out; the profile request never
			// drives the startup checks.
			if (task.error.getCode() != -1000) {
				AccountStorage.logout(this);
			}
			return;
		}
		// Any other failing task, such as the config request, still continues startup but skips
		// the update and terms checks.
		checkStartupRequirements();
	}

	@Override
	public final void conexaoRetornouComSucesso(HttpTask task) {
		if (task instanceof ProfileRequest) {
			((Cliente) task.getResult()).save(this);
		} else if (task instanceof AppConfigRequest) {
			// The mandatory version is checked first; the dialog offers cancel only when the
			// update is merely recommended.
			versionResponse = (VersionResponse) task.getResult();
			boolean mustUpdate = IntentLauncher.isUpdateAvailable(versionResponse.getMandatoryVersion())
					|| IntentLauncher.isUpdateAvailable(versionResponse.getRecommendedVersion());
			if (mustUpdate) {
				IntentLauncher intentLauncher = new IntentLauncher(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.titulo_alerta_versao);
				builder.setCancelable(false);
				// The null listener is replaced after show, when the button exists, so tapping it
				// does not dismiss the dialog.
				builder.setPositiveButton(R.string.atualizar_versao, null);
				if (IntentLauncher.isUpdateAvailable(versionResponse.getMandatoryVersion()))
					builder.setMessage(versionResponse.getMandatoryMessage());
				else {
					builder.setMessage(versionResponse.getRecommendedMessage());
					// Cancel is available only for a recommended update; for a mandatory update
					// the store button is the only choice.
					builder.setNegativeButton(R.string.cancelar, new SplashRetryListener(this));
				}
				AlertDialog dialog = builder.create();
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
						new StoreLinkClickListener(this, intentLauncher));
			} else if (!showTermsIfNeeded()) {
				checkStartupRequirements();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6) {
			// Any result other than RESULT_OK, including leaving with back, logs the user out; the
			// startup checks run in either case.
			if (resultCode != RESULT_OK) {
				AccountStorage.logout(this);
			}
			checkStartupRequirements();
		}
	}

	@Override
	public final void onDestroy() {
		// Cancels any request still running and drops both references before the superclass
		// handles destroy.
		if (appConfigRequest != null) {
			appConfigRequest.cancelRequest();
			appConfigRequest = null;
		}
		if (profileRequest != null) {
			profileRequest.cancelRequest();
			profileRequest = null;
		}

		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Foreground location
			case 1: {

				// If the request is cancelled, the result arrays are empty
				if (grantResults.length > 0) {
					// grantResults[0] matches the first permission requested, fine location in the
					// request made by the notifications case.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							showBackgroundLocationNotification();
						}
						registerPushToken();
						navigateToHome();
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						boolean shouldShowRationale = shouldShowLocationRationale();
						// No rationale after a denial records an earlier denial and sets the
						// stop-asking flag, which checkStartupRequirements reads on the next
						// launch.
						if (!shouldShowRationale) {
							showPermissionDeniedDialog();
							SharedPreferences sharedPref = getSharedPreferences(
									getString(br.com.ralratro.mobitsplaza.integradoreasypromo.R.string.shared_pref_prefix), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putBoolean("pediuPermissaoLocalizacaoAnteriormente", true);
							editor.commit();
							setDontAskLocationAgain(true);
						} else {
							showPermissionDeniedDialog();
						}
					}
				}
				return;
			}
			// Notifications
			case 3: {
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Granting notifications chains straight into the foreground location
						// request, whose answer comes back as case 1.
						requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						showPermissionDeniedDialog();
						setDontAskLocationAgain(true);
					}
				}
				break;
			}
			// Background location
			case 2: {
				if (grantResults.length > 0) {
					// Checks the current permission state rather than grantResults, so the outcome
					// depends on what is granted now.
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						registerPushToken();
						navigateToHome();
					} else {
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
								== PackageManager.PERMISSION_DENIED) {
							boolean shouldShowRationale = shouldShowLocationRationale();
							if (!shouldShowRationale) {
								showPermissionDeniedDialog();
								setDontAskLocationAgain(true);
							} else {
								showPermissionDeniedDialog();
							}
						} else {
							// Fine location granted without background location still opens the
							// app.
							registerPushToken();
							navigateToHome();
						}
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}
}
