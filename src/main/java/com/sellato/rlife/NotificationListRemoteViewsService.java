package com.sellato.rlife;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Backs the notification list in widget_notifications.xml with one row per notification.
 * Each row is built from `widget_notification_item.xml` and reads from the shared
 * widget snapshot stored in SharedPreferences.
 */
public class NotificationListRemoteViewsService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // The factory holds only the application context.
    return new NotificationListFactory(getApplicationContext());
  }

  private static class NotificationListFactory implements RemoteViewsFactory {
    private final Context context;
    /**
     * Starts empty so getCount returns 0 before the first onDataSetChanged.
     */
    private JSONArray notifications = new JSONArray();

    NotificationListFactory(Context context) {
      this.context = context;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDataSetChanged() {
      SharedPreferences prefs = context.getSharedPreferences(
        "rlife_widget_prefs",
        Context.MODE_PRIVATE
      );
      JSONObject snapshot = WidgetSnapshot.read(prefs);
      // Re-read on every data-set change, which NotificationWidgetProvider triggers after each
      // update.
      notifications = WidgetSnapshot.getArray(snapshot, "notifications");
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
      return notifications.length();
    }

    @Override
    public RemoteViews getViewAt(int position) {
      RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_notification_item);
      JSONObject n = notifications.optJSONObject(position);
      // A missing or non-object entry gives a blank row rather than breaking the list.
      if (n == null) {
        return row;
      }
      row.setTextViewText(R.id.widget_notification_item_title, n.optString("title", ""));
      row.setTextViewText(R.id.widget_notification_item_body, n.optString("body", ""));
      // Recolour the dot via a colour filter: muted when read, gold when unread.
      boolean read = n.optBoolean("read", false);
      row.setInt(
        R.id.widget_notification_item_dot,
        "setColorFilter",
        read ? 0xFF5F5646 : 0xFFE8B23D
      );

      // Tapping a row fills in the rlife_action extra on the list's template intent.
      Intent fillIn = new Intent();
      fillIn.putExtra("rlife_action", "notifications");
      // Only the title and body are tappable; the dot is not.
      row.setOnClickFillInIntent(R.id.widget_notification_item_title, fillIn);
      row.setOnClickFillInIntent(R.id.widget_notification_item_body, fillIn);

      return row;
    }

    @Override
    public RemoteViews getLoadingView() {
      // Returning null leaves the loading view to the host's default.
      return null;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public long getItemId(int position) {
      // Ids are row positions.
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }
  }
}
