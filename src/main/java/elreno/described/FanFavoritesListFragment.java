/*
 * Shows a list of selectable screen responses, each row with a checkbox and an optional logo, and
 * reports to a listener whether at least one response is selected. The fragment keeps the
 * responses and listener given to newInstance and builds the RecyclerView in onCreateView. It
 * attaches the adapter only in onActivityCreated, so the view must already exist. The adapter
 * reports the starting selection as soon as it is built, then again after each checkbox change,
 * writing each new state straight into the same ScreenResponse objects. All rows share one static
 * cached logo width, used to indent the checkbox text.
 */
package elreno.described;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.screen.ScreenResponse;

import java.util.List;

import elreno.view.RecyclerDividerDecoration;
import elreno.view.aspectRatio.AspectRatioImageView;

public class FanFavoritesListFragment extends Fragment
{
	/**
	 * Held by reference and passed through to the adapter, which edits the selected flags of these
	 * same objects.
	 */
	private List<ScreenResponse> mResponses;
	private RecyclerView mList;
	private FanFavoritesListAdapter mAdapter;
	/**
	 * Handed to the adapter in init; the adapter, not the fragment, makes every onPromptCompleted
	 * call.
	 */
	private OnPromptCompletedListener mListener;

	//region Initialization
	/**
	 * Create a list fragment for the given {@link ScreenResponse} instances.
	 * Null or empty responses are acceptable, and will result in an empty list.
	 * The listener is told whether any response is selected.
	 */
	public static FanFavoritesListFragment newInstance(final List<ScreenResponse> content, final OnPromptCompletedListener listener)
	{
		final FanFavoritesListFragment instance = new FanFavoritesListFragment();
		instance.setPromptCompletedListener(listener);
		instance.setItems(content);
		return instance;
	} // method newInstance


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View content = inflater.inflate(R.layout.fanfavorites_list_fragment, container, false);
		mList = (RecyclerView) content.findViewById(R.id.fanFavoritesRecyclerView);
        //set recyclerview layout manager
		mList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		//add item separators
		final RecyclerView.ItemDecoration itemDecoration = new RecyclerDividerDecoration(ContextCompat.getColor(getContext(), R.color.johns_card_divider), 1);
        mList.addItemDecoration(itemDecoration);

		return content;
	} //method onCreateView

	@Override
	public void onDestroyView()
	{
		if (mAdapter != null)
		{
			// Detaches the listener so checkbox callbacks fired while the view is torn down no
			// longer reach it.
			mAdapter.setOnPromptCompletedListener(null);
		} //if

		super.onDestroyView();
	} //method onDestroyView

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so mList is already set when init attaches the adapter.
		init();
	} //method onActivityCreated

	private void setPromptCompletedListener(final OnPromptCompletedListener listener)
	{
		mListener = listener;
	} //method setPromptCompletedListener

	private void setItems(final List<ScreenResponse> items)
	{
		mResponses = items;
	} //method setItems


	//endregion

	//region Load

	/**
	 * Initialize the list with an adapter for the items that have been set.
	 */
	private void init()
	{
		// Building the adapter also makes the first onPromptCompleted call with the current
		// selection state.
		mAdapter = new FanFavoritesListAdapter(mResponses, getContext(), mListener);
		mList.setAdapter(mAdapter);
	} //method init
	//endregion

	//region  FanFavoritesListAdapter
	private static class FanFavoritesListAdapter extends RecyclerView.Adapter<FanFavoritesListAdapter.FanFavoritesListViewHolder>
	{
		private Context mContext;
		private List<ScreenResponse> mResponses;
		private OnPromptCompletedListener mListener;

		FanFavoritesListAdapter(final List<ScreenResponse> items, final Context context, final OnPromptCompletedListener listener)
		{
			mResponses = items;
			mContext = context;
			setOnPromptCompletedListener(listener);
			// Reports the starting state once: true if any response is already selected, false
			// otherwise, including for an empty list; a null list or null listener skips the call.
			if (mResponses != null && mListener != null)
			{
				boolean hasSelected = false;
				for (ScreenResponse response : mResponses)
				{
					if (response.selected)
					{
						hasSelected = true;
						break;
					} //if
				} //for

				mListener.onPromptCompleted(hasSelected);
			} //if
		} //constructor

		public void setOnPromptCompletedListener(final OnPromptCompletedListener listener)
		{
			mListener = listener;
		} //method setOnPromptCompletedListener

		@Override
		public int getItemCount()
		{
			// A null list shows as zero rows, so onBindViewHolder is never reached with a null
			// list.
			return mResponses == null ? 0 : mResponses.size();
		} //method getItemCount

		@Override
		public FanFavoritesListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
		{
			// Each row is a new FanFavoritesListRow built in code, full width and as tall as its
			// content; viewType is ignored because there is only one kind of row.
			final LinearLayout item = new FanFavoritesListRow(mContext);
			item.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			final FanFavoritesListViewHolder holder = new FanFavoritesListViewHolder(item);

			final CheckBox check = ((FanFavoritesListRow) holder.itemView).getCheckBox();

			if (check != null)
			{
				// Set once per holder and resolved through the holder's adapter position at call
				// time, so it stays correct as the holder is rebound to other rows. Binding calls
				// setChecked with the stored value, so any callback it triggers writes back that
				// same value.
				check.setOnCheckedChangeListener((checkBox, isChecked) -> {
					updateResponseObject(holder, isChecked);
				}); //setOnCheckedChangeListener
			} //if

			return holder;
		} //method onCreateViewHolder

		@Override
		public void onBindViewHolder(final FanFavoritesListViewHolder holder, final int position)
		{
			((FanFavoritesListRow) holder.itemView).update(mResponses.get(position));
		} //method onBindViewHolder



		/**
		 * Update an existing {@link ScreenResponse} object associated with the holder and the checked state.
		 * <p>
		 */
		public void updateResponseObject(final FanFavoritesListViewHolder holder, final boolean isChecked)
		{
			boolean hasSelected = false;
			// Responses are matched by key, not by position; a response with a null or empty key
			// is never updated and no callback is sent.
			final String key = mResponses.get(holder.getAdapterPosition()).key;
			if (!TextUtils.isEmpty(key))
			{
				// When checking, the loop stops at the first response with the key after setting
				// it, because one selection settles the result. When unchecking, it keeps going to
				// clear every response with that key and to find any other selected one. Example:
				// keys A, B, A with B selected and the first A unchecked gives both A entries
				// false, B sets hasSelected, and the listener gets true.
				for (int i = 0; i < mResponses.size(); i++)
				{
					final ScreenResponse currentResponse = mResponses.get(i);

					if (currentResponse != null)
					{
						if (key.equals(currentResponse.key))
						{
							currentResponse.selected = isChecked;
							if (currentResponse.selected)
							{
								hasSelected = true;
								break; // break early, one selected response is enough
							} //if
						}
						else if (currentResponse.selected)
						{
							hasSelected = true;
						} //if-else if
					} //if
				} //for

				if (mListener != null)
				{
					mListener.onPromptCompleted(hasSelected);
				} //if
			} //if
		} //method updateResponseObject

		protected class FanFavoritesListViewHolder extends RecyclerView.ViewHolder
		{
			FanFavoritesListViewHolder(final View itemView)
			{
				super(itemView);
			} //constructor
		} //class FanFavoritesListViewHolder
	} //class FanFavoritesListAdapter

	//endregion

	//region FanFavoritesListRow
	private static class FanFavoritesListRow extends LinearLayout
	{
		/**
		 * Static, so one measured value is shared by every row; zero means no width has been
		 * measured yet.
		 */
		private static int IMAGE_WIDTH;
		/**
		 * Read during field initialization, which runs after the LinearLayout constructor has set
		 * the context.
		 */
		private final int DEFAULT_PADDING = getContext().getResources().getDimensionPixelSize(R.dimen.normal_view_margin);
		private AspectRatioImageView mLogo;
		private CheckBox mCheck;


		public FanFavoritesListRow(final Context context)
		{
			super(context);

			LayoutInflater.from(context).inflate(R.layout.fanfavorites_list_item, this);

			mLogo = (AspectRatioImageView) this.findViewById(R.id.fanfavoritesListItemLogo);
			mLogo.setRetainImage(true);
			mCheck = (CheckBox) this.findViewById(R.id.fanfavoritesListItemCheck);
		} //constructor

		public CheckBox getCheckBox()
		{
			return mCheck;
		} //method getCheckBox

		public void update(final ScreenResponse screenResponse)
		{
			if (screenResponse != null)
			{
				if (mLogo != null)
				{
					if (screenResponse.asset != null)
					{
						// The first rows with a logo wait for layout to learn the logo's width,
						// then indent the checkbox by that width plus padding so its text clears
						// the logo. Example: a logo 120 px wide with 16 px padding gives
						// IMAGE_WIDTH 136 and checkbox padding of 136 left and 16 right. Rows
						// bound after that reuse the cached value.
						if (IMAGE_WIDTH == 0)
						{
							mLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
							{
								@Override
								public void onGlobalLayout()
								{
									// Layout can first report a width of 0; the listener stays
									// registered until a positive width is seen, then removes
									// itself.
									if (mCheck != null && mLogo.getWidth() > 0)
									{
										IMAGE_WIDTH = mLogo.getWidth() + DEFAULT_PADDING;
										mCheck.setPadding(IMAGE_WIDTH, 0, DEFAULT_PADDING, 0);
										mLogo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									} //if
								} //method onGlobalLayout
							});
						}
						else
						{
							mCheck.setPadding(IMAGE_WIDTH, 0, DEFAULT_PADDING, 0);
						} //if - else

						mLogo.loadAsset(screenResponse.asset);
						mLogo.setVisibility(View.VISIBLE);
					}
					else
					{
						// Without an asset the logo is cleared and hidden so a recycled row shows
						// no stale image, and the checkbox gets plain padding on both sides.
						mCheck.setPadding(DEFAULT_PADDING, 0, DEFAULT_PADDING, 0);
						mLogo.clearImageDrawable();
						mLogo.setVisibility(View.GONE);
					} //if - else
				} //if

				if (mCheck != null)
				{
					mCheck.setText(screenResponse.name);
					mCheck.setChecked(screenResponse.selected);
				} //if
			} //if
		} // method update
	} //class FanFavoritesListRow
	//endregion
}
/* EOF */
