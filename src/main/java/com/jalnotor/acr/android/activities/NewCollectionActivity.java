/*
 * Creates a new comic collection or edits an existing one, depending on whether an
 * INTENT_COLLECTION_ID extra is present, and can also add one comic to the collection once it is
 * saved. A single Realm instance opened in onCreate serves every lookup and save and is closed in
 * onDestroy. When the views are ready, the header image fades and drops into place, and scrolling
 * then drives the opacity of a transparent action bar and, on Lollipop and later, the status bar
 * color.
 */
package com.jalnotor.acr.android.activities;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.jalnotor.acr.android.views.AstonishingImageView;
import com.jalnotor.acr.android.views.ListenableScrollView;

import io.realm.Realm;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

@EActivity(R.layout.activity_new_collection)
@OptionsMenu(R.menu.menu_new_collection)
public class NewCollectionActivity extends AcrActivity implements ListenableScrollView.OnScrollChangedListener {
    public static final String INTENT_COLLECTION_ID = "INTENT_COLLECTION_ID";
    public static final String INTENT_COMIC_ID = "INTENT_COMIC_ID";

    @ViewById(R.id.scrollView)
    ListenableScrollView listenableScrollView;

    @ViewById(R.id.newCollectionImage)
    AstonishingImageView newCollectionImage;

    @ViewById(R.id.collectionName)
    EditText collectionName;

    @ViewById(R.id.collectionTags)
    EditText collectionTags;

    @ViewById(R.id.validateButton)
    View validateButton;

    @AnimationRes(R.anim.grow_from_bottom_left_to_top_right)
    Animation showFabAnimation;

    /**
     * Returned by initCustomTransparentActionBar in afterViews; onScrollChanged changes only its
     * alpha.
     */
    private Drawable actionBarBackgroundDrawable;
    private Realm realm;
    /**
     * Either the collection loaded for editing or a new unsaved one; onValidateClick passes it to
     * saveCollection in both cases.
     */
    private ComicsCollection selectedCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and the Lollipop window
        // setup come before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        if (isLollipop()) {
            // The layout extends under a transparent status bar, so the header image shows behind
            // it until scrolling tints the bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            if (isLollipop()) {
                Transition slideTransition = TransitionInflater.from(this).inflateTransition(R.transition.slide_right);
                getWindow().setEnterTransition(slideTransition);
            }
        }

        super.onCreate(savedInstanceState);
        // Opened here so afterViews can already use it for inflateExistingCollection.
        realm = RealmGuardian.getRealm(this);
    }

    @AfterViews
    void afterViews() {
        // With a collection id the screen edits that collection; otherwise it starts from an empty
        // ComicsCollection titled as new.
        if (getIntent().hasExtra(INTENT_COLLECTION_ID)) {
            String intentSelectedCollectionId = getIntent().getStringExtra(INTENT_COLLECTION_ID);
            inflateExistingCollection(intentSelectedCollectionId);
        } else {
            selectedCollection = new ComicsCollection();
            setActionBarTitle(getString(R.string.new_collection));
        }

        // The drawable is stored because every scroll event changes its opacity.
        actionBarBackgroundDrawable = initCustomTransparentActionBar(actionBarBackgroundDrawable);
        listenableScrollView.setOnScrollChangedListener(this);
        validateButton.startAnimation(showFabAnimation);

        animateImageTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Realm is closed here, so any Realm work must finish before the activity is
        // destroyed.
        realm.close();
    }

    /**
     * The floating button and the menu action both run the same validation.
     */
    @Click(R.id.validateButton)
    @OptionsItem(R.id.action_validate)
    void onValidateClick() {
        String collectionName = this.collectionName.getText().toString();
        String collectionTags = this.collectionTags.getText().toString();

        // A name is required; tags may be empty.
        if (Strings.isNullOrEmpty(collectionName)) {
            UIHelper.toast(this, getString(R.string.collection_create_name_error));
        } else {
            RealmGuardian.saveCollection(realm, selectedCollection, collectionName, collectionTags);

            // If live creation, add comic to this new collection
            if (getIntent().hasExtra(INTENT_COMIC_ID)) {
                String comicId = getIntent().getStringExtra(INTENT_COMIC_ID);

                if (comicId != null) {
                    Comic comic = RealmGuardian.getComicById(realm, comicId);
                    if (comic != null) {
                        RealmGuardian.addComicToCollection(realm, selectedCollection, comic);
                    }
                }

                UIHelper.toast(this, getString(R.string.collection_create_success, collectionName));
            }

            // RESULT_OK tells the caller that a collection was saved.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void inflateExistingCollection(String collectionId) {
        selectedCollection = RealmGuardian.getCollectionById(realm, collectionId);

        if (selectedCollection != null) {
            setActionBarTitle(selectedCollection.getName());
            // In edit mode, the existing cover is shown with top-crop scaling and the fields are
            // pre-filled, so saving keeps any values the user does not change.
            newCollectionImage.setTopCropScaleType();
            newCollectionImage.displayImage(selectedCollection.getCoverPath(), 1024);
            collectionName.setText(selectedCollection.getName());
            collectionTags.setText(selectedCollection.getTags());
        }
    }

    /// ACR Animations

    private void animateImageTransition() {
        // The image starts invisible and fades in over 850 ms.
        newCollectionImage.setAlpha(0f);
        newCollectionImage.animate().alpha(1f).setDuration(850);

        // At the same time it slides from 100 px above its place, starting after 500 ms and taking
        // 350 ms, with an overshoot at the end.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(newCollectionImage, View.TRANSLATION_Y, -100f, 0f);
        translationAnimator.setInterpolator(new OvershootInterpolator());
        translationAnimator.setStartDelay(500);
        translationAnimator.setDuration(350);
        translationAnimator.start();
    }

    /// ACR Events

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // Calculate ActionBar transparency using half of the vertical scroll offset
        int headerHeight = t / 2;
        int actionBarTransparency;

        // Clamped to the 0 to 255 alpha range: t = 300 gives 150, t = 600 gives 300, clamped to
        // 255, and a negative t gives 0.
        if (headerHeight > 255) {
            actionBarTransparency = 255;
        } else if (headerHeight < 0) {
            actionBarTransparency = 0;
        } else {
            actionBarTransparency = headerHeight;
        }

        // Update the ActionBar background drawable's alpha
        setActionBarDrawableOpacity(actionBarBackgroundDrawable, actionBarTransparency);

        // The status bar color can only be set from Lollipop on, and it uses the same alpha as the
        // action bar with a fixed RGB for each app type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int actionBarColor;
            if (AcrApplication.getAppType(this) == AcrApplication.APP_TYPE.EPUB) {
                actionBarColor = Color.argb(actionBarTransparency, 56, 142, 60);
            } else {
                actionBarColor = Color.argb(actionBarTransparency, 230, 74, 25);
            }

            changeStatusBarColor(actionBarColor);
        }
    }
}
