/*
 * Shows a multi-choice dialog of push subscriptions and reports the chosen set through
 * OnPushSettingsUpdatedListener when Save is pressed. newInstance copies and sorts the available
 * list and builds display names. It then marks which entries appear in the current list, and that
 * order matters because the checked array is sized from the available list. onCreateDialog can
 * prepend an "all" row, and the item click listener keeps mCurrentSubscriptions, the checked array
 * and the ListView's checked positions in step. The ListView and positive button are captured only
 * once the dialog is shown, so the click logic relies on a visible dialog.
 */
package elreno.module.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import elreno.ElrenoConfig;
import elreno.util.LocalizedStringUtil;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class PushSettingsDialog extends BaseElrenoDialogFragment {

	/**
	 * Orders subscriptions by ascending ordinality, so rows appear in that order; index i in
	 * mSubscriptions, mSubscriptionNames and mSubscriptionsChecked refers to the same
	 * subscription.
	 */
	private Comparator<Subscription>		mSortSubscriptions			= (lhs, rhs) -> lhs.ordinality - rhs.ordinality;

	private List<Subscription>				mSubscriptions;
	/**
	 * Holds the selection reported on Save. It starts as a copy of the list passed in and is
	 * rebuilt from the list's checked positions on every click, so pressing Save without any click
	 * returns the initial selection.
	 */
	private List<Subscription>				mCurrentSubscriptions;
	private CharSequence[]					mSubscriptionNames;
	private boolean[]						mSubscriptionsChecked;
	private OnPushSettingsUpdatedListener	mListener;
	private String							mTitle;
	/**
	 * True only when there is at least one subscription and the build is multisport; every list
	 * position is then shifted by one past the "all" row.
	 */
	private boolean							mShowAllOption;
	/**
	 * Set in the show listener and null until the dialog has been shown.
	 */
	private ListView						mList;
	private Button							mButtonPositive;
	private static final String				ALL_TAG						= "All Tag";

	public static PushSettingsDialog newInstance(final Context context, final List<Subscription> availableSubscriptions,
			final List<Subscription> currentSubscriptions) {
		// Uses the localized default dialog title.
		return newInstance(context, availableSubscriptions, currentSubscriptions, LocalizedStringUtil.getStringResource(context, R.string.push_dialog_title));
	}

	public static PushSettingsDialog newInstance(final Context context, final List<Subscription> availableSubscriptions,
			final List<Subscription> currentSubscriptions, final String title) {
		final PushSettingsDialog fragment = new PushSettingsDialog();
		// Must run before setCurrentSubscriptions, which sizes its checked array from
		// mSubscriptions.
		fragment.setAvailableSubscriptions(context, availableSubscriptions);
		fragment.setCurrentSubscriptions(currentSubscriptions);
		fragment.setTitle(title);

		return fragment;
	}

	private void setTitle(final String title) {
		mTitle = title;

	}

	public void setOnPushSettingsUpdatedListener(final OnPushSettingsUpdatedListener listener) {
		mListener = listener;
	}

	private void setCurrentSubscriptions(final List<Subscription> currentSubscriptions) {
		mCurrentSubscriptions = new ArrayList<>();

		if (currentSubscriptions != null) {
			mCurrentSubscriptions.addAll(currentSubscriptions);
		}

		boolean[] checked = null;

		if (mSubscriptions != null) {
			checked = new boolean[mSubscriptions.size()];
		}

		// Set any checked subscriptions to true
		if ((mSubscriptions != null) && !mSubscriptions.isEmpty() && (mCurrentSubscriptions != null) && !mCurrentSubscriptions.isEmpty()) {
			// Matches by equals(), so a current subscription that is absent from the available
			// list marks nothing; e.g. available [A, B, C] and current [B] give checked [false,
			// true, false].
			for (int i = 0; i < mSubscriptions.size(); i++) {
				final Subscription available = mSubscriptions.get(i);
				boolean isChecked = false;

				for (final Subscription subscription : mCurrentSubscriptions) {
					if (available.equals(subscription)) {
						isChecked = true;
						break;
					}
				}

				checked[i] = isChecked;
			}
		}

		mSubscriptionsChecked = checked;
	}

	private void setAvailableSubscriptions(final Context context, final List<Subscription> subscriptions) {
		mSubscriptions = new ArrayList<>();

		if (subscriptions != null) {
			mSubscriptions.addAll(subscriptions);
		}

		Collections.sort(mSubscriptions, mSortSubscriptions);

		int length = mSubscriptions.size();

		if ((mSubscriptions.size() > 0) && (ElrenoConfig.hasMultisport())) {
			mShowAllOption = true;
		}

		// A subscription without a name term leaves a null entry at its index, which keeps the
		// names aligned with mSubscriptions.
		final CharSequence[] names = new CharSequence[length];

		for (int i = 0; i < mSubscriptions.size(); i++) {
			final ReferenceTerm term = mSubscriptions.get(i).name;

			if (term != null) {
				names[i] = LocalizedStringUtil.getString(context, term.displays) ;
			}
		}

		mSubscriptionNames = names;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Prepends the "all" row to both the names and the checked states. The "all" row is
		// checked when any subscription is; e.g. [false, true, false] becomes [true, false, true,
		// false]. [false, false] becomes [false, false, false], because the states are copied only
		// in the checked case.
		if (mShowAllOption) {
			final CharSequence[] names = new CharSequence[mSubscriptionNames.length + 1];
			names[0] = LocalizedStringUtil.getStringResource(getContext(), R.string.push_all_option);
			System.arraycopy(mSubscriptionNames, 0, names, 1, mSubscriptionNames.length);

			mSubscriptionNames = names;

			final boolean[] checked = new boolean[mSubscriptionsChecked.length + 1];

			boolean allChecked = false;

			for (final boolean item : mSubscriptionsChecked) {
				allChecked |= item;
				if (allChecked) {
					break;
				}
			}

			checked[0] = allChecked;

			if (allChecked) {
				System.arraycopy(mSubscriptionsChecked, 0, checked, 1, mSubscriptionsChecked.length);
			}

			mSubscriptionsChecked = checked;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
		// Save hands over mCurrentSubscriptions as last rebuilt by the click listener, and does
		// nothing when no listener is set.
		builder.setPositiveButton("Save", (dialog, which) -> {
            if (mListener != null) {
                mListener.onPushSettingsUpdated(mCurrentSubscriptions);
            }
        });

		builder.setTitle(mTitle);
		builder.setMultiChoiceItems(mSubscriptionNames, mSubscriptionsChecked, (dialog, which, isChecked) -> {
            // Checking the "all" row checks each subscription row only if it is a default
            // subscription, while unchecking it clears every row. getChildAt returns null for rows
            // that are not laid out, and setViewChecked tolerates that while still updating the
            // array and the list state.
            if (mShowAllOption && (which == 0)) {
                // The all option toggles every default subscription along with it.
                final Iterator<Subscription> iter = mSubscriptions.iterator();
                View child;
                Subscription subscription;
                int position = 1;

                while (iter.hasNext()) {
                    subscription = iter.next();
                    child = mList.getChildAt(position - mList.getFirstVisiblePosition());
                    setViewChecked(child, position, isChecked && subscription.defaultInd);
                    position++;
                }
            }

            final SparseBooleanArray checkedPositions = mList.getCheckedItemPositions();

            // Checking any row also checks the "all" row, so that row shows that something is
            // selected.
            if (isChecked && mShowAllOption && !checkedPositions.get(0, false)) {
                mList.setItemChecked(0, true);
            }

            mCurrentSubscriptions = new ArrayList<>();

            int key;

            // Example with the "all" row: checked keys {0, 2, 3} map to subscription indices 1 and
            // 2, and key 0 gives -1 and is skipped.
            for (int i = 0; i < checkedPositions.size(); i++) {
                key = checkedPositions.keyAt(i);

                if (checkedPositions.get(key)) {
                    // The position maps to a subscription index, offset past the "all" row when it
                    // is present, which excludes the "all" row itself.
                    final int subscriptionIndex = mShowAllOption ? key - 1 : key;

                    if (subscriptionIndex >= 0) {
                        mCurrentSubscriptions.add(mSubscriptions.get(subscriptionIndex));
                    }
                }
            }

            // When nothing remains selected, the "all" row is cleared too.
            if ((mCurrentSubscriptions.size() == 0) && mShowAllOption) {
                mList.setItemChecked(0, false);
            }

            // Without an "all" row, Save is disabled while nothing is selected; with one, this
            // listener leaves the button as it is.
            if (!mShowAllOption) {
                if ((mCurrentSubscriptions.size() == 0) && (mButtonPositive != null)) {
                    mButtonPositive.setEnabled(false);
                } else if (mButtonPositive != null) {
                    mButtonPositive.setEnabled(true);
                }
            }
        });

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(dialogInterface -> {
            final AlertDialog dialogSet = (AlertDialog) dialogInterface;

            // Tags each row view laid out at show time with its Subscription, or row 0 with
            // ALL_TAG when the "all" row exists; the index mapping assumes the first child is
            // position 0.
            mList = dialogSet.getListView();

            if (mList != null) {
                int index;
                int arrayIndex;
                View child;

                for (index = 0; index < mList.getChildCount(); index++) {
                    child = mList.getChildAt(index);

                    if (mShowAllOption && (index == 0)) {
                        child.setTag(ALL_TAG);
                    } else {
                        arrayIndex = index;

                        if (mShowAllOption) {
                            arrayIndex--;
                        }

                        child.setTag(mSubscriptions.get(arrayIndex));
                    }
                }
            }

            mButtonPositive = dialogSet.getButton(DialogInterface.BUTTON_POSITIVE);

            // With no rows there is nothing to save, so Save starts disabled.
            if ((mList == null) || (mList.getChildCount() == 0)) {
                mButtonPositive.setEnabled(false);
            }
        });

		return dialog;
	}

	/**
	 * Keeps the checked array, the list's checked state and the row view in step. The index is the
	 * row's adapter position in the list.
	 */
	protected void setViewChecked(final View child, final int index, final boolean checked) {
		// index counts the "all" row when it is present, matching the prepended checked array.
		mSubscriptionsChecked[index] = checked;

		// If the list has been initialized, update its state
		if (mList != null) {
			mList.setItemChecked(index, checked);
		}

		// If the view can be checked, update its check state
		if ((child != null) && (child instanceof Checkable)) {
			((Checkable) child).setChecked(checked);
		}
	}

	public interface OnPushSettingsUpdatedListener {
		void onPushSettingsUpdated(List<Subscription> subscriptions);
	}
}
