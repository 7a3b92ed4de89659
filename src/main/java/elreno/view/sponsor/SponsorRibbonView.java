/*
 * Custom FrameLayout that inflates a ribbon holding a sponsor logo and message and fills them from
 * a SponsorDescriptor. It sends a Firebase analytics view event when told it entered the viewport.
 * The constructor reads an optional left padding for the logo from XML attributes before
 * inflating. The descriptor passed to update is kept for the later enteredViewport callback to
 * report, so update needs to run before that callback.
 */
package elreno.view.sponsor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.SponsorDescriptor;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.view.AbstractAssetImageView;
import elreno.view.UpdatableView;
import elreno.view.listeners.ViewViewportStateChangedListener;

/**
 * Sponsor Ribbon (provides a logo as well as message describing the sponsorship)
 */
public class SponsorRibbonView extends FrameLayout implements UpdatableView<SponsorDescriptor>, ViewViewportStateChangedListener {
	private final AbstractAssetImageView sponsorLogo;
	private final TextView sponsorMessage;
	private SponsorDescriptor mData;

	public SponsorRibbonView(Context context) {
		this(context, null);
	}

	public SponsorRibbonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SponsorRibbonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Resources.Theme theme = context.getTheme();
		TypedArray sponsorRibbonAttrs = theme.obtainStyledAttributes(attrs, R.styleable.SponsorRibbon, 0, 0);
		// -1 marks the attribute as absent, since any real dimension is zero or more.
		int paddingLeft = sponsorRibbonAttrs.getDimensionPixelSize(R.styleable.SponsorRibbon_drawablePaddingLeft, -1);
		// The TypedArray is returned to the pool right after the one read it is needed for.
		sponsorRibbonAttrs.recycle();

		LayoutInflater li = LayoutInflater.from(context);
		// Inflated with this view as the parent, so the layout's children become children of the
		// ribbon.
		li.inflate(R.layout.view_sponsor_ribbon, this);
		sponsorLogo = findViewById(R.id.sponsorLogo);
		sponsorLogo.setRetainImage(true);
		sponsorMessage = findViewById(R.id.sponsorMessage);

		if (paddingLeft >= 0) {
			// Only the left padding is replaced; the logo's own top, right and bottom padding are
			// kept.
			sponsorLogo.setPadding(paddingLeft, sponsorLogo.getPaddingTop(), sponsorLogo.getPaddingRight(), sponsorLogo.getPaddingBottom());
		}
	}

	@Override
	public void update(SponsorDescriptor data) {
		mData = data;
		sponsorLogo.loadExternalAsset(data.imageUrl);
		sponsorMessage.setText(data.message);
	}

	private void reportAnalyticsView(SponsorDescriptor data) {
		FirebaseAnalyticsManager.getInstance(this.getContext()).sendDescriptorFirebaseEvent(getContext(), R.string.firebase_view_sponsor_ribbon,
			data.parentViewType, data.sponsorAssetMetadata);
	}

	@Override
	public void enteredViewport() {
		// Reports whichever descriptor update stored last, so an update after entry changes what
		// the next entry reports.
		reportAnalyticsView(mData);
	}

	@Override
	public void exitingViewport() {
	}
}
