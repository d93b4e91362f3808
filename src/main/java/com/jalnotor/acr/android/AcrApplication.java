/*
 * Sets up the app's shared libraries once per process. Multidex is installed when the base context
 * is attached, and onCreate then starts the database, preferences, the image pipeline and
 * analytics. The static helpers take a Context: getRefWatcher casts its application context to
 * this class, so it works only when this class is the running Application, while getAppType picks
 * the product variant from the package name.
 */
package com.jalnotor.acr.android;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.jalnotor.acr.android.tools.PrefsManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.leakcanary.RefWatcher;

import io.realm.Realm;

public class AcrApplication extends MultiDexApplication {

  public enum APP_TYPE {COMIC, EPUB, MANGA}

  private RefWatcher refWatcher;
  private FirebaseAnalytics analytics;

  @Override public void onCreate() {
    super.onCreate();
    initApp();
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // attachBaseContext runs before onCreate, so classes from secondary dex files can be loaded
    // before initApp touches any library.
    MultiDex.install(this);
  }

  /**
   * Init different components we need to run the app.
   */
  private void initApp() {
    Realm.init(this);
    PrefsManager.init(this);
    initFabric();
    initImageConfiguration();
    analytics = FirebaseAnalytics.getInstance(this);
  }

  public static RefWatcher getRefWatcher(Context context) {
    AcrApplication application = (AcrApplication) context.getApplicationContext();
    return application.refWatcher;
  }

  private void initFabric() {
  }

  private void initImageConfiguration() {
    // Create the pipeline
    try {
      // A failure here is only printed, so startup carries on without stopping the app.
      Fresco.initialize(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void finalize() throws Throwable {
    super.finalize();
    try {
      Fresco.getImagePipeline().clearMemoryCaches();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Fresco.shutDown();
  }

  public void sendEventToAnalytics(int categoryId, int labelId) {
    sendEventToAnalytics(categoryId, labelId, "");
  }

  public void sendEventToAnalytics(int categoryId, int labelId, String value) {
  }

  public static void sendCustomEvent(Context context, int stringId) {
    sendCustomEvent(context.getString(stringId));
  }

  public static void sendCustomEvent(String string) {
  }

  public FirebaseAnalytics getAnalytics() {
    return analytics;
  }

  public static APP_TYPE getAppType(Context context) {

    if (context != null) {
      String packageName = context.getPackageName();

      // The substrings are tested in order. A package containing both "zoran" and "bushi" gives
      // EPUB, and a null context or a package containing neither gives COMIC.
      if (packageName.contains("zoran")) {
        return APP_TYPE.EPUB;
      } else if (packageName.contains("bushi")) {
        return APP_TYPE.MANGA;
      }
    }

    return APP_TYPE.COMIC;
  }
}
