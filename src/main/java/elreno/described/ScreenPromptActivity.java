/*
 * Shows one server-defined prompt screen, lets the user pick answers in a list fragment, and posts
 * them before moving on to the screen's skip or next target. onCreate fetches the prompt;
 * onResponse keeps the body as a baseline plus a clone whose responses go to the list fragment.
 * The list reports selection through onPromptCompleted, which flips mShouldSkip and rebuilds the
 * options menu so Skip and Next are not offered together. Tapping either item posts the clone when
 * needed and then navigates. A failed load shows a pull-to-refresh error view or returns to the
 * home screen.
 */
package elreno.described;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.screen.ScreenPromptDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.manager.AuthenticationManager;
import elreno.module.ModuleActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import elreno.util.ColorUtil;
import elreno.util.LocalizedStringUtil;
import elreno.util.ElrenoNavigator;
import elreno.util.ViewDescriptorUtils;

public class ScreenPromptActivity extends ModuleActivity implements Callback<ScreenPromptDescriptor>, OnPromptCompletedListener, SwipeRefreshLayout.OnRefreshListener
{
	private static final String ARG_ID = "id";
	private static final String ARG_FINAL_NAV = "finalNav";
	/**
	 * Bundle key for mResponded, which survives recreation so a later Skip with no changes is not
	 * posted again.
	 */
	private static final String RESPONDED = "responded";

	// fields
	private SwipeRefreshLayout mErrorContainer;
	private ViewGroup mFragmentContainer;
	private TextView mQuestion;
	private String mScreenId;
	/**
	 * True when the launch extras hold a non-empty finalNav value; onFailure uses it to choose
	 * between the error view and going home.
	 */
	private boolean mShowError;
	/**
	 * Starts true: Skip is offered until the list reports a selection.
	 */
	private boolean mShouldSkip = true;
	private boolean mResponded;
	/**
	 * Server copy as last loaded or last posted; sendScreenResponse compares it with mScreen to
	 * decide whether to post.
	 */
	private ScreenPromptDescriptor mOriginalScreen;
	private ScreenPromptDescriptor mScreen;

	@Override

	public int getContentResourceID()
	{
		return R.layout.described_screen_activity;
	} //method getContentResourceID


	@Override

	public void parseExtras(final Bundle extras)
	{
		super.parseExtras(extras);

		if (extras != null && extras.containsKey(ARG_ID))
		{
			mScreenId = extras.getString(ARG_ID);
			// Removed once read, so later reads of this Bundle no longer find the id.
			extras.remove(ARG_ID);
			mShowError = !TextUtils.isEmpty(extras.getString(ARG_FINAL_NAV));
		} //if
	} //method parseExtras

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			mResponded = savedInstanceState.getBoolean(RESPONDED, mResponded);
		} //if

		mFragmentContainer = (ViewGroup) findViewById(R.id.fragmentContainer);
		mErrorContainer = (SwipeRefreshLayout) findViewById(R.id.errorPullToRefreshContainer);
		mErrorContainer.setOnRefreshListener(this);
		mQuestion = (TextView) findViewById(R.id.screenPromptQuestion);

		// Progress stays visible until onResponse or onFailure hides it.
		showProgress();

		loadPrompt();
	} //method onCreate

	private void loadPrompt()
	{
		final RetrofitOrganizationService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(
				this, RetrofitOrganizationService.class);
		final String userId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);
		// If no service is returned, no request is made and no callback follows.
		if (service != null)
		{
			Call<ScreenPromptDescriptor> screenPromptByIdCall = service.getScreenPromptById(userId, mScreenId, getArgumentMap());
			screenPromptByIdCall.enqueue(this);
		} //if
	} //method loadPrompt

	@Override
	public void onPostCreate(final Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && isTaskRoot())
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
		} //if
	} //method onPostCreate


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(RESPONDED, mResponded);
	} //method onSaveInstanceState

	@Override
	public void onResponse(final Call<ScreenPromptDescriptor> call, final Response<ScreenPromptDescriptor> response)
	{
		// Both outcomes stop the pull-to-refresh spinner started by onRefresh as well as the
		// initial progress.
		mErrorContainer.setRefreshing(false);
		hideProgress();

		if (response != null && response.isSuccessful())
		{
			mErrorContainer.setVisibility(View.GONE);
			mFragmentContainer.setVisibility(View.VISIBLE);
			mOriginalScreen = response.body();
			// The clone is what the list edits; the untouched body stays as the baseline for the
			// change check in sendScreenResponse.
			mScreen = (ScreenPromptDescriptor) mOriginalScreen.clone();
			initScreen();
		}
		else
		{
			ElrenoLogger.showDebugMessage(this, response);
			// Unsuccessful HTTP replies take the same path as network errors, with a null
			// throwable.
			onFailure(call, null);
		} //if
	} //method onResponse

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)

	private void initScreen()
	{

		if (mQuestion != null && !TextUtils.isEmpty(mScreen.name))
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && OS.hasLollipopLevel21())
			{
				// Moves the action bar's elevation onto the question view and zeroes the bar's
				// own, so the shadow falls below the question instead of between it and the bar.
				mQuestion.setElevation(actionBar.getElevation());
				actionBar.setElevation(0);
			} //if

			mQuestion.setText(mScreen.name);
			mQuestion.setVisibility(View.VISIBLE);
		} //if
		if (mScreen.skipTarget != null && ViewDescriptorUtils.isValidNavigation(mScreen.skipTarget))
		{
			// Rebuilds the menu now that mScreen is set, so onCreateOptionsMenu can add the Skip
			// item.
			supportInvalidateOptionsMenu();
		} //if

		if (!TextUtils.isEmpty(mScreen.hexBackgroundColor))
		{
			int color = ColorUtil.getColorFromHexString(mScreen.hexBackgroundColor);
			// A result of Integer.MIN_VALUE is skipped, leaving the layout's own background.
			if (color != Integer.MIN_VALUE)
			{
				mFragmentContainer.setBackgroundColor(color);
			} //if
		} //if

		FanFavoritesListFragment fragment = null;
		if (mScreen.type != null)
		{
			switch (mScreen.type)
			{
				// GRID and LIST both use the list fragment; any other type, or none, adds no
				// fragment and leaves the container empty.
				case GRID:
				case LIST:
					// new list fragment
					fragment = FanFavoritesListFragment.newInstance(mScreen.responses, this);
					break;
				default:
					break;
			} //switch
		} //if
		// A reply that arrives while the activity is stopped still adds the list, which shows on
		// return; a recreated activity loads the prompt again, so the lost state is not needed.
		if (fragment != null)
		{
			final FragmentManager manager = getSupportFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction();

			transaction.replace(R.id.fragmentContainer, fragment);
			transaction.commitAllowingStateLoss();
		} //if
	} //method initScreen

	@Override
	public void onFailure(final Call<ScreenPromptDescriptor> call, final Throwable t)
	{
		mErrorContainer.setRefreshing(false);
		hideProgress();
		if (mShowError)
		{
			// This container is a pull-to-refresh layout whose onRefresh retries the load.
			mErrorContainer.setVisibility(View.VISIBLE);
			mFragmentContainer.setVisibility(View.GONE);
		}
		else
		{
			final Intent intent = ElrenoNavigator.getHomeIntent(this);
            startActivity(intent);
        } //if - else
	} //method onFailure


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem skipItem = menu.findItem(R.id.screenSkipTarget);

		// Items are added only after mScreen has loaded and only if the menu lacks them. Skip is
		// added only while mShouldSkip holds and Next only while it does not, and the visibility
		// calls below keep the two from showing together.
		if (mScreen != null && mScreen.skipTarget != null && skipItem == null && mShouldSkip)
		{
			skipItem = menu.add(Menu.NONE, R.id.screenSkipTarget, Menu.NONE, LocalizedStringUtil.getString(this, mScreen.skipTarget.name));
			skipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} //if

		MenuItem nextItem = menu.findItem(R.id.screenNextTarget);

		if (mScreen != null && mScreen.nextTarget != null && nextItem == null && !mShouldSkip)
		{
			nextItem = menu.add(Menu.NONE, R.id.screenNextTarget, Menu.NONE, LocalizedStringUtil.getString(this, mScreen.nextTarget.name));
			nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} //if

		if (skipItem != null)
		{
			skipItem.setVisible(mShouldSkip);
		} //if

		if (nextItem != null)
		{
			nextItem.setVisible(!mShouldSkip);
		} //if

		return super.onCreateOptionsMenu(menu);
	} //method onCreateOptionsMenu


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Skip and Next both submit; navigateAway later picks the target from mShouldSkip.
		if (R.id.screenNextTarget == item.getItemId() || R.id.screenSkipTarget == item.getItemId())
		{
			sendScreenResponse();
			return true;
		} //if

		return super.onOptionsItemSelected(item);
	} //method onOptionsItemSelected

	private void sendScreenResponse()
	{
		// Posts when skipping with no earlier successful reply, or when the edited screen no
		// longer equals the baseline; otherwise it only navigates. Example: on a first visit with
		// nothing chosen, Skip posts; after that succeeds, Skip again with no changes just
		// navigates.
		if ((mShouldSkip && !mResponded) || !mScreen.equals(mOriginalScreen))
		{
			showProgress();
			final RetrofitOrganizationService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(
					this, RetrofitOrganizationService.class);
			final String userId = AuthenticationManager.getInstance().getAuthenticatedCustomerId(this);
			Call<ResponseBody> call = service.updateScreenPrompt(userId, mScreenId, mScreen);
			call.enqueue(new Callback<ResponseBody>()
			{
				//region Methods - Retrofit Interface

				@Override
				public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response)
				{
					if (response.isSuccessful())
					{
						mResponded = true;
						// Resets the baseline to what was just sent, so a repeat tap with no
						// further change skips the post.
						mOriginalScreen = (ScreenPromptDescriptor) mScreen.clone();
						hideProgress();
						navigateAway(getBaseContext());
					}
					else
					{
						ElrenoLogger.showDebugMessage(ScreenPromptActivity.this, response);
						// Calls this anonymous callback's own onFailure, not the activity's, so a
						// rejected post shows a generic error and keeps the user on the screen.
						this.onFailure(call, null);
					} //if
				} //method onResponse

				@Override
				public void onFailure(final Call<ResponseBody> call, final Throwable t)
				{
					hideProgress();
					ElrenoLogger.showGenericError(ScreenPromptActivity.this, t);
				} //method onFailure
				//endregion
			}); //enqueue method call
		}
		else
		{
			navigateAway(this);
		} //if - else
	} //method sendScreenResponse


	private void navigateAway(Context ctx)
	{
		NavigableDescriptor candidate;

		// Use the skip target while nothing is selected, and the next target once something is selected
		if ((mScreen != null) && (mScreen.skipTarget != null) && (mShouldSkip))
		{
			candidate = mScreen.skipTarget;
		}
		else
		{
			candidate = null;
		} //if - else

		// Runs after the skip check, so when not skipping the next target replaces the null; if
		// the target for the current mode is missing, candidate stays null and nothing starts.
		if ((mScreen != null) && (mScreen.nextTarget != null) && (!mShouldSkip))
		{
			candidate = mScreen.nextTarget;
		} //if

		if (candidate != null)
		{
			final Intent intent = ElrenoNavigator.generateAuthenticatedIntent(this, candidate);
			ElrenoNavigator.handleGA(ctx, candidate);

			// The last screen in the series starts a fresh task.
			if (mScreen.last)
			{
				// Clearing the task also removes the prompt screens from the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			} //if

			startActivity(intent);
		} //if
	} //method navigateAway

	@Override
	public void onPromptCompleted(final boolean selected)
	{
		// Acts only when the reported state disagrees with the current mode. A selection while
		// Skip shows switches to Next, and clearing the last selection while Next shows switches
		// back; repeated reports cause no menu rebuild.
		if (selected == mShouldSkip)
		{
			mShouldSkip = !selected;
			supportInvalidateOptionsMenu();
		} //if
	} //method onPromptCompleted

	@Override
	public void onRefresh()
	{
		// Called by the error view's pull-to-refresh; its spinner is stopped in onResponse or
		// onFailure.
		loadPrompt();
	} //method onRefresh
} //class ScreenPromptActivity
/* EOF */
