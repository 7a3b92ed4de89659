/*
 * Shows a loyalty card in one of three layouts chosen by the descriptor's state: connected, email
 * verification or connecting. init stores the descriptor and calls one state method. That method
 * shows its child card, hides the other two, tints the parent CardView with that state's
 * background color and passes the child its descriptor. Only the connected state builds a Google
 * Pay loyalty object, kept in mWalletObject, and shows the add-to-wallet button, whose click sends
 * that object to the wallet client. Detaching the view restores the window's default brightness.
 */
package elreno.view.described.loyalty;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolvableVoidResult;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CreateWalletObjectsRequest;
import com.google.android.gms.wallet.LoyaltyWalletObject;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.wobs.LabelValue;
import com.google.android.gms.wallet.wobs.LabelValueRow;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.ConnectingLoyaltyDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.SkiDataLoyaltyDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.UnverifiedLoyaltyDescriptor;
import com.melrera.elreno.fan360.enums.LoyaltyCardState;

import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoLogger;
import elreno.service.ElrenoError;
import elreno.util.ColorUtil;
import elreno.util.ResourceUtil;
import elreno.view.described.DescribedView;
import elreno.view.described.loyalty.internal.ConnectingLoyaltyCard;
import elreno.view.described.loyalty.internal.LoyaltyCardFields;
import elreno.view.described.loyalty.internal.SkiDataConnectedLoyaltyCardView;
import elreno.view.described.loyalty.internal.VerifyEmailLoyaltyCard;

public class SkiDataLoyaltyView extends DescribedView<SkiDataLoyaltyDescriptor> {

	private CardView loyaltyParentLayout;
	/**
	 * Last descriptor passed to init. The state methods read their colors and sub-descriptors from
	 * it, so init must assign it before calling them.
	 */
	private SkiDataLoyaltyDescriptor mDescriptor;
	private final View addToWalletButton;
	private final SkiDataConnectedLoyaltyCardView loyaltyCardConnected;
	private final VerifyEmailLoyaltyCard loyaltyCardVerify;
	private final ConnectingLoyaltyCard loyaltyCardConnecting;
	/**
	 * Set only by initConnectedState when building succeeds, and read by the click handler. The
	 * button that triggers that click is hidden in the other states and when building fails.
	 */
	private LoyaltyWalletObject mWalletObject;

	public SkiDataLoyaltyView(Context context) {
		this(context, null);
	}

	public SkiDataLoyaltyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkiDataLoyaltyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.loyalty_card_large, this);
		loyaltyParentLayout = findViewById(R.id.loyaltyCardLayout);
		loyaltyCardConnected = findViewById(R.id.skidataConnectedCard);
		loyaltyCardVerify = findViewById(R.id.skidataVerifyCard);
		loyaltyCardConnecting = findViewById(R.id.skidataConnectingCard);

		addToWalletButton = findViewById(R.id.addToWalletButton);
		addToWalletButton.setOnClickListener(this::addToCardClick);
	}

	// Resets screen brightness
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The brightness is reset only when the view's context is an Activity. A brightness of -1 means the user's
		// preferred brightness, which undoes the full brightness a barcode tap may have set on the
		// window.
		if (!( getContext() instanceof Activity )) return;
		WindowManager.LayoutParams layoutParams = ( (Activity) getContext() ).getWindow().getAttributes();
		layoutParams.screenBrightness = -1;
		( (Activity) getContext() ).getWindow().setAttributes(layoutParams);
	}

	@Override
	public void init(SkiDataLoyaltyDescriptor descriptor) {
		// Re-initializing with an equal descriptor returns early, so repeated binds of the same
		// data don't rebuild the wallet object or reload the child cards.
		if (mDescriptor != null && mDescriptor.equals(descriptor)) return;
		mDescriptor = descriptor;
		LoyaltyCardState state = descriptor.state;
		// A null state leaves every child view as it was, although the descriptor is still stored.
		// States other than the three cases below do the same, because the switch has no default.
		if (state == null) return;
		switch (state) {
			case CONNECTED:
				initConnectedState(descriptor);
				break;
			case VERIFY_EMAIL:
				initVerifyState();
				break;
			case CONNECTING:
				initConnectingState();
				break;
		}
	}

	/**
	 * Builds the Google Pay loyalty object. All four branded strings and the wallet barcode must
	 * be present; otherwise ElrenoError is thrown and the caller hides the add-to-wallet button.
	 */
	private LoyaltyWalletObject buildWalletObject(SkiDataLoyaltyDescriptor descriptor) throws ElrenoError {
		String issuerName, programName, issuerId, classId;
		issuerName = ResourceUtil.getBrandedStringByName(getContext(), "google_pay_issuer_name");
		programName = ResourceUtil.getBrandedStringByName(getContext(), "google_pay_program_name");
		issuerId = ResourceUtil.getBrandedStringByName(getContext(), "google_pay_issuer_id");
		classId = ResourceUtil.getBrandedStringByName(getContext(), "google_pay_class_id");
		if (issuerName == null || programName == null || issuerId == null || classId == null || descriptor.walletBarcode == null) {
			throw new ElrenoError("Google Pay resources not configured");
		}

		// Reads the member name, pass id and username fields from the descriptor's label/value
		// list.
		LoyaltyCardFields resolvedFields = new LoyaltyCardFields(descriptor.fields, getContext());

		LoyaltyWalletObject.Builder builder = LoyaltyWalletObject.newBuilder();
		// Both ids are prefixed with the issuer id. For example, issuer id "100" and class id
		// "rewards" give class id "100.rewards", and pass id "A7" gives object id "100.A7".
		builder.setClassId(String.format("%s.%s", issuerId, classId));
		builder.setId(String.format("%s.%s", issuerId, resolvedFields.passId));
		builder.setAccountName(resolvedFields.memberName);
		// Active state
		builder.setState(1);
		builder.setIssuerName(issuerName);
		builder.setProgramName(programName);
		builder.setBarcodeValue(descriptor.walletBarcode.value);
		builder.setBarcodeType(descriptor.walletBarcode.type.getTypeForWallet());
		// The username row is added only when both the value and its label are present.
		if (resolvedFields.username != null && resolvedFields.usernameLabel != null) {
			LabelValueRow.Builder userLabel = LabelValueRow.newBuilder();
			userLabel.addColumn(new LabelValue(resolvedFields.usernameLabel, resolvedFields.username));
			builder.addInfoModuleDataLabeValueRow(userLabel.build());
		}
		return builder.build();
	}

	private void addToCardClick(View view) {
		try {
			Activity act = (Activity) view.getContext();
			CreateWalletObjectsRequest request = (CreateWalletObjectsRequest.newBuilder().setLoyaltyWalletObject(mWalletObject)).build();
			Wallet.WalletOptions options = (new Wallet.WalletOptions.Builder()).setTheme(WalletConstants.THEME_LIGHT).setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
			Task<AutoResolvableVoidResult> task = Wallet.getWalletObjectsClient(act, options).createWalletObjects(request);
			// The outcome, including any step the user must resolve, comes back to the activity's
			// onActivityResult under request code SAVE_LOYALTY.
			AutoResolveHelper.resolveTask(task, act, ElrenoActivity.SAVE_LOYALTY);
		} catch (ClassCastException e) {
			// If the context can't be cast to an activity then we can't perform the add to wallet functionality
			ElrenoLogger.showDebugMessage(this.getContext(), e);
		}
	}


	private void initVerifyState() {
		// Hide other loyalty views.
		loyaltyCardConnected.setVisibility(INVISIBLE);
		loyaltyCardVerify.setVisibility(VISIBLE);
		loyaltyCardConnecting.setVisibility(INVISIBLE);
		addToWalletButton.setVisibility(GONE);

		// Prepare and set background color.
		UnverifiedLoyaltyDescriptor unverifiedCardDescriptor = mDescriptor.unverifiedCard;
		// The verify card's own background color tints the shared parent card and replaces the
		// previous state's color.
		int backgroundColor = ColorUtil.getColorFromHexString(unverifiedCardDescriptor.hexBackgroundColor);
		loyaltyParentLayout.setCardBackgroundColor(backgroundColor);
		loyaltyCardVerify.init(unverifiedCardDescriptor);
	}

	private void initConnectedState(SkiDataLoyaltyDescriptor descriptor) {
		try {
			// A failed build sets addToWalletEnabled to false on the descriptor object itself, so
			// the visibility line below hides the button. The error is only logged and the card
			// still renders.
			mWalletObject = buildWalletObject(descriptor);
		} catch (ElrenoError e) {
			descriptor.addToWalletEnabled = false;
			ElrenoLogger.showDebugMessage(this.getContext(), e);
		}
		// Hide other loyalty views.
		loyaltyCardConnected.setVisibility(VISIBLE);
		loyaltyCardVerify.setVisibility(INVISIBLE);
		loyaltyCardConnecting.setVisibility(INVISIBLE);
		addToWalletButton.setVisibility(descriptor.addToWalletEnabled ? VISIBLE : GONE);

		// Prepare and set background color.
		int backgroundColor = ColorUtil.getColorFromHexString(mDescriptor.hexBackgroundColor);
		loyaltyParentLayout.setCardBackgroundColor(backgroundColor);
		loyaltyCardConnected.init(mDescriptor);
	}

	private void initConnectingState() {
		// Hide other loyalty views.
		loyaltyCardConnected.setVisibility(INVISIBLE);
		loyaltyCardVerify.setVisibility(INVISIBLE);
		loyaltyCardConnecting.setVisibility(VISIBLE);
		addToWalletButton.setVisibility(GONE);

		// Prepare and set background color.
		ConnectingLoyaltyDescriptor connectingCardDescriptor = mDescriptor.connectingCard;
		int backgroundColor = ColorUtil.getColorFromHexString(connectingCardDescriptor.hexBackgroundColor);
		loyaltyParentLayout.setCardBackgroundColor(backgroundColor);
		loyaltyCardConnecting.init(connectingCardDescriptor);
	}
}
