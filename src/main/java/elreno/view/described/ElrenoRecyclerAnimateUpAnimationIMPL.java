/*
 * Item animation the recycler adapter hands an item view to. It starts one combined animation that
 * moves the view up from half its own height below its place to its place, while alpha rises from
 * 0 to 1.
 */
package elreno.view.described;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import elreno.view.ElrenoRecyclerAdapter;

/**
 * Item views slide up by half their height and fade in the first time they are shown.
 */
public class ElrenoRecyclerAnimateUpAnimationIMPL implements ElrenoRecyclerAdapter.ElrenoAdapterAnimation {

    private final long mDuration;

    public ElrenoRecyclerAnimateUpAnimationIMPL(Context context) {
        // The duration is read once from the platform's medium animation time and reused for every
        // item.
        mDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public void animate(View itemView, int position) {
        // Passing true makes the set share its interpolator, so the decelerate curve set below
        // drives both the slide and the fade.
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
        animation.addAnimation(new AlphaAnimation(0f, 1f));
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(mDuration);
        itemView.startAnimation(animation);
    }
}
