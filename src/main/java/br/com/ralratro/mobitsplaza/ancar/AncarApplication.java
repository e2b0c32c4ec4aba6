package br.com.ralratro.mobitsplaza.ancar;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import app.callbacks.ActionCallback;
import app.ui.RalratroApp;

public class AncarApplication extends RalratroApp implements Configuration.Provider {

  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onCreate() {
    // Firebase starts here when its init provider has not run (hosts that create no manifest
    // providers), from the google-services values (google_app_id, google_api_key,
    // gcm_defaultSenderId, project_id); WorkManager on demand through getWorkManagerConfiguration.
    if (FirebaseApp.getApps(this).isEmpty()) {
      FirebaseOptions options = FirebaseOptions.fromResource(this);
      if (options != null) {
        FirebaseApp.initializeApp(this, options);
      }
    }
    super.onCreate();
    // Registered only after super.onCreate has set up the base application.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ActionCallback(7, this));
  }

  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }
}
