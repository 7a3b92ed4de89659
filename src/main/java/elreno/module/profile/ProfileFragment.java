/*
 * Fills the form from AccountManager's account and, on save, queues one Runnable per changed value
 * in the order name, mobile, postal code. runNextUpdate pops and runs the head of the queue; each
 * change's success starts the next one, and the first failure clears the rest. Name changes report
 * back through the profile listener, guarded by mAwaitingAccountUpdate, while phone and address
 * changes use callbacks passed to AccountManager. mSaving keeps a second save from starting while
 * a queue runs.
 */
package elreno.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.CustomerLoyaltyCard;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.Phone;

import java.util.ArrayList;
import java.util.List;

import elreno.manager.AccountManager;
import elreno.manager.ProfileUpdateType;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;
import elreno.module.profile.dialog.PostalCodeInfoDialog;
import elreno.module.profile.dialog.ProfileEmailAuthDialogFragment;
import elreno.module.profile.dialog.ProfileEmailChangeDialogFragment;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.googleCard.LoyaltyBarcodeFullActivity;

/**
 * Edit form of the signed-in account: names, mobile number and postal code are saved with the
 * save button, one change after the other. The email is changed through the password and email
 * dialogs, which only accounts with a user (username and password) can pass. The account's loyalty
 * cards are listed below the form; each opens its barcode full screen.
 */
public class ProfileFragment extends BaseModuleFragment implements OnProfileUpdatedListener,
        ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener {

    private EditText mFirstName;
    private EditText mLastName;
    private TextView mEmail;
    private View mChangeEmail;
    private EditText mMobile;
    private EditText mPostalCode;
    private ViewGroup mLoyaltyCards;

    /**
     * Changes still to send. Each one runs after the previous one succeeded.
     */
    private final List<Runnable> mPendingUpdates = new ArrayList<>();
    /**
     * Set while the name change waits for its result on the profile listener.
     */
    private boolean mAwaitingAccountUpdate;
    /**
     * True from the first queued change until the queue empties or a change fails; save() ignores
     * taps while it is set.
     */
    private boolean mSaving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_profile_fragment, container, false);
        mFirstName = view.findViewById(R.id.profileFirstName);
        mLastName = view.findViewById(R.id.profileLastName);
        mEmail = view.findViewById(R.id.profileEmail);
        mChangeEmail = view.findViewById(R.id.profileChangeEmail);
        mMobile = view.findViewById(R.id.profileMobile);
        mPostalCode = view.findViewById(R.id.profilePostalCode);
        mLoyaltyCards = view.findViewById(R.id.profileLoyaltyCards);

        mFirstName.setFilters(Filters.getNameFilters());
        mLastName.setFilters(Filters.getNameFilters());

        mChangeEmail.setOnClickListener(v -> {
            ProfileEmailAuthDialogFragment dialog = ProfileEmailAuthDialogFragment.newInstance();
            dialog.setOnProfileEmailChangedListener(this);
            dialog.show(getFragmentManager(), null);
        });
        view.findViewById(R.id.profilePostalCodeInfo).setOnClickListener(v ->
                PostalCodeInfoDialog.newInstance().show(getFragmentManager(), PostalCodeInfoDialog.TAG));
        view.findViewById(R.id.profileSaveButton).setOnClickListener(v -> save());

        // On a re-creation the fields' saved state, restored after this, keeps what was typed.
        bindAccount(AccountManager.getInstance().getAccount());
        // Added here and removed in onDestroyView, so the listener follows the view's lifetime
        // rather than the fragment's.
        AccountManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindLoyaltyCards(AccountManager.getInstance().getAccount());
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void bindAccount(Account account) {
        if (account == null) {
            return;
        }
        mFirstName.setText(account.givenName);
        mLastName.setText(account.surname);

        Email email = account.getPreferredEmail();
        // With no preferred email, phone or address the field is given null, which leaves it
        // empty.
        mEmail.setText(email != null ? email.email : null);
        // The password dialog signs in again with the first username of the user.
        boolean canChangeEmail = account.user != null && account.user.usernames != null
                && !account.user.usernames.isEmpty();
        mChangeEmail.setVisibility(canChangeEmail ? View.VISIBLE : View.GONE);

        Phone phone = account.getPreferredPhone();
        mMobile.setText(phone != null ? phone.number : null);
        Address address = account.getPreferredAddress();
        mPostalCode.setText(address != null ? address.postalCode : null);
    }

    /**
     * Made again on each resume: the full-screen barcode's delete drops the card from the account.
     * The section's title stays; without cards the section is hidden.
     */
    private void bindLoyaltyCards(Account account) {
        // Index 0 is the title, so removing childCount - 1 views from index 1 drops every card
        // row: a title plus two rows gives a count of 3 and removes 2. The container must hold the
        // title, or the count would be negative.
        mLoyaltyCards.removeViews(1, mLoyaltyCards.getChildCount() - 1);
        if (account == null || account.customerLoyaltyCards.isEmpty()) {
            mLoyaltyCards.setVisibility(View.GONE);
            return;
        }
        mLoyaltyCards.setVisibility(View.VISIBLE);
        for (CustomerLoyaltyCard card : account.customerLoyaltyCards) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.settings_row, mLoyaltyCards, false);
            row.setText(getString(R.string.loyalty_my_card, card.displays.cardNumber));
            // Each click listener captures its own card, which is passed whole to the barcode
            // screen.
            row.setOnClickListener(v -> startActivity(new Intent(getActivity(), LoyaltyBarcodeFullActivity.class)
                    .putExtra(LoyaltyBarcodeFullActivity.CUSTOMER_LOYALTY_CARD, card)));
            mLoyaltyCards.addView(row);
        }
    }

    private void save() {
        Account account = AccountManager.getInstance().getAccount();
        // No account, or a save already running: the tap is ignored.
        if (account == null || mSaving) {
            return;
        }

        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String mobile = mMobile.getText().toString().trim();
        String postalCode = mPostalCode.getText().toString().trim();

        // Checks run in the order first name, last name, mobile; the first failure marks and
        // focuses its field, and nothing is queued.
        if (!ProfileValidater.isValidFirstName(firstName)) {
            mFirstName.setError(getString(R.string.profile_form_first_name_required));
            mFirstName.requestFocus();
            return;
        }
        if (!ProfileValidater.isValidLastName(lastName)) {
            mLastName.setError(getString(R.string.profile_form_last_name_required));
            mLastName.requestFocus();
            return;
        }
        // An empty mobile passes without validation.
        if (!TextUtils.isEmpty(mobile) && !ProfileValidater.isValidMobileNumber(mobile)) {
            mMobile.setError(getString(R.string.profile_form_mobile_invalid));
            mMobile.requestFocus();
            return;
        }

        // Values are compared with the account as it is now and captured by the lambdas, so typing
        // during the save does not change what is sent.
        if (!firstName.equals(account.givenName) || !lastName.equals(account.surname)) {
            mPendingUpdates.add(() -> {
                // The clone is taken when the change runs, not when it was queued, and only its
                // names are changed.
                Account changed = AccountManager.getInstance().getAccount().clone();
                changed.givenName = firstName;
                changed.surname = lastName;
                // Set before the call so the listener can tell this fragment's name result from
                // other profile results it may receive.
                mAwaitingAccountUpdate = true;
                AccountManager.getInstance().updateAccount(getApplicationContext(), changed);
            });
        }

        Phone preferredPhone = account.getPreferredPhone();
        // An empty mobile is never queued, so the form cannot clear the number. For example, a
        // stored "5551234" and a typed "5551234" queue nothing.
        if (!TextUtils.isEmpty(mobile) && (preferredPhone == null || !mobile.equals(preferredPhone.number))) {
            mPendingUpdates.add(() -> {
                // A new object: AccountManager compares it with the stored preferred phone.
                Phone phone = new Phone();
                // Reusing the preferred phone's id makes the change replace that entry; with no
                // preferred phone the id is null.
                phone.id = preferredPhone != null ? preferredPhone.id : null;
                phone.number = mobile;
                phone.preferred = true;
                AccountManager.getInstance().updatePhone(getApplicationContext(), phone,
                        this::onUpdateSucceeded, this::onUpdateFailed);
            });
        }

        Address preferredAddress = account.getPreferredAddress();
        // The postal code follows the same rules as the mobile: empty means no change, and the
        // preferred address's id is reused.
        if (!TextUtils.isEmpty(postalCode)
                && (preferredAddress == null || !postalCode.equals(preferredAddress.postalCode))) {
            mPendingUpdates.add(() -> {
                Address address = new Address();
                address.id = preferredAddress != null ? preferredAddress.id : null;
                address.postalCode = postalCode;
                address.preferred = true;
                AccountManager.getInstance().updateAddress(getApplicationContext(), address,
                        this::onUpdateSucceeded, this::onUpdateFailed);
            });
        }

        hideKeyboard();
        // When nothing changed, the tap only hides the keyboard, with no progress or success
        // message.
        if (mPendingUpdates.isEmpty()) {
            return;
        }
        mSaving = true;
        showProgress();
        runNextUpdate();
    }

    private void runNextUpdate() {
        // An empty queue here means every queued change succeeded, so the save ends with the
        // success message.
        if (mPendingUpdates.isEmpty()) {
            mSaving = false;
            hideProgress();
            ElrenoLogger.showSuccess(getActivity(), R.string.profile_form_saved);
            // The fields are refreshed with the stored values only when isValid() holds.
            if (isValid()) {
                bindAccount(AccountManager.getInstance().getAccount());
            }
            return;
        }
        // remove(0) runs the changes in the order they were queued.
        mPendingUpdates.remove(0).run();
    }

    /**
     * Passed to AccountManager for phone and address changes; it moves the queue on.
     */
    private Boolean onUpdateSucceeded() {
        runNextUpdate();
        return true;
    }

    /**
     * The remaining changes are dropped; the form keeps what was typed.
     */
    private Boolean onUpdateFailed() {
        onSaveFailed();
        ElrenoLogger.showOopsError(getActivity());
        return true;
    }

    private void onSaveFailed() {
        // Clearing the queue ensures no remaining change runs after a failure.
        mPendingUpdates.clear();
        mSaving = false;
        hideProgress();
    }

    @Override
    public void onProfileUpdateSucceeded(Account account) {
        // Results not started by this fragment's name change are ignored, so they neither advance
        // nor end a save.
        if (mAwaitingAccountUpdate) {
            mAwaitingAccountUpdate = false;
            runNextUpdate();
        }
    }

    @Override
    public void onProfileUpdateFailed(ProfileUpdateType type, Throwable throwable) {
        // A failed name change ends the save; the throwable may be null.
        if (mAwaitingAccountUpdate) {
            mAwaitingAccountUpdate = false;
            onSaveFailed();
            ElrenoLogger.showGenericError(getActivity(), throwable);
        }
    }

    @Override
    public void onProfileEmailChanged(String newEmail) {
        // Only the displayed text changes; the other fields keep what was typed.
        mEmail.setText(newEmail);
    }
}
