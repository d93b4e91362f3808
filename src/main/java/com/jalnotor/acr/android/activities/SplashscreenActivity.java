/*
 * Runs a three-page onboarding pager that ends by asking for storage access and marking the user
 * as initialised. onCreate asks for an overlay action bar and, on Lollipop, a layout under the
 * status bar, then builds the background colour table. afterViews attaches the adapter and
 * indicator and registers this activity for page events. While the user swipes, onPageScrolled
 * blends the colours of the two neighbouring pages; when a page is selected, onPageSelected finds
 * that page by its tag, starts its entry animation and hides the skip button on the last page.
 * onStartClick is reached from the last page's start button, from next on the last page, or again
 * once permission is granted.
 */
package com.jalnotor.acr.android.activities;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.tools.PermissionsCompat;
import com.jalnotor.acr.android.tools.UIHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class SplashscreenActivity extends AcrActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise this storage request.
     */
    public static final int PERMISSION_STORAGE = 202;

    private SplashscreenPagerAdapter adapter;
    private ArgbEvaluator argbEvaluator;
    /**
     * Holds four colours for three pages because onPageScrolled reads selectedIndex + 1; on the
     * last page (index 2, offset 0) it reads entry 3, which keeps that lookup in range.
     */
    private int[] backgroundColors;
    View layoutRoot;
    View layoutRootBackground;
    ViewPager viewPager;
    CirclePageIndicator pagerIndicator;
    View nextButton;
    View skipButton;
    Animation flyingHeroAnimation;
    Animation thorLeftAnimation;
    Animation thorRightAnimation;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        if (isLollipop()) {
            // The layout extends under the status bar, so the page colour fills the screen up to
            // the top.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        Log.d("ACR", "onCreate Splash");
        argbEvaluator = new ArgbEvaluator();
        // The order follows page positions 0 to 2, and entry 3 repeats colorSecondary only as the
        // blend target for the last page.
        backgroundColors = new int[]{
                getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorSecondary),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorSecondary)};

        sendEvent("EVENT_SPLASHSCREEN_ENTER");
    }

    /**
     * Set up the pager and its indicator
     */
    void afterViews() {
        Log.d("ACR", "View Splash");
        adapter = new SplashscreenPagerAdapter();
        viewPager.setAdapter(adapter);
        pagerIndicator.setViewPager(viewPager);
        // The listener is set on the indicator and not on the pager, since the indicator is
        // attached to the pager here and page events come to this activity through it.
        pagerIndicator.setOnPageChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_STORAGE) {
            // An empty result array, as in an interrupted request, leaves the screen unchanged.
            if (grantResults.length > 0) {
                // When granted, onStartClick is called again and now passes its permission check;
                // a denial with a rationale shows a toast, otherwise PermissionsCompat shows a
                // snackbar on layoutRoot.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStartClick();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UIHelper.toast(this, R.string.splashscreen_permission_error);
                } else {
                    PermissionsCompat.displaySnackbarForSettings(this, layoutRoot, R.string.splashscreen_permission_error);
                }
            }
        }
    }

    /**
     * Every page is built from the same layout and tagged "view" plus its position, so
     * onPageSelected can look up the page with findViewWithTag.
     */
    class SplashscreenPagerAdapter extends PagerAdapter {
        /**
         * The pager sends no selection event for the page it shows first, so page 0 starts its
         * animation from here, but only on its first instantiation.
         */
        private boolean hasInitFirstTime = false;

        /**
         * {@inheritDoc}
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container by hand before it
            // is returned.
            View view = View.inflate(SplashscreenActivity.this, R.layout.item_splashsceen, null);
            view.setTag("view" + position);
            TextView title = view.findViewById(R.id.splashscreenTitle);
            TextView text = view.findViewById(R.id.splashscreenText);

            switch (position) {
                case 0:
                    title.setText(R.string.splashscreen_title_1);
                    text.setText(R.string.splashscreen_text_1);

                    // Init the animation
                    if (!hasInitFirstTime) {
                        hasInitFirstTime = true;
                        startEnterAnimation(view, 0);
                    }
                    break;
                case 1:
                    title.setText(R.string.splashscreen_title_2);
                    text.setText(R.string.splashscreen_text_2);
                    break;
                case 2:
                    title.setText(R.string.splashscreen_title_3);
                    text.setText(R.string.splashscreen_text_3);

                    // Only the last page shows the start button.
                    View startButton = view.findViewById(R.id.startButton);
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onStartClick();
                        }
                    });
                    break;
                default:
                    break;
            }

            container.addView(view);
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem returned, so it can be removed from the
            // container directly.
            container.removeView((View) object);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // The fixed count of 3 is also what onNextClick and onPageSelected use to detect the
            // last page.
            return 3;
        }
    }

    /**
     * page is null when the tagged view is not found, for example when that page is not
     * instantiated. Each position hides the views of the earlier positions and shows its own, and
     * imageLayout is made visible for every position, including unknown ones.
     */
    private void startEnterAnimation(View page, int position) {
        if (page == null) {
            return;
        }

        View leftThorSquare = page.findViewById(R.id.thorLeftFace);
        View rightThorSquare = page.findViewById(R.id.thorRightFace);

        switch (position) {
            case 0:
                leftThorSquare.startAnimation(thorLeftAnimation);
                rightThorSquare.startAnimation(thorRightAnimation);
                break;
            case 1:
                leftThorSquare.setVisibility(View.GONE);
                rightThorSquare.setVisibility(View.GONE);

                page.findViewById(R.id.leftTopSquare).setVisibility(View.VISIBLE);
                page.findViewById(R.id.rightTopSquare).setVisibility(View.VISIBLE);
                page.findViewById(R.id.leftTopSquare).startAnimation(thorLeftAnimation);

                page.findViewById(R.id.rightBottomSquare).setVisibility(View.VISIBLE);
                page.findViewById(R.id.leftBottomSquare).setVisibility(View.VISIBLE);
                page.findViewById(R.id.rightBottomSquare).startAnimation(thorRightAnimation);

                // On top of the shared animation, leftTopSquare spins two full turns around its X
                // axis after a 500 ms delay over 1000 ms; animate() starts on its own, with no
                // start call.
                page.findViewById(R.id.leftTopSquare).animate()
                        .setStartDelay(500)
                        .rotationXBy(360 * 2)
                        .setDuration(1000);
                break;
            case 2:
                leftThorSquare.setVisibility(View.GONE);
                rightThorSquare.setVisibility(View.GONE);
                page.findViewById(R.id.leftTopSquare).setVisibility(View.GONE);
                page.findViewById(R.id.rightTopSquare).setVisibility(View.GONE);

                page.findViewById(R.id.leftBottomSquare).setVisibility(View.GONE);
                page.findViewById(R.id.rightBottomSquare).setVisibility(View.GONE);
                View flyingHero = page.findViewById(R.id.flyingHero);
                flyingHero.setVisibility(View.VISIBLE);
                flyingHero.startAnimation(flyingHeroAnimation);
                break;
            default:
                break;
        }

        page.findViewById(R.id.imageLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Mark the user as initialized and close the splashscreen, after checking if the user needs a permission
     */
    public void onStartClick() {
        // Runtime permissions exist only from Marshmallow on, so older devices go straight to the
        // success branch.
        if (isMarshmallow() && !PermissionsCompat.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsCompat.askForMPermissions(this, PERMISSION_STORAGE, R.string.splashscreen_permission_error,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            sendEvent("EVENT_SPLASHSCREEN_SUCCESS");
            // The success event, the flag and the save all happen before finish().
            dataContainer.getCurrentUser().isInit = true;
            dataContainer.saveUser();
            finish();
        }
    }

    void onNextClick() {
        // From page 0 or 1 this moves one page forward; from page 2, the last page, it acts like
        // the start button.
        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            onStartClick();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int selectedIndex, float offset, int offsetInDp) {
        // offset runs from 0 to 1 toward the next page, so at index 0 with offset 0.5 the colour
        // is halfway between colorPrimary and colorSecondary.
        int color = (int) argbEvaluator.evaluate(offset, backgroundColors[selectedIndex], backgroundColors[selectedIndex + 1]);
        layoutRoot.setBackgroundColor(color);
        layoutRootBackground.setBackgroundColor(color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        // Init animation
        startEnterAnimation(viewPager.findViewWithTag("view" + position), position);
        // Skip button
        if (position == adapter.getCount() - 1) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
        // Background color
        layoutRoot.setBackgroundColor(backgroundColors[position]);
        layoutRootBackground.setBackgroundColor(backgroundColors[position]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
