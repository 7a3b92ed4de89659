/*
 * Runs a four-page intro: a pager of branded description texts with a dot indicator, four stacked
 * logo images that cross-fade as the user swipes, and sign up, log in and skip actions. onCreate
 * builds the adapter and resolves the logos in parseBrandIcons. Pager callbacks then drive the
 * logo alpha in onPageScrolled, and the dots and skip menu in onPageSelected. Every action goes
 * through activityHandlerForResult. If terms are not yet accepted, it stores the clicked id, opens
 * TermsActivity with request code 1, and onActivityResult replays the id on RESULT_OK.
 */
package elreno.module.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;

import elreno.ElrenoConfig;
import elreno.setting.ElrenoSettings;
import elreno.util.ResourceUtil;
import elreno.view.ViewPagerDots;

public class IntroSlidesActivity extends AuthActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Prefix for the per-page logo drawable, suffixed with the 1-based page number, so page index
     * 0 looks up "intro_logo_1".
     */
    private static final String BASE_ICON_RESOURCE = "intro_logo_";
    private ViewPagerDots mInstructionsDots;
    private ViewPager mDescriptionPager;
    private IntroDescriptionsAdapter mAdapter;
    /**
     * One image per page. Only the first is assigned in onCreate; all four are assigned in
     * parseBrandIcons, and only when mFadeIcon is true.
     */
    private ImageView mInstructionsImage1;
    private ImageView mInstructionsImage2;
    private ImageView mInstructionsImage3;
    private ImageView mInstructionsImage4;

    /**
     * True when at least one branded intro logo resolved to a non-zero id. It gates both the image
     * setup in parseBrandIcons and the fading in onPageScrolled.
     */
    private boolean mFadeIcon;
    /**
     * Set only while the last page is selected, and returned by onPrepareOptionsMenu, so the skip
     * menu appears only on that page.
     */
    private boolean mShowSkip;

    /**
     * View or menu id of the action chosen before the terms screen, kept so it can be replayed
     * after the terms screen returns.
     */
    private int mViewClicked;
    /**
     * Last page reported by onPageSelected, starting at 0. onPageScrolled compares the scrolled
     * position against it to tell a forward swipe from a backward one.
     */
    private int mCurrentPosition;

    @Override
    public int getContentResourceID() {
        return R.layout.intro_slides_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInstructionsImage1 = findViewById(R.id.instructionsImage1);
        mDescriptionPager = findViewById(R.id.instructionsDescriptionPager);
        mInstructionsDots = findViewById(R.id.instructionDots);

        mAdapter = new IntroDescriptionsAdapter(this);

        // Must run after the adapter exists, because the logo array is sized from getCount.
        parseBrandIcons();
        mDescriptionPager.setAdapter(mAdapter);
        // One dot per adapter page.
        mInstructionsDots.init(mAdapter.getCount());
        mDescriptionPager.setOnPageChangeListener(this);

        withTransparentToolbar(null, false);

        Button signup = findViewById(R.id.signUp);
        signup.setOnClickListener(this);
        Button login = findViewById(R.id.logIn);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        activityHandlerForResult(view.getId());
    }

    /**
     * With terms accepted, each of the three known ids starts its screen, and any other id does
     * nothing. Without acceptance, the id is parked and the terms screen is opened instead.
     */
    public void activityHandlerForResult(int id) {
        if (ElrenoSettings.INSTANCE.hasAcceptedTerms(this)) {

            Intent intent = new Intent(IntroSlidesActivity.this, SignInSelectionActivity.class);

            if (id == R.id.signUp) {
                startActivity(intent);
            } else if (id == R.id.logIn) {
                // Only log in sets "isLogInKey"; sign up starts the same activity without the
                // extra.
                intent.putExtra("isLogInKey", true);
                startActivity(intent);
            } else if (id == R.id.skip) {
                startActivity(new Intent(IntroSlidesActivity.this, SkipActivity.class));
            }
        } else {
            mViewClicked = id;
            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(new Intent(this, TermsActivity.class), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the terms screen returns anything but RESULT_OK, nothing happens and the parked
        // action is dropped.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                activityHandlerForResult(mViewClicked);
            }
        }
    }

    /**
     * Looks up "intro_logo_1" to "intro_logo_4" as branded drawables, where a 0 id means the
     * drawable was not found.
     */
    private void parseBrandIcons() {
        int[] resources = new int[mAdapter.getCount()];
        for (int i = 0; i < mAdapter.getCount(); i++) {
            String brandResourceName = BASE_ICON_RESOURCE + (i + 1);
            int brandResourceId = ResourceUtil.getBrandedResourceIdByName(this, brandResourceName, ResourceUtil.ResourceType.DRAWABLE);
            resources[i] = brandResourceId;
        }

        // Missing logos fall back to the startup logo. For example, if only logos 1 and 3 exist,
        // pages 2 and 4 show the startup logo. If none exist, mFadeIcon stays false and the images
        // keep their layout defaults.
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] != 0) {
                mFadeIcon = true;
            } else {
                resources[i] = ElrenoConfig.startupLogo(this);
            }
        }

        if (mFadeIcon) {
            mInstructionsImage1 = findViewById(R.id.instructionsImage1);
            // Indexes 0 to 3 assume getCount returns 4.
            mInstructionsImage1.setImageResource(resources[0]);

            mInstructionsImage2 = findViewById(R.id.instructionsImage2);
            mInstructionsImage2.setImageResource(resources[1]);

            mInstructionsImage3 = findViewById(R.id.instructionsImage3);
            mInstructionsImage3.setImageResource(resources[2]);

            mInstructionsImage4 = findViewById(R.id.instructionsImage4);
            mInstructionsImage4.setImageResource(resources[3]);
        }
    }

    /**
     * Maps a page index to its logo view. Any other index, such as -1 or 4 produced when
     * onPageScrolled looks for a neighbour, yields null.
     */
    private ImageView getBackgroundImageViewForPosition(int position) {
        switch (position) {
            case 0:
                return mInstructionsImage1;
            case 1:
                return mInstructionsImage2;
            case 2:
                return mInstructionsImage3;
            case 3:
                return mInstructionsImage4;
        }
        return null;
    }

    /**
     * Builds one TextView per page from a branded string. The string's resource id doubles as the
     * view's tag and as the key for isViewFromObject.
     */
    private class IntroDescriptionsAdapter extends PagerAdapter {

        private final LayoutInflater mInflater;

        public IntroDescriptionsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private int getDescriptionResForIndex(int index) {
            // The resource name is 1-based, so index 2 resolves "intro_description_3".
            String brandResourceName = "intro_description_" + (index + 1);
            return ResourceUtil.getBrandedResourceIdByName(getBaseContext(), brandResourceName, ResourceUtil.ResourceType.STRING);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView descriptionText = (TextView) mInflater.inflate(R.layout.intro_slides_text_view, container, false);
            int stringId = getDescriptionResForIndex(position);
            // The description is used as a format string, with the branded "team_name" as its
            // argument.
            descriptionText.setText(container.getResources().getString(stringId, ResourceUtil.getBrandedStringByName(getBaseContext(), "team_name")));
            // The tag lets isViewFromObject pair the page view with the object returned here.
            descriptionText.setTag(stringId);
            container.addView(descriptionText);
            return descriptionText;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches on equal tags, so two pages that resolve to the same string id would both
            // match either object.
            return view instanceof TextView &&
                    object instanceof TextView &&
                    view.getTag() != null &&
                    view.getTag().equals(((TextView) object).getTag());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof TextView) {
                container.removeView((TextView) object);
            }
        }

        @Override
        public int getCount() {
            // Fixed at four, which parseBrandIcons and getBackgroundImageViewForPosition both rely
            // on.
            return 4;
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // Hides the home icon and the up arrow on this screen.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in_selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu, so skip appears only after onPageSelected reaches the
        // last page.
        return mShowSkip;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skip goes through the same terms gate as the two buttons.
        if (item.getItemId() == R.id.skip) {
            activityHandlerForResult(item.getItemId());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mFadeIcon) {
            // Fades while the page is moving (offset above 0). It also fades at offset 0, when
            // settled on a page that is neither first nor last and at or before the current page.
            if (positionOffsetPixels != 0 ||
                    (mCurrentPosition != 0 &&
                            position != mAdapter.getCount() - 1 &&
                            mCurrentPosition >= position)) {
                ImageView backgroundImageView4Position = getBackgroundImageViewForPosition(mCurrentPosition);
                ImageView backgroundImageView4NextPage = null;
                // Offset as a fraction of the pager's content width. For example, width 1080 with
                // no padding and offset 270 gives ratioLeft 0.25 and ratioRight 0.75.
                double ratioLeft = (double) positionOffsetPixels / (double) (mDescriptionPager.getWidth() - mDescriptionPager.getPaddingLeft() - mDescriptionPager.getPaddingRight());
                double ratioRight = 1.0d - ratioLeft;
                double squaredRatioLeft = 0d;
                double squaredRatioRight = 0d;
                // Forward swipe: the current logo's alpha is ratioRight (0.75 in the example), and
                // the next logo's alpha is ratioLeft squared (0.0625), so the incoming logo fades
                // in more slowly at first.
                if (position == mCurrentPosition) {
                    squaredRatioLeft = Math.pow(ratioLeft, 2);
                    squaredRatioRight = ratioRight;
                    backgroundImageView4NextPage = getBackgroundImageViewForPosition(mCurrentPosition +1);
                } else if (position == mCurrentPosition - 1) {
                    squaredRatioLeft = Math.pow(ratioRight, 2);
                    squaredRatioRight = ratioLeft;
                    backgroundImageView4NextPage = getBackgroundImageViewForPosition(mCurrentPosition -1);
                }

                // Skips the fade when either view is null, for example at an edge page or when
                // position is neither the current page nor the one before it.
                if (backgroundImageView4Position != null && backgroundImageView4NextPage != null) {
                    backgroundImageView4Position.setAlpha((float) squaredRatioRight);
                    backgroundImageView4NextPage.setAlpha((float) squaredRatioLeft);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the skip logic so later scroll callbacks measure against the new page.
        mCurrentPosition = position;
        mInstructionsDots.onPageSelected(position);
        // show the skip button if it's the last screen
        if (position == (mAdapter.getCount() - 1)) {
            // The menu is rebuilt only when the flag actually changes, not on every selection.
            if (!mShowSkip) {
                mShowSkip = true;
                invalidateOptionsMenu();
            }
        }
        else {
            // Leaving the last page clears the flag that onPrepareOptionsMenu returns and requests
            // a menu rebuild.
            if (mShowSkip) {
                invalidateOptionsMenu();
                mShowSkip = false;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // not needed
    }
}
