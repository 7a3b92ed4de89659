package elreno.module.main.view;

import androidx.appcompat.app.ActionBar;

/**
 * Base of the observers that restyle the action bar while the content under it scrolls.
 * hasHeaderImage tells whether the content starts with a header image that the bar lies over.
 */
public abstract class BaseScrollActionBarObserver {

    protected final ActionBar mActionBar;
    protected final boolean mHasHeaderImage;

    public BaseScrollActionBarObserver(ActionBar actionBar) {
        this(actionBar, false);
    }

    public BaseScrollActionBarObserver(ActionBar actionBar, boolean hasHeaderImage) {
        mActionBar = actionBar;
        mHasHeaderImage = hasHeaderImage;
    }
}
