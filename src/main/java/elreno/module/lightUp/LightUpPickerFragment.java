/*
 * Lets the user pick a seat from the config's colour keys with an auto-completing text field and
 * hands the choice to the host through OnSeatSelectedListener, which the attaching context must
 * implement. Suggestions are the keys in sorted order, filtered from the first typed character;
 * tapping a suggestion or pressing Done selects a seat. onResume focuses the field and opens the
 * dropdown and keyboard, deferring those steps until the view is attached when needed.
 */
package elreno.module.lightUp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;

import java.util.List;
import java.util.stream.Collectors;

import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.BaseModuleFragment;
import elreno.module.main.ElrenoLogger;

/**
 * Shows auto-completing input field that allows for searching seats.
 * When auto-completing or pressing enter, color will show and start flashing.
 */
public class LightUpPickerFragment extends BaseModuleFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach from the hosting context.
     */
    private OnSeatSelectedListener mListener;
    private LightUpConfig mConfig;
    private AutoCompleteTextView mSeatSelector;

    public static LightUpPickerFragment newInstance(@NonNull LightUpConfig config) {
        LightUpPickerFragment fragment = new LightUpPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(LightUpActivity.CONFIG_KEY, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null && arguments.containsKey(LightUpActivity.CONFIG_KEY)) {
            mConfig = arguments.getParcelable(LightUpActivity.CONFIG_KEY);
            // The analytics screen name is only set when the config provides a non-empty one.
            if (mConfig != null && !TextUtils.isEmpty(mConfig.getGaSelectionScreenName())) {
                FirebaseAnalyticsManager.getInstance(getContext()).setFirebaseCurrentScreen(getActivity(), mConfig.getGaSelectionScreenName());
            }
            if (mConfig == null) {
                ElrenoLogger.showGenericError(getContext(), "Cannot show light up picker as no valid config found");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_up_picker, container, false);
        TextView selectionText = view.findViewById(R.id.selectionText);
        mSeatSelector = view.findViewById(R.id.filter);

        // Relies on mConfig having been set from the arguments before the view is created.
        selectionText.setText(mConfig.getSelectionMessage());
        mSeatSelector.setHint(mConfig.getSelectionHint());

        Context context = mSeatSelector.getContext();

        // Keys are sorted as strings, so "B2", "A10", "A2" become "A10", "A2", "B2" in the
        // dropdown.
        List<String> displayValues = mConfig.getColors()
                .stream()
                .map(LightUpColor::getKey)
                .sorted()
                .collect(Collectors.toList());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_dropdown_item, displayValues);
        mSeatSelector.setAdapter(adapter);
        // Suggestions appear after a single typed character.
        mSeatSelector.setThreshold(1);

        mSeatSelector.setOnEditorActionListener((v, actionId, event) -> {
            // With suggestions left, Done takes the first filtered one; typing "A" with "A10" and
            // "A2" left picks "A10".
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // When the filter leaves no suggestions, the typed seat is passed on. It matches no
                // colour key, so the host shows the config's fallback colours.
                setSeatSelected(adapter.isEmpty() ? mSeatSelector.getText().toString() : adapter.getItem(0));
                // Returning true consumes Done so the default editor action does not also run.
                return true;
            }
            return false;
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps on dropdown rows go to onItemClick.
        mSeatSelector.setOnItemClickListener(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onResume() {
        super.onResume();
        // Posting waits until the view is laid out before it takes focus.
        mSeatSelector.post(() -> mSeatSelector.requestFocus());
        // Touch opens the dropdown and returns false so normal touch handling such as cursor
        // placement still runs.
        mSeatSelector.setOnTouchListener((v, event) -> {
            if (v instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) v).showDropDown();
            }
            return false;
        });
        mSeatSelector.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // When attached, the dropdown and keyboard open now; otherwise both wait for
                // attach, where the window is asked to keep the soft keyboard visible.
                if (v.isAttachedToWindow() && v instanceof AutoCompleteTextView) {
                    ((AutoCompleteTextView) v).showDropDown();
                    showKeyboard(v);
                } else if (!v.isAttachedToWindow()) {
                    v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            ((AutoCompleteTextView) view).showDropDown();
                            if (getActivity() != null) {
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            // Irrelevant
                        }
                    });
                }
            }
        });
        if (mSeatSelector.isAttachedToWindow()) {
            mSeatSelector.showDropDown();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails at attach with a message naming
            // the requirement.
            mListener = (OnSeatSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSeatSelectedListener to contain a "
                    + LightUpPickerFragment.class.getSimpleName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the filtered list, so the item is read from the adapter view
        // rather than the original keys.
        setSeatSelected(((String) parent.getItemAtPosition(position)));
    }

    private void setSeatSelected(String selectedSeat) {
        // With no listener the selection is dropped, and the keyboard is hidden only after a seat
        // was passed on.
        if (mListener != null) {
            mListener.onSeatSelected(selectedSeat);
            hideKeyboard(mSeatSelector);
        }
    }
}
