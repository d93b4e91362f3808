package com.jalnotor.acr.android.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.TaskHelper;

import io.realm.Realm;

import java.util.Locale;

/**
 * Base screen for comic readers. Subclasses supply page navigation and bind the overlay views.
 * fadeOutAnimation must already be set when super.onCreate returns, because the listener is
 * attached right after it.
 */
public abstract class ReaderActivity extends AcrActivity {

    public static final String INTENT_COMIC_ID = "INTENT_COMIC_ID";

    private static final String PREF_EDGE = "pref_edge_navigation";
    protected static final String PREF_KEEP_SCREEN = "pref_keep_screen";
    protected static final String PREF_BUTTONS = "pref_buttons";
    protected static final String PREF_FULLSCREEN = "pref_fullscreen";
    protected static final String PREF_PAGE_NUMBER = "pref_page_number";
    protected static final String PREF_VOLUME_NAVIGATION = "pref_volume_navigation";
    protected static final String PREF_FREE_ROTATION = "pref_free_rotation";

    protected OttoBus bus;
    protected Animation fadeInAnimation, fadeOutAnimation;
    View leftButton;
    View leftEdge;
    TextView pageNumberLabel;
    View rightButton;
    View rightEdge;
    protected Comic selectedComic;
    protected SharedPreferences userPrefs;
    protected boolean hasVolumeKeysEnabled = false;
    private boolean isFullScreen = false;
    private boolean hasForceOrientation = false;
    protected Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity owns the Realm instance. It is opened here, handed out by getRealm and
        // closed in onDestroy.
        realm = RealmGuardian.getRealm(this);
        userPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (userPrefs.getBoolean(PREF_KEEP_SCREEN, false)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Window features must be requested before any content is added, so this and the other
        // window setup run ahead of super.onCreate. Fullscreen defaults to true here and in the
        // other checks of PREF_FULLSCREEN.
        if (userPrefs.getBoolean(PREF_FULLSCREEN, true)) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        hasVolumeKeysEnabled = userPrefs.getBoolean(PREF_VOLUME_NAVIGATION, false);

        if (userPrefs.getBoolean(PREF_NIGHT_MODE, false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_grey)));
        }

        super.onCreate(savedInstanceState);

        // Created only after super.onCreate. displayPageNumber checks it for null, so any earlier
        // call does nothing.
        pageNumberHandler = new Handler();

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once faded out, the label is removed from layout instead of being left
                // transparent.
                pageNumberLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Prepare the overlays and controls added on top of the page visualization
     */
    void initReaderViews() {
        // Buttons and edge zones are opt-in and are hidden unless their preference is set.
        if (!userPrefs.getBoolean(PREF_BUTTONS, false)) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        if (!userPrefs.getBoolean(PREF_EDGE, false)) {
            leftEdge.setVisibility(View.GONE);
            rightEdge.setVisibility(View.GONE);
        }
        // displayPageNumber makes the label visible whether or not this preference is set.
        if (userPrefs.getBoolean(PREF_PAGE_NUMBER, false)) {
            pageNumberLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // isValid guards against a Realm object that was deleted or whose Realm was closed,
        // because reading it would throw.
        if (selectedComic != null && selectedComic.isValid()) {
            if (selectedComic.isFavorite()) {
                menu.removeItem(R.id.action_add_to_favorites);
            } else {
                menu.removeItem(R.id.action_remove_from_favorites);
            }
        } else {
            menu.removeItem(R.id.action_add_to_favorites);
            menu.removeItem(R.id.action_remove_from_favorites);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_lock_orientation) {
            lockOrUnlockOrientation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The Realm is closed after super.onDestroy. getRealm returns a closed instance from then
        // on.
        super.onDestroy();
        realm.close();
    }

    /**
     * Display a share intent to share the current comic progress to other world !
     */
    protected void shareComicReading() {
        // selectedComic must be non-null here.
        String message = getString(R.string.share_message, selectedComic.getName(), getString(R.string.app_name));
        TaskHelper.shareTask(this, selectedComic.getName(), message);
    }

    /**
     * Lock or unlock the current device orientation. The user won't be able to rotate the screen manually until
     * the orientation is unlocked.
     */
    private void lockOrUnlockOrientation() {
        // UnLock rotation
        if (hasForceOrientation) {
            unlockCurrentOrientation();
        }// Lock rotation
        else {
            lockCurrentOrientation();
        }
        // The flag is flipped after acting. True means the orientation is currently locked.
        hasForceOrientation = !hasForceOrientation;
    }

    /**
     * Handler on which is posted the page number display (and hide)
     */
    private Handler pageNumberHandler;

    /**
     * Runnable that hide the page number label after a certain amount of time.
     */
    private Runnable pageNumberRunnable = new Runnable() {
        @Override
        public void run() {
            // The label can be null when the delayed hide runs.
            if (pageNumberLabel != null) {
                pageNumberLabel.startAnimation(fadeOutAnimation);
            }
        }
    };

    /**
     * Display page number on the Visualization Activity as a label.
     *
     * @param pageNumber int - The position of the page being displayed.
     */
    protected void displayPageNumber(int pageNumber) {
        if (pageNumberHandler != null) {
            // Drops any pending hide so each new page restarts the 3 second timer.
            pageNumberHandler.removeCallbacks(pageNumberRunnable);
            pageNumberLabel.setVisibility(View.VISIBLE);
            // pageNumber is zero-based. In manga mode the comic pager runs backwards with its
            // last-page view at position 0, so the shown number is pagesCount - pageNumber + 1,
            // e.g. 20 pages at pageNumber 5 shows 16. A PDF reads forwards in both modes.
            int pageToDisplay = pageNumber + 1;
            if (isMangaApp() && !selectedComic.isPdf()) {
                pageToDisplay = selectedComic.getPagesCount() - pageToDisplay + 2;
            }
            // Locale.US keeps ASCII digits whatever the device locale is.
            pageNumberLabel.setText(String.format(Locale.US, "%d", pageToDisplay));
            pageNumberLabel.startAnimation(fadeInAnimation);
            pageNumberHandler.postDelayed(pageNumberRunnable, 3000);
        }
    }

    // region Header methods

    /**
     * Go to the next page
     */
    public abstract void nextPageClick();

    /**
     * Go to the previous page
     */
    public abstract void previousPageClick();

    /**
     * Click on the share button (usually from the menu)
     */
    public abstract void onShareClick();

    /**
     * Browse all the comic pages in a carousel
     */
    public abstract void browsePages(String filePath, String comicId);

    /**
     * Click on the page number label
     */
    void onPageNumberLabelClick() {
        // Requires selectedComic to be set.
        browsePages(selectedComic.getFilePath(), selectedComic.getId());
    }
    // endregion

    // region Fullscreen mode

    /**
     * Init the system UI visibility
     */
    protected void initImmersiveMode() {
        if (!userPrefs.getBoolean(PREF_FULLSCREEN, true)) {
            return;
        }
        Log.d("ACR", "Init immersive mode");

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the fullscreen flag is cleared the system bars are back, so the action bar
                // is shown with them, and hidden again when they go.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getSupportActionBar().show();
                } else {
                    getSupportActionBar().hide();
                }
            }
        });
    }

    /**
     * Start the system immersive mode
     */
    protected void startImmersiveMode() {
        // The LAYOUT flags keep content laid out as if the bars were hidden, so it does not jump
        // when they appear. IMMERSIVE (non-sticky) lets a swipe bring the bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Show the user the fullscreen mode.
     */
    public void goFullScreen() {
        if (userPrefs.getBoolean(PREF_FULLSCREEN, true)) {
            isFullScreen = true;
            // Immersive flags need KitKat. Older versions get low-profile bars and hide the action
            // bar by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                startImmersiveMode();
            } else {
                getSupportActionBar().hide();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * Leave the fullscreen mode
     */
    protected void exitFullscreenMode() {
        isFullScreen = false;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // On KitKat and later the action bar comes back through the listener set in
        // initImmersiveMode, but only if that method was called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getSupportActionBar().show();
        }
    }

    /**
     * @return if we are currently in the fullscreen mode.
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }
    // endregion

    // region KeyListener methods
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass result is ignored. The return value below alone decides whether the key
        // counts as consumed.
        super.onKeyDown(keyCode, event);

        // VOLUME DOWN
        if ((hasVolumeKeysEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                // PAD RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            // Volume keys turn pages only when enabled in preferences. Page, D-pad and shoulder
            // keys always do.
            nextPageClick();
            return true;
        }
        // VOLUME UP
        if ((hasVolumeKeysEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_UP) || keyCode == KeyEvent.KEYCODE_PAGE_UP
                // PAD LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            previousPageClick();
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handledBySuper = super.onKeyUp(keyCode, event);

        // VOLUME DOWN UP PAD LEFT RIGHT
        if ((hasVolumeKeysEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_BUTTON_R1
                // VOLUME UP
                || (hasVolumeKeysEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_UP) || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            // The same key set as onKeyDown, so the release of a page-turning key is also reported
            // as handled.
            return true;
        }

        // BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK && !handledBySuper) {
            try {
                // Back is acted on at key-up, unless the superclass already did. Exceptions from
                // onBackPressed are printed and not rethrown.
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // OTHER BUTTON
        return false;
    }
    // endregion

    // region Getters
    public Realm getRealm() {
        return realm;
    }
    // endregion
}
