/*
 * Builds labelled click actions, and turns an info-communication row's extra navigation into one
 * through getInfoMessageAction. Its click listener first checks the row's expiry date, then runs
 * the caller's callback and an analytics event, and then opens the navigation listener, which it
 * builds on the first click and reuses after that.
 */
package elreno.domain;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.melrera.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;
import com.melrera.elreno.fan360.config.viewDescriptor.InfoCommRowDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.util.Date;
import java.util.concurrent.Callable;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.util.CallableInvoker;
import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.googleCard.ExpirableCommunicationCardView;

public class Action {
	/**
	 * Stays 0 when a String-name constructor is used, and mName stays null when a resource-id
	 * constructor is used, so callers have to check which of the two was set.
	 */
	private int mNameResId = 0;
	private String mName;
	private String mInfo;
	private OnClickListener mListener;

	public Action(int nameResId, OnClickListener listener) {
		mNameResId = nameResId;
		mListener = listener;
	}

	public Action(int nameResId, String info, OnClickListener listener) {
		mNameResId = nameResId;
		mInfo = info;
		mListener = listener;
	}

	public Action(String name, OnClickListener listener) {
		mName = name;
		mListener = listener;
	}

	public Action(String name, String info, OnClickListener listener) {
		mName = name;
		mInfo = info;
		mListener = listener;
	}

	public String getName() {
		return mName;
	}

	public int getNameResId() {
		return mNameResId;
	}

	public String getInfo() {
		return mInfo;
	}

	public OnClickListener getClickAction() {
		return mListener;
	}

	/**
	 * Returns null unless the message, its extraAction and a valid navigation for that action are
	 * all present. The info text is the LINK_PREVIEW metadata value, or an empty string when there
	 * is none.
	 */
	public static Action getInfoMessageAction(final Context context, final ExpirableCommunicationCardView.CommunicationCardExpiredCallback expiredCallback, final InfoCommRowDescriptor message, final Callable<Boolean> callback) {
		Action action = null;

		if (message != null && message.extraAction != null && ViewDescriptorUtils.isValidNavigation(message.extraAction)) {
			DescriptorMetadata metadata = message.extraAction.getMetadataforType(DescriptorMetadataType.LINK_PREVIEW);
			String metaString = (metadata != null) ? metadata.value : "";
			action = new Action(LocalizedStringUtil.getString(context, message.extraAction.name), metaString, new View.OnClickListener() {

				private OnClickListener viewDescriptorClick;

				@Override
				public void onClick(final View v) {
					// An expired card only notifies expiredCallback and returns, so no callback,
					// analytics or navigation runs. With no expiredCallback or no expiry date, the
					// card never counts as expired.
					if (expiredCallback != null && message.expirationDate != null && message.expirationDate.before(new Date())) {
						expiredCallback.cardHasExpired(message);
						return;
					}

					if (callback != null) CallableInvoker.invoke(callback);
					FirebaseAnalyticsManager.getInstance(context).sendGAEvent(context, R.string.ga_follow_link, ElrenoGACategory.COMMUNICATION, 0);
					// The listener is created lazily and held in the anonymous class, so later
					// clicks reuse the same navigation listener.
					if (viewDescriptorClick == null) {
						viewDescriptorClick = ViewDescriptorUtils.generateNavigation(context, message.extraAction);
					}
					viewDescriptorClick.onClick(v);
				}
			});
		}

		return action;
	}

}
