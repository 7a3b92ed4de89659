/*
 * Binds each Notification in the ElrenoRecyclerAdapter list to a notification_row view, showing
 * its message, an optional medium date-time and the new-notification marker. The holder looks up
 * the three views once per row, and onBindViewHolder fills them for each position as rows are
 * recycled. expired clears every item's alert flag in place and redraws the whole list.
 */
package elreno.module.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.alerts.Notification;

import java.util.List;

import elreno.util.DateFormatUtil;
import elreno.view.ElrenoRecyclerAdapter;

/**
 * The customer's notifications: message and date, with new ones ("alert") marked until expired()
 * is called.
 */
public class ElrenoNotificationRecyclerAdapter
    extends ElrenoRecyclerAdapter<Notification, ElrenoNotificationRecyclerAdapter.NotificationViewHolder> {

  public ElrenoNotificationRecyclerAdapter(List<Notification> items) {
    super(items);
  }

  @NonNull
  @Override
  public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
    return new NotificationViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
    Notification notification = getItem(position);

    holder.mMessage.setText(notification.message);
    // Both branches set the visibility, because a recycled row may still show the previous item's
    // date.
    if (notification.createdDateTime != null) {
      holder.mDate.setText(DateFormatUtil.getMediumDateTime(holder.itemView.getContext(), notification.createdDateTime));
      holder.mDate.setVisibility(View.VISIBLE);
    } else {
      holder.mDate.setVisibility(View.GONE);
    }
    // INVISIBLE rather than GONE keeps the marker's space in the layout when the alert is off.
    holder.mAlert.setVisibility(notification.alert ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * The new notifications have been seen: their marks are removed.
   */
  public void expired() {
    for (Notification notification : getData()) {
      notification.alert = false;
    }
    // The flags changed on the Notification objects themselves, so every visible row must be bound
    // again.
    notifyDataSetChanged();
  }

  static class NotificationViewHolder extends RecyclerView.ViewHolder {

    private final TextView mMessage;
    private final TextView mDate;
    private final View mAlert;

    NotificationViewHolder(View itemView) {
      super(itemView);
      mMessage = itemView.findViewById(R.id.notificationMessage);
      mDate = itemView.findViewById(R.id.notificationDate);
      mAlert = itemView.findViewById(R.id.notificationAlert);
    }
  }
}
