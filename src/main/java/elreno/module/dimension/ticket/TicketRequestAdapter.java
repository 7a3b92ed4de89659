/*
 * Lists events for selection, showing each as a row with its localized primary name and a medium
 * date-time string. Both the closed view and the dropdown entries are built by one private method,
 * so they look the same. Rows handed back for reuse are refilled rather than inflated again.
 */
package elreno.module.dimension.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;

public class TicketRequestAdapter extends ArrayAdapter<Event> {

    /**
     * The resource ID is passed to ArrayAdapter, but rows come from ListRow because both view
     * methods are overridden.
     */
    public TicketRequestAdapter(Context context, int resource, List<Event> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent, true);
    }

    private View getView (int position, View convertView, ViewGroup parent, boolean dropdown) {
        // reuse the recycled row when one is available
        ListRow eventView = convertView == null ? new ListRow(getContext()) : (ListRow) convertView;

        Event event = getItem(position);

        eventView.setEventName(event);
        eventView.setEventTime(NewEventUtil.getEventMediumDateTimeString(getContext(), event));

        return eventView;
    }

    private class ListRow extends LinearLayout {
        TextView eventName;
        TextView eventTime;

        public ListRow(Context context) {
            super(context);
            // Inflating with this row as root attaches the layout's views to the row, so the
            // lookups below find them.
            LayoutInflater.from(context).inflate(R.layout.ticket_request_event, this);
            eventName = (TextView) findViewById(R.id.eventName);
            eventTime = (TextView) findViewById(R.id.eventTime);
        }

        void setEventName(Event event) {
            eventName.setText(LocalizedStringUtil.getString(getContext(), event.primaryName));
        }

        void setEventTime(String time) {
            eventTime.setText(time);
        }
    }
}
