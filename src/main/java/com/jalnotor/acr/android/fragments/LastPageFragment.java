/*
 * Screen shown after a comic's last page, offering favorite, collection, share, suggestion and
 * character lookup actions. afterViews hides the view and attaches a gesture detector to the
 * scroll view; display is the entry point that makes it visible and fills it: favorite icon, cover
 * (loaded once), titles, a background suggestion lookup that posts its results back to the UI
 * thread, a header image that registers a sensor listener, and a single read-count increment per
 * fragment instance. Button clicks and horizontal flings delegate to the hosting ReaderActivity.
 * hide and onStop unregister the header image's sensor manager.
 */
package com.jalnotor.acr.android.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.ReaderActivity;
import com.jalnotor.acr.android.api.MarvelApiHelper;
import com.jalnotor.acr.android.api.MarvelCharacter;
import com.jalnotor.acr.android.api.parse.ParseHelper;
import com.jalnotor.acr.android.comics.Extremis;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.models.ComicSuggestion;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.FontManager;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.TaskHelper;
import com.jalnotor.acr.android.ui.MatrixImageView;
import com.jalnotor.acr.android.ui.RoundButton;
import com.jalnotor.acr.android.ui.SuggestionView;
import com.jalnotor.acr.android.ui.SuggestionView_;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment displayed after the last page of a comic.
 * It lets the user:
 * - add to favorites
 * - add to a collection
 * - learn more about a related character
 * - get suggested comics
 * - share it
 * - fling to open the first suggestion or to go back to reading
 */
@EFragment(R.layout.fragment_last_page)
public class LastPageFragment extends Fragment {

    @ViewById
    ScrollView lastPageScrollview;
    @ViewById
    TextView comicName, learnMoreButton;
    @ViewById
    LinearLayout bioLayout;
    @ViewById
    LinearLayout coloredHeader;
    @ViewById
    TextView coloredHeaderTitle;
    @ViewById
    ImageView addFavoriteImage, comicCover, bioImage;
    @ViewById
    RoundButton addFavoriteButton;
    @ViewById
    MatrixImageView lastPageCover;
    @ViewById
    LinearLayout suggestionsLayout;

    /**
     * Both flags are per fragment instance: the cover is requested only once, and the read count
     * is bumped only once even if display runs again.
     */
    private boolean isCoverLoaded = false, hasReadTheComic = false;
    private MarvelCharacter marvelCharacter;
    private List<ComicSuggestion> listSuggestions;

    private Comic selectedComic;
    private GestureDetectorCompat gestureDetector;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so an unreferenced
     * target could be collected before the bitmap arrives.
     */
    private Target comicThumbTarget;

    @AfterViews
    public void afterViews() {
        // Stays hidden until display is called.
        getView().setVisibility(View.GONE);

        gestureDetector = new GestureDetectorCompat(getActivity(), new LastPageGestureListener());
        lastPageScrollview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning false lets the scroll view keep handling the touch; the detector only
                // observes it.
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        lastPageCover.unregisterSensorManager();
    }

    /**
     * This method is called when addFavoriteButton is clicked.
     * It will add or remove the comic from favorites according to selected comic state.
     */
    @Click({R.id.addFavoriteButton})
    void addOrRemoveFromFavorites() {
        // Passes the opposite of the comic's current favorite state for the activity to apply.
        getParentActivity().changeFavorites(!selectedComic.isAFavoriteOne);
    }

    /**
     * This method is called when addCollectionButton is clicked.
     * It adds the selected comic to a collection.
     */
    @Click(R.id.addCollectionButton)
    void addToCollection() {
        getParentActivity().addToCollection(selectedComic);
    }

    /**
     * Method called when share button is clicked.
     * It will share the selected comic's name.
     */
    @Click(R.id.shareButton)
    void shareComic() {
        if (selectedComic != null) {
            String comicName = selectedComic.name;
            // share_text is used as a format string with the comic name as its argument.
            TaskHelper.shareTask(getActivity(), getString(R.string.share), String.format(getString(R.string.share_text), comicName));
        }
    }

    /**
     * Method called when backButton is clicked.
     * It goes back to the previous page of the comic.
     */
    @Click({R.id.backButton})
    void backToReading() {
        getParentActivity().previousPageClick(null);
    }

    /**
     * Change favorites UI states according to current situation (favorite or not)
     * for specified comic.
     */
    public void changeFavoritesUI(boolean animated) {
        if (selectedComic != null) {
            if (selectedComic.isAFavoriteOne) {
                addFavoriteImage.setImageResource(R.drawable.ic_action_important);
            } else {
                addFavoriteImage.setImageResource(R.drawable.ic_action_not_important);
            }
            // The circular reveal runs only on Lollipop or later and only when requested; display
            // passes false, so opening the screen never animates it.
            if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getParentActivity().revealWithCircularViewFromMiddle(addFavoriteButton);
            }
        }
    }

    /**
     * Search computed comic suggestions in background.
     */
    @Background
    public void getSuggestions() {
        // Runs on a background thread through @Background; listSuggestions is written here and
        // read by displaySuggestions, which runs on the UI thread.
        listSuggestions = Extremis.getSuggestedComics(selectedComic, 3);
        Log.d("ACR", "Suggestions: " + listSuggestions.size());
        displaySuggestions();
    }

    /**
     * Method used to display suggestions.
     * It should be called on the UI Thread (@UiThread)
     */
    @UiThread
    protected void displaySuggestions() {
        // The background lookup can finish after the fragment is detached, so a null activity
        // skips the UI work.
        if (listSuggestions != null && getActivity() != null) {
            // Clearing first keeps repeated display calls from stacking duplicate suggestion
            // views.
            suggestionsLayout.removeAllViews();

            if (listSuggestions.size() > 0) {
                for (int i = 0; i < listSuggestions.size(); i++) {
                    final int index = i;
                    SuggestionView suggestionView = SuggestionView_.build(getActivity());
                    suggestionView.setComicSuggestion(listSuggestions.get(i));
                    suggestionsLayout.addView(suggestionView);

                    // Each view carries its list index, which comes back through selectSuggestion.
                    suggestionView.setClickListener(this, index);
                }
            } else {
                suggestionsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when a suggestion is clicked.
     * It will restart the reader with the clicked suggestion.
     *
     * @param index of the clicked suggestion.
     */
    public void selectSuggestion(int index) {
        Log.d("ACR", "Suggestion: " + index);

        AcrApplication app = (AcrApplication) getActivity().getApplication();
        app.sendEventToAnalytics(R.string.ga_category_reading, R.string.ga_action_click_suggestion);

        // The shared selected comic is replaced before reinitReader so the restarted reader opens
        // the suggestion.
        DataContainer.getInstance().selectedComic = listSuggestions.get(index).linkedComic;
        getParentActivity().reinitReader();
    }

    public void display(Comic comicToDisplay, boolean isNightModeEnabled) {
        // Does nothing until the view exists.
        if (this.getView() != null) {
            lastPageScrollview.scrollTo(0, 0);

            // Must be set before changeFavoritesUI, which reads selectedComic.
            this.selectedComic = comicToDisplay;
            getView().setVisibility(View.VISIBLE);

            // Update the favorites icon
            changeFavoritesUI(false);

            // Load the comic cover
            if (!isCoverLoaded && !Strings.isNullOrEmpty(comicToDisplay.coverPath)) {
                // Only the first display with a non-empty cover path loads the cover; later calls
                // keep the existing image.
                loadComicCover(comicToDisplay);
            }

            // Set correct title strings
            comicName.setText(comicToDisplay.name);
            coloredHeaderTitle.setText(comicToDisplay.name);
            coloredHeaderTitle.setTypeface(FontManager.RobotoLight);

            // Show suggestions
            getSuggestions();

            // Show the header image
            loadHeaderCover();

            // Set the comic as loaded
            comicToDisplay.isLoaded = true;

            if (!hasReadTheComic) {
                // The local count and the remote count via ParseHelper both go up by one, guarded
                // by hasReadTheComic.
                comicToDisplay.readCount++;
                hasReadTheComic = true;

                ParseHelper.increaseReadCountForComic(comicToDisplay);
            }

            if (isNightModeEnabled) {
                // Night mode turns the container black; it is not set back when night mode is off.
                getView().findViewById(R.id.lastPageContainer).setBackgroundResource(android.R.color.black);
            }

            getParentActivity().changeStatusBarColor(getResources().getColor(R.color.accentColor));
        }
    }

    private void loadComicCover(Comic comicToDisplay) {
        String coverPath = comicToDisplay.coverPath;

        if (!coverPath.contains("file://")) {
            coverPath = "file://" + coverPath;
        }

        comicThumbTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                comicCover.setImageBitmap(bitmap);

                if (bitmap != null) {
                    try {
                        // Palette runs asynchronously: the dark vibrant swatch, when present,
                        // colors the header and its title, and the favorite button takes the
                        // vibrant color, falling back to accentColor, before it is shown with a
                        // scale animation.
                        Palette.generateAsync(bitmap,
                                new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        Palette.Swatch darkAccent = palette.getDarkVibrantSwatch();

                                        if (darkAccent != null) {
                                            coloredHeader.setBackgroundColor(darkAccent.getRgb());
                                            coloredHeaderTitle.setTextColor(darkAccent.getTitleTextColor());
                                        }

                                        addFavoriteButton.setFabColor(palette.getVibrantColor(
                                                addFavoriteButton.getResources().getColor(R.color.accentColor)));
                                        addFavoriteButton.showWithScale();
                                    }
                                });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (Error ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(getActivity()).load(coverPath).into(comicThumbTarget);
        // Set right after the request is queued, whether or not the load later succeeds.
        isCoverLoaded = true;
    }

    private void loadHeaderCover() {
        // Reads the comic from DataContainer rather than the display argument, using its first
        // page image and falling back to the cover when that path is null or empty.
        String path = DataContainer.getInstance().selectedComic.getComicPagePath(0);
        if (Strings.isNullOrEmpty(path)) {
            path = DataContainer.getInstance().selectedComic.coverPath;
        }

        lastPageCover.loadImage(getActivity(), path);
        // Registered after each load; hide and onStop unregister it.
        lastPageCover.registerSensorManager();
    }

    @Background
    protected void tryToFindMarvelCharacter() {
        try {
            // First, try name of the comic
            String characterKey = MarvelApiHelper.INSTANCE.SearchMarvelCharacterFromName(getParentActivity(), DataContainer.getInstance().selectedComic.name);
            if (characterKey != null) {
                marvelCharacter = MarvelApiHelper.INSTANCE.loadMarvelCharacter(getActivity(), characterKey);
                displayBiographies();
            } else {
                Log.d("ACR", "No one found with " + characterKey);
                // If no one has been found, just try with tags
                if (DataContainer.getInstance().selectedCollection != null && !Strings.isNullOrEmpty(DataContainer.getInstance().selectedCollection.tags)) {
                    // Tags are split on commas without trimming, and the first tag that yields a
                    // character key wins and ends the search.
                    String[] tags = DataContainer.getInstance().selectedCollection.tags.split(",");
                    for (String tag : tags) {
                        characterKey = MarvelApiHelper.INSTANCE.SearchMarvelCharacterFromName(getParentActivity(), tag);
                        if (characterKey != null) {
                            marvelCharacter = MarvelApiHelper.INSTANCE.loadMarvelCharacter(getActivity(), characterKey);
                            displayBiographies();
                            return;
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so the learn-more button stays hidden.
            e.printStackTrace();
        }
    }

    @UiThread
    protected void displayBiographies() {
        if (marvelCharacter != null) {
            // The character name, first letter capitalized, fills the learn_more_about string
            // before the button is shown.
            learnMoreButton.setText(getString(R.string.learn_more_about, Strings.ucfirst(marvelCharacter.name)));
            learnMoreButton.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.learnMoreButton)
    void onLearnMoreClick() {
        if (marvelCharacter != null) {
            String searchQuery = marvelCharacter.name;
            // Uri.encode escapes the name so spaces and symbols are valid in the query string.
            String searchString = "https://google.com/search?q=" + Uri.encode(searchQuery);
            TaskHelper.browserTask(getActivity(), searchString);
        }
    }

    public void hide() {
        // Skipped when detached, since the cover and the view are not usable then.
        if (getActivity() == null || getView() == null) return;

        // hide calls the overload with true, whereas onStop uses the no-argument form.
        lastPageCover.unregisterSensorManager(true);
        getView().setVisibility(View.GONE);
    }

    public ReaderActivity getParentActivity() {
        // Returns null when the fragment is not attached to an activity.
        return getActivity() == null ? null : (ReaderActivity) getActivity();
    }

    class LastPageGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "ACR";

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true on down keeps the detector tracking the gesture so onFling is
            // reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            if (event1 != null && event2 != null) {
                try {
                    // A fling counts when horizontal speed exceeds 1000, vertical drift stays
                    // under 75 and horizontal travel exceeds 300. dif is start x minus end x: 800
                    // to 400 gives 400, a right-to-left fling that opens the first suggestion; 100
                    // to 500 gives -400, which goes back to reading.
                    if (Math.abs(velocityX) > 1000 && Math.abs(event1.getY() - event2.getY()) < 75) {
                        float dif = event1.getX() - event2.getX();
                        if (Math.abs(dif) > 300) { // check for a long enough move
                            if (dif > 0) { // fling from right to left

                                // If the suggestions have not arrived yet the list is still null,
                                // and the resulting exception is caught below.
                                if (!listSuggestions.isEmpty()) {
                                    selectSuggestion(0);
                                }

                            } else {
                                backToReading();
                            }
                        }
                    }

                    Log.d(DEBUG_TAG, "onFling: " + velocityX + "/" + velocityY);
                    // Any fling with both events is reported as consumed, even when it misses the
                    // thresholds.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }
}
