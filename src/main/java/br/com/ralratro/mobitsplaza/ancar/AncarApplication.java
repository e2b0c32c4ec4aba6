package br.com.ralratro.mobitsplaza.ancar;

import com.google.firebase.messaging.FirebaseMessaging;

import app.callbacks.ActionCallback;
import app.ui.RalratroApp;

public class AncarApplication extends RalratroApp {

  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void onCreate() {
    super.onCreate();
    // Registered only after super.onCreate has set up the base application.
    FirebaseMessaging.c().d().c(new ActionCallback(7, this));
  }
}
