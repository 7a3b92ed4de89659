/*
 * Base fragment that makes subclasses read their arguments before creation and finds an optional
 * progress indicator in its layout. It also offers keyboard and progress helpers. It tracks
 * whether instance state has been saved, so isValid can tell callers whether the activity and
 * fragment transactions may still be used. showProgress and hideProgress use the fragment's own
 * indicator when one was found and otherwise pass to the activity.
 */
package elreno.module;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melrera.elreno.core.R;

import elreno.view.ElrenoProgressBarImpl;

public abstract class BaseModuleFragment extends Fragment {
  private boolean mAfterSaveInstanceState;
  private ElrenoProgressBarImpl mProgressBar;
  private boolean mArgumentsParsed;

  public BaseModuleFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate, with null when no arguments were set. The base parseArguments is
    // the only place the flag is set, so an override that skips calling super makes this check
    // throw.
    parseArguments(getArguments());
    if (!mArgumentsParsed) {
      throw new IllegalStateException("Fragment " + this + " has to call through to super.parseArguments()");
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getView() != null) {
      View progressIndicator = getView().findViewById(R.id.progressIndicator);
      if (null != progressIndicator) {
        // Only created when the layout has a view with id progressIndicator; otherwise
        // mProgressBar stays null and progress goes to the activity.
        mProgressBar = new ElrenoProgressBarImpl(progressIndicator);
      }
    }
  }


  public void parseArguments(final Bundle arguments) {
    mArgumentsParsed = true;
  }

  protected Context getApplicationContext() {
    return requireContext().getApplicationContext();
  }

  protected ActionBar getActionBar() {
    AppCompatActivity activity = getAppCompatActivity();
    // Null when the fragment has no activity.
    return null == activity ? null : activity.getSupportActionBar();
  }

  public AppCompatActivity getAppCompatActivity() {
    return(AppCompatActivity)getActivity();
  }

  public void hideKeyboard() {
    hideKeyboard(getView());
  }

  public void hideKeyboard(View viewInFragment) {
    if (viewInFragment.getContext() == null) {
      return;
    }

    InputMethodManager imm = (InputMethodManager) viewInFragment.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(viewInFragment.getApplicationWindowToken(), 0);
  }

  public void showKeyboard(View view) {
    if (view.getContext() == null) {
      return;
    }

    InputMethodManager imm = (InputMethodManager) view.getContext()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, 0);
  }

  public void showProgress() {
    if (mProgressBar != null) {
      mProgressBar.show();
    } else if (isValid()) {
      ((ElrenoActivity) getActivity()).showProgress();
    }
  }

  public void hideProgress() {
    if (mProgressBar != null) {
      mProgressBar.hide();
    } else if (isValid()) {
      ((ElrenoActivity) getActivity()).hideProgress();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resuming makes any earlier saved state outdated, so isValid can return true again.
    mAfterSaveInstanceState = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // From here on, committing fragment transactions would throw for state loss, so isValid
    // returns false until the next onResume.
    mAfterSaveInstanceState = true;
  }

  public boolean isValid() {
    return getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null && !mAfterSaveInstanceState && getView() != null && isAdded();
  }
}
