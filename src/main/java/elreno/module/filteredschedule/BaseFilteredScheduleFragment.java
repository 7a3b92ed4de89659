/*
 * Hosts a day-by-day event schedule with a date header, left and right arrows, and a row of
 * single-select filter chips above a child DailyScheduleFragment. When the fragment attaches, it
 * fetches the available filters once and keeps the returned descriptor. The chips are rebuilt from
 * that descriptor whenever a view is created. Selecting a chip or pressing an arrow pushes the
 * current date and filter into the child schedule fragment. Subclasses supply the date and how it
 * moves through getDate and updateDate.
 */
package elreno.module.filteredschedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.melrera.elreno.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elreno.OS;
import elreno.ElrenoConfig;
import elreno.module.BaseModuleFragment;
import elreno.service.retrofit.RetrofitEventService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;

public abstract class BaseFilteredScheduleFragment extends BaseModuleFragment {
    /**
     * Step values passed to updateDate; the subclass decides what one step moves the date by.
     */
    private static final int DIRECTION_LEFT = -1;
    private static final int DIRECTION_RIGHT = 1;

    private View mHeaderLayout;
    private View mChipGroupLayout;
    private TextView mCurrentPageDate;
    private ChipGroup mChipGroup;

    private DailyScheduleFragment mScheduleFragment;
    private FilteredScheduleViewDescriptor mFilteredScheduleDescriptor;
    private ScheduleFilterTypes mFilterType;
    private String mFilterBy;
    private int mSelectedChipId;
    /**
     * Formats the header as the full weekday, full month and day of month, with no year.
     */
    private final SimpleDateFormat mDateHeaderFormat = new SimpleDateFormat("EEEE, MMMM d");

    /**
     * Picks the concrete subclass by platform level: Oreo (API 26) and later get
     * FilteredScheduleFragmentV26, older devices get FilteredScheduleFragment.
     */
    public static BaseFilteredScheduleFragment newInstance() {
        if (OS.hasOreoLevel26()) {
            return new FilteredScheduleFragmentV26();
        }

        return new FilteredScheduleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filtered_schedule_fragment, parent, false);

        View leftArrow = view.findViewById(R.id.leftArrow);
        View rightArrow = view.findViewById(R.id.rightArrow);
        mHeaderLayout = view.findViewById(R.id.headerBackground);
        mChipGroupLayout = view.findViewById(R.id.chipGroupLayout);
        mCurrentPageDate = view.findViewById(R.id.pageDate);
        mChipGroup = view.findViewById(R.id.chipGroup);

        // The header is filled from getDate() as soon as the view exists, before any filter data
        // arrives.
        updateDateView();

        rightArrow.setOnClickListener((v) -> rightArrowClick());
        leftArrow.setOnClickListener((v) -> leftArrowClick());

        // A new view needs a new child schedule fragment in its container.
        mScheduleFragment = null;

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // On a first attach the descriptor is still null here while the request is in flight, so
        // the chips appear later from the network callback instead.
        super.onViewCreated(view, savedInstanceState);

        // The descriptor is kept across re-attach, so the chips are rebuilt from it in the new
        // view instead of being fetched again.
        if (mFilteredScheduleDescriptor != null) {
            mHeaderLayout.setVisibility(View.VISIBLE);
            updateAvailableFilters(mFilteredScheduleDescriptor);
            mChipGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The descriptor is kept across re-attach; the chips are rebuilt from it in onViewCreated.
        if (mFilteredScheduleDescriptor == null) {
            // Only the first attach sends the request; once a successful response is stored, later
            // attaches reuse it.
            requestAvailableFilters();
        }
    }

    /**
     * The order matters: the date moves first, then the header and child fragment read the new
     * value through getDate().
     */
    private void leftArrowClick() {
        updateDate(DIRECTION_LEFT);
        updateDateView();
        updateFragment();
    }

    private void rightArrowClick() {
        updateDate(DIRECTION_RIGHT);
        updateDateView();
        updateFragment();
    }

    private void requestAvailableFilters() {
        Context context = getContext();
        if (null != context) {
            // The application context is handed to the service provider, so the request does not
            // hold on to this fragment's context; a detached fragment passes null through
            // unchanged.
            context = context.getApplicationContext();
        }

        RetrofitEventService service =
                RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEventService.class);

        service.getAvailableFilters(ElrenoConfig.organizationMnemonic())
                .enqueue(new Callback<FilteredScheduleViewDescriptor>() {
                    @Override
                    public void onResponse(Call<FilteredScheduleViewDescriptor> call, Response<FilteredScheduleViewDescriptor> response) {
                        // Only a successful response with a body is stored and shown; any other
                        // response is sent through onFailure with a null throwable.
                        if (response.isSuccessful() && null != response.body()) {
                            mHeaderLayout.setVisibility(View.VISIBLE);
                            mFilteredScheduleDescriptor = response.body();
                            updateAvailableFilters(response.body());
                            mChipGroupLayout.setVisibility(View.VISIBLE);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<FilteredScheduleViewDescriptor> call, Throwable t) {
                        // With no stored descriptor the chip row is hidden, but the schedule still
                        // loads below.
                        if (mFilteredScheduleDescriptor == null) {
                            mChipGroupLayout.setVisibility(View.GONE);
                        }

                        // A null descriptor makes updateAvailableFilters load the schedule with no
                        // filter type or value; a descriptor kept from earlier rebuilds its chips
                        // instead.
                        updateAvailableFilters(mFilteredScheduleDescriptor);
                    }
                });
    }

    private void updateAvailableFilters(FilteredScheduleViewDescriptor screenData) {
        // Nothing is drawn unless the base class's isValid() check passes; callbacks can arrive
        // after the view is gone.
        if (isValid()) {
            if (screenData == null) {
                updateFragment();
                return;
            }

            // Clearing first keeps repeated rebuilds, for example after re-attach, from stacking
            // duplicate chips.
            mChipGroup.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (ScheduleFilterDescriptor element : screenData.availableFilters) {
                Chip chip = createChip(inflater, element);

                mChipGroup.addView(chip);
            }
            // The listener is set after the chips are added, so only the explicit check below
            // triggers the first selection.
            mChipGroup.setOnCheckedChangeListener(this::chipSelectionChange);

            // Checking the first chip fires chipSelectionChange, which stores that chip's filter
            // and loads the schedule; with zero filters the schedule loads unfiltered instead.
            if (mChipGroup.getChildCount() > 0) {
                ((Chip) mChipGroup.getChildAt(0)).setChecked(true);
            } else {
                updateFragment();
            }
        }
    }

    private void chipSelectionChange(ChipGroup group, int checkedId) {
        // ChipGroup reports -1 when the checked chip is tapped again and unchecked; re-checking
        // the stored id keeps exactly one filter selected.
        if (-1 == checkedId) {
            group.check(mSelectedChipId);
        } else if (checkedId != mSelectedChipId) {
            // Chip ids come from View.generateViewId(), so rebuilt chips never match an older
            // stored id and the first check always applies its filter.
            mSelectedChipId = checkedId;
            Chip chip = group.findViewById(checkedId);

            ScheduleFilterDescriptor descriptor = (ScheduleFilterDescriptor) chip.getTag();

            // A chip without a descriptor tag records its id but leaves the current filter and
            // schedule unchanged.
            if (null != descriptor) {
                mFilterType = descriptor.filterType;
                mFilterBy = descriptor.filterBy;

                updateFragment();
            }
        }
    }

    private Chip createChip(LayoutInflater inflater, ScheduleFilterDescriptor element) {
        Chip chip = (Chip) inflater.inflate(R.layout.single_select_chip, mChipGroup, false);
        // Each chip gets a fresh runtime id because ChipGroup tracks selection by view id.
        chip.setId(View.generateViewId());
        chip.setText(element.filterByDisplay);
        chip.setTag(element);

        return chip;
    }

    private void updateDateView() {
        mCurrentPageDate.setText(mDateHeaderFormat.format(getDate()));
    }

    private void updateFragment() {
        // mScheduleFragment is reset in onCreateView, so the first call for each view creates and
        // commits a new child; later calls only hand the new values to the existing child.
        if (mScheduleFragment == null) {
            mScheduleFragment = DailyScheduleFragment.newInstance(getDate(), mFilterType, mFilterBy);

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragmentContainer, mScheduleFragment);
            ft.commit();
        } else {
            mScheduleFragment.updateFilters(getDate(), mFilterType, mFilterBy);
        }
    }

    /**
     * Read each time the header or the child schedule is updated, so it must reflect any step
     * already applied by updateDate.
     */
    protected abstract Date getDate();

    /**
     * Called with DIRECTION_LEFT (-1) or DIRECTION_RIGHT (1) before the header and schedule are
     * refreshed.
     */
    protected abstract void updateDate(int direction);
}
