package elreno.module.alerts;

/**
 * Implemented by the screen that shows an unread-notifications badge; told when the new
 * notifications have been seen, so the badge can be cleared.
 */
public interface NotificationIndicator {

  void expired();
}
