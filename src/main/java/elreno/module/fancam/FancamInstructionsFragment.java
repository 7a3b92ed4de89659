/*
 * Shows a four-page swipeable introduction to the fan camera with a row of page dots and a
 * continue button. The pager adapter builds three picture pages and one terms page from resources
 * looked up by name, and initDots adds one dot per page. The page change listener highlights the
 * dot for the current page and shows the continue button only on the last page. Pressing continue
 * calls the listener set through setOnInstructionsCompletedListener, which the hosting activity
 * supplies before committing the fragment.
 */
package elreno.module.fancam;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrera.elreno.core.R;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoInstructionsFragment;
import elreno.module.main.ElrenoTermsInstructionsFragment;
import elreno.util.ResourceUtil;

public class FancamInstructionsFragment extends BaseModuleFragment {

    /**
     * Holds one ImageView per page, in page order; onPageSelected indexes into it by page
     * position.
     */
    private LinearLayout mDots;
    private FancamInstructionsAdapter mAdapter;
    private Button mContinueButton;
    /**
     * May be null; without it, pressing continue does nothing.
     */
    private ElrenoInstructionsFragment.OnInstructionsCompletedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fancam_instructions_activity, container, false);

        ViewPager viewPager = (ViewPager) fragment.findViewById(R.id.viewPager);
        mDots = (LinearLayout) fragment.findViewById(R.id.instructionDots);
        mContinueButton = (Button) fragment.findViewById(R.id.instructionsContinueButton);
        mContinueButton.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onInstructionsCompleted();
            }
        });

        // The child fragment manager owns the page fragments because they are nested inside this
        // fragment. The adapter is kept in mAdapter so the page listener can read the page count.
        viewPager.setAdapter(mAdapter = new FancamInstructionsAdapter(getChildFragmentManager()));
        // Dots are created once per onCreateView from the adapter count, four here, with the first
        // one lit.
        initDots(viewPager.getAdapter().getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection repaints every dot: the one at the selected position white, the
                // rest grey. With four pages and position 2 selected, dots 0, 1 and 3 turn grey
                // and dot 2 turns white.
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    ImageView dot = (ImageView) mDots.getChildAt(i);

                    if (i == position) {
                        dot.setImageResource(R.drawable.white_circle);
                    } else {
                        dot.setImageResource(R.drawable.grey_circle);
                    }
                }

                // The last page is index count minus one, 3 here, which is the terms page; only
                // there is the continue button shown. INVISIBLE hides the button but keeps its
                // layout space.
                if (position == mAdapter.getCount() - 1) {
                    mContinueButton.setVisibility(View.VISIBLE);
                } else {
                    mContinueButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reports the onboarding screen to analytics each time the view is created.
        FirebaseAnalyticsManager.getInstance(getContext()).setFirebaseCurrentScreen(getActivity(), getString(R.string.ga_screen_fancam_onboarding));
        return fragment;
    }

    /**
     * Continue only has an effect once this has been called; the activity calls it before
     * committing the transaction.
     */
    public void setOnInstructionsCompletedListener(ElrenoInstructionsFragment.OnInstructionsCompletedListener listener) {
        mListener = listener;
    }

    /**
     * Size and both side margins come from dimension resources, so all dots are equal and evenly
     * spaced. The first dot starts white because the pager opens on page 0.
     */
    private void initDots(int count) {
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getActivity());

            if (i == 0) {
                dot.setImageResource(R.drawable.white_circle);

            } else {
                dot.setImageResource(R.drawable.grey_circle);
            }

            Resources res = getResources();
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.fancam_dot_size), res.getDimensionPixelSize(R.dimen.fancam_dot_size));
            l.leftMargin = res.getDimensionPixelOffset(R.dimen.fancam_dot_margin);
            l.rightMargin = res.getDimensionPixelOffset(R.dimen.fancam_dot_margin);

            mDots.addView(dot, l);
        }
    }

    /**
     * Returns a new fragment for each position; FragmentPagerAdapter calls getItem only when it
     * has no fragment already stored for that position.
     */
    private class FancamInstructionsAdapter extends FragmentPagerAdapter {

        public FancamInstructionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:

                    // Pages 0 to 2 use the same instructions fragment and differ only in the
                    // numbered drawable, title and text resource names.
                    return ElrenoInstructionsFragment.getInstance(ResourceUtil.getBrandedResourceIdByName(getContext(), "camera_intro_1", ResourceUtil.ResourceType.DRAWABLE),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_1_title", ResourceUtil.ResourceType.STRING),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_1_text", ResourceUtil.ResourceType.STRING));

                case 1:
                    return ElrenoInstructionsFragment.getInstance(ResourceUtil.getBrandedResourceIdByName(getContext(), "camera_intro_2", ResourceUtil.ResourceType.DRAWABLE),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_2_title", ResourceUtil.ResourceType.STRING),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_2_text", ResourceUtil.ResourceType.STRING));

                case 2:
                    return ElrenoInstructionsFragment.getInstance(ResourceUtil.getBrandedResourceIdByName(getContext(), "camera_intro_3", ResourceUtil.ResourceType.DRAWABLE),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_3_title", ResourceUtil.ResourceType.STRING),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_instructions_3_text", ResourceUtil.ResourceType.STRING));


                case 3:
                    // The last page uses the terms fragment, which takes title, text and read-more
                    // strings instead of an image.
                    return ElrenoTermsInstructionsFragment.getInstance(ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_terms_title", ResourceUtil.ResourceType.STRING),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_terms_text", ResourceUtil.ResourceType.STRING),
                            ResourceUtil.getBrandedResourceIdByName(getContext(), "fancam_terms_read_more", ResourceUtil.ResourceType.STRING));

            }

            // Not reached while getCount returns 4, since the pager asks only for positions 0 to
            // 3.
            return null;
        }

        @Override
        public int getCount() {
            // Changing this needs a matching case in getItem; the dot row and the last-page check
            // both follow from this count.
            return 4;
        }
    }

}
