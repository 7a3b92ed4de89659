package elreno.module.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.config.viewDescriptor.BaseScheduleEntryDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.EventDescriptor;
import com.melrera.elreno.fan360.config.viewDescriptor.VersusViewDescriptor;

import elreno.module.main.view.ElrenoViewHolder;
import elreno.util.LocalizedStringUtil;
import elreno.view.described.NewBaseEventCardView;

/**
 * Holder of one event row of the schedule. The view type is the row's EventWidgetTypeCode hash
 * (or -1); every type uses the same card, which shows the teams of a game when it has them.
 */
class NewEventScheduleRowViewHolder extends ElrenoViewHolder<BaseScheduleEntryDescriptor> {

    NewEventScheduleRowViewHolder(Context context, int viewType) {
        super(createCard(context), viewType);
    }

    private static View createCard(Context context) {
        ScheduleEventCardView card = new ScheduleEventCardView(context);
        // Created in code, so the row is given the list's full width here.
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return card;
    }

    /**
     * The base card binds time, live state and tickets; this one adds the name, the teams and
     * scores, the location and the favorite mark.
     */
    private static class ScheduleEventCardView extends NewBaseEventCardView {

        private final TextView mName;
        private final TextView mVersus;
        private final TextView mLocation;
        private final View mFavorite;

        ScheduleEventCardView(Context context) {
            super(context);
            mName = findViewById(R.id.eventName);
            mVersus = findViewById(R.id.eventVersus);
            mLocation = findViewById(R.id.eventLocation);
            mFavorite = findViewById(R.id.eventFavorite);
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.new_event_schedule_row;
        }

        @Override
        protected void initialize() {
            super.initialize();
            BaseScheduleEntryDescriptor descriptor = getData();

            mName.setText(LocalizedStringUtil.getString(getContext(), descriptor.name));
            mFavorite.setVisibility(descriptor.favorited ? VISIBLE : GONE);

            String versus = null;
            String location = null;
            if (descriptor instanceof EventDescriptor) {
                EventDescriptor event = (EventDescriptor) descriptor;
                if (event.versus != null && event.versus.upperTeam != null && event.versus.lowerTeam != null) {
                    versus = getResources().getString(R.string.event_schedule_versus,
                            teamText(event.versus.upperTeam), teamText(event.versus.lowerTeam));
                }
                location = event.location;
            }
            showText(mVersus, versus);
            showText(mLocation, location);
        }

        private static String teamText(VersusViewDescriptor.Team team) {
            String name = team.team == null ? "" : team.team;
            return TextUtils.isEmpty(team.score) ? name : name + " " + team.score;
        }

        private static void showText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }
}
