/*
 * Base for the app's screens, holding the behaviour they share. It provides up navigation and
 * opens a comic in the PDF or comic reader depending on whether the user may read PDFs. Read,
 * favourite and collection changes go through RealmGuardian, and storage scans are reported on the
 * event bus. It also handles status and action bar colouring, circular reveal animations, Fresco
 * loading into a plain ImageView and orientation locking. onComicClick dereferences dataContainer
 * for PDF items, so a subclass must assign it before that path runs. Collection methods open their
 * own Realm and close it before returning or showing UI.
 */
package com.jalnotor.acr.android.activities;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.palette.graphics.Palette;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.comics.ComicsExtension;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.StorageScanEvent;
import com.jalnotor.acr.android.models.DataContainer;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.AnalyticsUtils;
import com.jalnotor.acr.android.tools.UIHelper;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Base {@link android.app.Activity} class for every Acr Activities.
 */
public abstract class AcrActivity extends AppCompatActivity {

  /**
   * TAG for log
   */
  public static final String TAG = "ACR";

  /**
   * Compared case-insensitively with Build.BRAND in onKeyDown and onKeyUp.
   */
  private static final String LG_BRAND_NAME = "LGE";

  /**
   * Request code used by addComicToNewCollection's startForResult; the activity that started it
   * receives the result under this code.
   */
  public static final int REQUEST_NEW_COLLECTION = 303;

  protected static final String PREF_NIGHT_MODE = "pref_night_mode";

  /**
   * Data container
   */
  protected DataContainer dataContainer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  protected void initHomeActionBar() {
    // MainActivity gets no up arrow; any other screen shows one only when it has a support action
    // bar.
    if (!(this instanceof MainActivity) && getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    // Retrieve ItemId
    int id = item.getItemId();

    // The home arrow acts like the back key, with any exception printed. The item still goes to
    // super, whose result is returned.
    if (id == android.R.id.home) {
      try {
        onBackPressed();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return super.onOptionsItemSelected(item);
  }

  public void markAsUnread(Comic comic) {
    // A read count of 0 marks unread and 1 marks read, with both going through the same
    // RealmGuardian call.
    RealmGuardian.changeReadCount(this, comic, 0);
  }

  public void markAsRead(Comic comic) {

    RealmGuardian.changeReadCount(this, comic, 1);
  }

  /**
   * Click on favorite job
   */
  public void onFavoriteClick(Realm realm, Comic item) {

    // A null realm makes the click a no-op.
    if (realm != null) {
      RealmGuardian.toggleComicFavorite(realm, item);
    }
  }

  /**
   * Open comics page for a given comic id
   */
  public void onComicClick(String comicId, boolean isPdf) {

    // There are three cases. A PDF without PDF access starts the "pdf_reader" purchase from
    // MainActivity and shows a toast elsewhere. A PDF with access opens PdfActivity, and a non-PDF
    // opens ComicActivity whatever the access. The id travels as the "INTENT_COMIC_ID" extra.
    if (isPdf && !dataContainer.getCurrentUser().hasAccessToPdf) {
      if (this instanceof MainActivity) {
        ((MainActivity) this).buyInAppItem("pdf_reader");
      } else {
        UIHelper.toast(this, getString(R.string.open_pdf_error_main_page));
      }
    } else if (isPdf) {
      PdfActivity_.intent(this).extra("INTENT_COMIC_ID", comicId).start();
    } else {
      ComicActivity_.intent(this).extra("INTENT_COMIC_ID", comicId).start();
    }
  }

  public void onComicClick(Comic comic) {

    // A Realm object that is no longer valid (deleted, or its Realm closed) is ignored without
    // feedback.
    if (comic.isValid()) {
      onComicClick(comic.getId(), comic.isPdf());
    }
  }

  public void scanForComics(OttoBus eventBus) {

    if (eventBus == null) {
      // A null bus falls back to the shared generated instance.
      eventBus = OttoBus_.getInstance_(this);
    }
    // The event is posted only after searchForComics returns on this thread. The PDF flag comes
    // from the scan-PDF preference, which defaults to false.
    boolean result = ComicsManager.searchForComics(this, true,
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_scan_pdf_key), false));
    eventBus.postToBus(new StorageScanEvent(result));
  }

  public void addToCollection(final Comic selectedComic) {

    Realm realm = RealmGuardian.getRealm(this);
    final List<String> listCollectionsName = new ArrayList<>();
    RealmResults<ComicsCollection> realmResults = RealmGuardian.getAllCollections(realm);

    for (ComicsCollection collection : realmResults) {
      // Only collections that do not already hold the comic are offered.
      if (!ComicsExtension.hasCollectionAComic(collection, selectedComic)) {
        listCollectionsName.add(collection.getName());
      }
    }

    // Slot 0 is the "new collection" entry, and slot i holds listCollectionsName[i - 1]. For
    // example, with eligible collections A and B the items are [new, A, B], and tapping slot 2
    // adds the comic to B.
    String[] items = new String[listCollectionsName.size() + 1];
    items[0] = getString(R.string.add_to_a_new_collection);
    int index = 1;
    for (String item : listCollectionsName) {
      items[index] = item;
      index++;
    }
    // The names were copied into plain strings, so closing the Realm here leaves the dialog's data
    // usable.
    realm.close();

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.add_to_collection).setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
          addComicToNewCollection(selectedComic);
        } else {
          addComicToSelectedCollection(selectedComic, listCollectionsName, which);
        }
      }
    });
    builder.create().show();
  }

  private void addComicToSelectedCollection(Comic comic, List<String> collectionsName, int which) {
    // Converts the dialog position back to a list index by removing the leading "new collection"
    // slot.
    String collectionName = collectionsName.get(which - 1);
    Realm realm = RealmGuardian.getRealm(this);
    ComicsCollection collection = RealmGuardian.getCollectionByName(realm, collectionName);

    // If no collection has that name at tap time, nothing is added and no toast appears.
    if (collection != null) {
      RealmGuardian.addComicToCollection(realm, collection, comic);
      UIHelper.toast(this, getString(R.string.added_to_collection, comic.getName(), collection.getName()));
    }

    // Closed on both paths, since this method opened its own Realm.
    realm.close();
  }

  private void addComicToNewCollection(Comic comic) {
    NewCollectionActivity_.intent(this).extra("INTENT_COMIC_ID", comic.getId())
      .startForResult(REQUEST_NEW_COLLECTION);
  }

  // Status bar management

  protected void changeStatusBarUsingPalette(Bitmap bitmap) {

    // Below Lollipop there is no status bar colour call, so the method does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
        @Override public void onGenerated(Palette palette) {
          // The palette is computed off the UI thread. If it finds no dark vibrant swatch,
          // colorPrimary is used.
          getWindow().setStatusBarColor(palette.getDarkVibrantColor(getResources().getColor(R.color.colorPrimary)));
        }
      });
    }
  }

  public void changeStatusBarColor(int id) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The argument goes straight to setStatusBarColor, so it is treated as a colour value, not a
      // resource id.
      getWindow().setStatusBarColor(id);
    }
  }

  public static void revealWithCircularViewFromMiddle(final View view) {
    // Default duration is 500 ms.
    revealWithCircularViewFromMiddle(view, 500);
  }

  public static void revealWithCircularViewFromMiddle(final View view, int time) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        // get the center for the clipping circle
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = Math.max(view.getWidth(), view.getHeight()) * 2.0f;

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
        anim.setDuration(time);
        // start the animation
        anim.start();
      } catch (Exception e) {
        // Errors from building or starting the animator are printed and the view is left as it
        // was.
        e.printStackTrace();
      }
    }
  }

  public static void revealWithCircularViewFromMiddleWithLayoutListener(final View view) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
          int oldRight, int oldBottom) {
          // The listener removes itself first, so the reveal plays on the first layout pass only
          // and not on later resizes.
          v.removeOnLayoutChangeListener(this);
          revealWithCircularViewFromMiddle(view);
        }
      });
    }
  }

  protected void startActivityWithTransition(Intent intent) {
    if (isLollipop()) {
      // Lollipop and up start with a scene transition, while older versions start plainly.
      ActivityCompat.startActivity(this, intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    } else {
      startActivity(intent);
    }
  }

  public void setActionBarTitle(String title) {
    getSupportActionBar().setTitle(title);
  }

  protected Drawable initCustomTransparentActionBar(Drawable actionBarDrawable) {
    // Defaults the background colour to colorPrimary.
    return initCustomTransparentActionBar(actionBarDrawable, getResources().getColor(R.color.colorPrimary));
  }

  /**
   * Sets a fully transparent background of the given color on the support action bar.
   *
   * @param actionBarDrawable unused
   * @param colorId color of the background drawable
   * @return the background drawable set on the action bar
   */
  protected Drawable initCustomTransparentActionBar(Drawable actionBarDrawable, int colorId) {

    final Drawable background = new ColorDrawable(colorId);
    // Starts fully transparent; setActionBarDrawableOpacity raises the alpha later.
    background.setAlpha(0);

    getSupportActionBar().setBackgroundDrawable(background);

    Drawable.Callback callback = new Drawable.Callback() {
      @Override public void invalidateDrawable(Drawable who) {
        getSupportActionBar().setBackgroundDrawable(who);
      }

      @Override public void scheduleDrawable(Drawable who, Runnable what, long when) {}

      @Override public void unscheduleDrawable(Drawable who, Runnable what) {}
    };

    // Below API 17 the drawable gets a callback that sets it again as the action bar background on
    // each invalidation, such as an alpha change. On newer versions no callback is attached.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      background.setCallback(callback);
    }

    return background;
  }

  protected void setActionBarDrawableOpacity(Drawable actionBarDrawable, int alpha) {
    // Change background
    if (actionBarDrawable != null) {
      // Drawable alpha runs from 0 (transparent) to 255 (opaque); a null drawable is ignored.
      actionBarDrawable.setAlpha(alpha);
    }
  }

  public void setImageUriAsync(String imageUri, DraweeHolder<GenericDraweeHierarchy> holder, final ImageView imageView,
    int referenceSize) {

    // Decodes at most referenceSize square and renders progressively.
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri))
      .setResizeOptions(new ResizeOptions(referenceSize, referenceSize))
      .setProgressiveRenderingEnabled(true)
      .build();

    // Two consumers share one request. This separate fetch is read in the listener to copy a
    // bitmap into imageView, while the controller built below draws into the holder.
    final DataSource<CloseableReference<CloseableImage>> dataSource =
      Fresco.getImagePipeline().fetchDecodedImage(request, this);

    PipelineDraweeControllerBuilder controller =
      Fresco.newDraweeControllerBuilder().setOldController(holder.getController());
    controller.setImageRequest(request);
    controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
      @Override public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable anim) {
        CloseableReference<CloseableImage> imageReference = null;
        try {
          imageReference = dataSource.getResult();
          if (imageReference != null) {
            CloseableImage image = imageReference.get();
            // Only static bitmaps are copied, so animated or other image types leave imageView
            // unchanged.
            if (image != null && image instanceof CloseableStaticBitmap) {
              Bitmap bitmap = ((CloseableStaticBitmap) image).getUnderlyingBitmap();
              if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
              }
            }
          }
        } finally {
          // The finally block releases both the fetch and the image reference even if
          // setImageBitmap throws.
          dataSource.close();
          CloseableReference.closeSafely(imageReference);
        }
      }

      // A failed load, or a newer controller taking this one's place, closes the fetch too.
      @Override public void onFailure(String id, Throwable throwable) {
        dataSource.close();
      }

      @Override public void onRelease(String id) {
        dataSource.close();
      }
    });
    // A failed load can be restarted by tapping the drawee.
    controller.setTapToRetryEnabled(true);
    holder.setController(controller.build());
  }

  public FirebaseAnalytics getAnalytics() {
    return getAcrApplication().getAnalytics();
  }

  public void sendEvent(String itemName) {
    // Logs through AnalyticsUtils using the FirebaseAnalytics instance held by the application.
    AnalyticsUtils.logEvent(this, getAnalytics(), itemName);
  }

  public boolean isKitkat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  public boolean isLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public boolean isMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  protected AcrApplication getAcrApplication() {
    // The cast requires the running Application to be AcrApplication.
    return (AcrApplication) getApplication();
  }

  protected void toastInUiThread(String message) {
    UIHelper.toast(this, message);
  }

  @SuppressWarnings("ResourceType") public void lockCurrentOrientation() {

    int orientation;

    // SCREEN_ORIENTATION_LOCKED exists from API 18. Before that the current rotation is mapped by
    // hand: 0 gives portrait, 90 landscape, 180 reverse portrait and anything else reverse
    // landscape.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      int rotation = display.getRotation();
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
      }
    } else {
      orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    // Reverse landscape is never requested
    if (orientation != getRequestedOrientation()
      && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
      // Reached only when the chosen value differs from the current request and is not reverse
      // landscape. A device at ROTATION_270 before API 18 therefore keeps its current orientation.
      setRequestedOrientation(orientation);
    }
  }

  @SuppressWarnings("ResourceType") public void unlockCurrentOrientation() {
    // UNSPECIFIED hands orientation back to the system, undoing lockCurrentOrientation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  public boolean isMangaApp() {
    // Either the manga-mode preference (default false) or a MANGA package variant is enough.
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_manga_mode), false)
      || AcrApplication.getAppType(this) == AcrApplication.APP_TYPE.MANGA;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On LGE-brand devices the menu key's down event is consumed so that onKeyUp can open the
    // options menu itself. Other keys and brands use the default handling.
    if ((keyCode == KeyEvent.KEYCODE_MENU) && LG_BRAND_NAME.equalsIgnoreCase(Build.BRAND)) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_MENU) && LG_BRAND_NAME.equalsIgnoreCase(Build.BRAND)) {
      openOptionsMenu();
      return true;
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }
}
