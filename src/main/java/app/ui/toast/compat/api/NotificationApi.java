/*
 * Static factory methods that each wrap a single platform constructor for notification builders,
 * custom-view and messaging styles, messaging messages, channels, channel groups and job work
 * items. There are also several methods with empty bodies. No state is held between calls.
 */
package app.ui.toast.compat.api;

/**
 * Consolidated helpers for notification and job scheduling APIs
 */
public final class NotificationApi {

  // Notification builders
  public static android.app.Notification.Builder createBuilder(
      android.content.Context context, String channelId) {
    // The constructor taking a channel id exists from API level 26, so callers must check the SDK
    // level on older platforms.
    return new android.app.Notification.Builder(context, channelId);
  }

  public static android.app.Notification.DecoratedCustomViewStyle
      createDecoratedCustomViewStyle() {
    return new android.app.Notification.DecoratedCustomViewStyle();
  }

  // Messaging style helpers
  public static android.app.Notification.MessagingStyle.Message createMessage(
      CharSequence text, long timestamp, android.app.Person sender) {
    // The Person-based Message constructor and Person itself exist from API level 28.
    return new android.app.Notification.MessagingStyle.Message(text, timestamp, sender);
  }

  public static android.app.Notification.MessagingStyle.Message createTextMessage(
      CharSequence text, long timestamp, CharSequence senderName) {
    // Names the sender with plain text instead of a Person, so it does not need the Person class.
    return new android.app.Notification.MessagingStyle.Message(text, timestamp, senderName);
  }

  public static android.app.Notification.MessagingStyle createMessagingStyle(
      android.app.Person user) {
    // The MessagingStyle constructor taking a Person requires API level 28.
    return new android.app.Notification.MessagingStyle(user);
  }

  public static android.app.Notification.MessagingStyle createNamedMessagingStyle(
      CharSequence displayName) {
    // Identifies the device user by display name only, with no Person object.
    return new android.app.Notification.MessagingStyle(displayName);
  }

  // Notification channels
  public static android.app.NotificationChannel createChannel(
      String id, CharSequence name, int importance) {
    // Notification channels exist from API level 26; the importance value is passed straight
    // through unchanged.
    return new android.app.NotificationChannel(id, name, importance);
  }

  public static android.app.NotificationChannelGroup createChannelGroup(
      String id, CharSequence name) {
    return new android.app.NotificationChannelGroup(id, name);
  }

  // Job management
  public static android.app.job.JobWorkItem createJobWorkItem(android.content.Intent work) {
    // Wraps an Intent as one unit of work for a JobScheduler job; this class requires API level
    // 26.
    return new android.app.job.JobWorkItem(work);
  }

  // Empty stubs
  public static void emptyHook() {
  }

  /**
   * Has an empty body, so a call returns at once with no effect.
   */
  public static void idleHook() {
  }

  public static void blankHook() {
  }

  public static void spareHook() {
  }

  public static void quietHook() {
  }
}
