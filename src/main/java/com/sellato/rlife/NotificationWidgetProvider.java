package com.sellato.rlife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notifications widget: a list of notifications backed by
 * {@link NotificationListRemoteViewsService}, plus an unread-count pill in the
 * companion-accent colour.
 *
 * Tapping a row fires a PendingIntent template; each row fills in
 * `rlife_action = "notifications"` so the same action fires regardless of
 * which row the user tapped.
 */
public class NotificationWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences prefs = context.getSharedPreferences(
        "rlife_widget_prefs",
        Context.MODE_PRIVATE
    );
    JSONObject snapshot = WidgetSnapshot.read(prefs);
    JSONArray notifications = WidgetSnapshot.getArray(snapshot, "notifications");
    // This count comes from its own snapshot field, not from the length of the list.
    int unreadCount = WidgetSnapshot.getInt(snapshot, "unreadNotifCount", 0);
    int accent = 0xFFE8B23D;
    try {
      accent = Color.parseColor(
        WidgetSnapshot.getString(snapshot, "companionAccent", "#e8b23d")
      );
    } catch (Exception ignored) {}

    // Accent-coloured unread pill behind the count digit.
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // The pill is 34 x 18 dp, e.g. 102 x 54 px at density 3.0.
    Bitmap pillBg = WidgetImages.renderPill(
      Math.round(34 * dm.density),
      Math.round(18 * dm.density),
      accent
    );

    // Card background chosen per companion — see WidgetImages.cardBackgroundFor.
    int themeBg = WidgetImages.cardBackgroundFor(
        WidgetSnapshot.getString(snapshot, "companionId", null));

    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_notifications);

      views.setInt(R.id.widget_root, "setBackgroundResource", themeBg);

      // Bind the list adapter.
      Intent adapter = new Intent(context, NotificationListRemoteViewsService.class);
      adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      // Intent equality ignores extras, so the widget id is folded into the data URI. This gives
      // each widget instance its own adapter intent.
      adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
      views.setRemoteAdapter(R.id.widget_notification_list, adapter);
      views.setEmptyView(R.id.widget_notification_list, R.id.widget_notifications_empty);
      // Visibility is also set directly from the snapshot's list length.
      views.setViewVisibility(
        R.id.widget_notifications_empty,
        notifications.length() == 0 ? android.view.View.VISIBLE : android.view.View.GONE
      );

      // Header text + count pill in accent colour.
      views.setTextColor(R.id.widget_notifications_header, accent);
      if (unreadCount > 0) {
        views.setViewVisibility(R.id.widget_notifications_unread_wrap, android.view.View.VISIBLE);
        views.setTextViewText(
          R.id.widget_notifications_unread,
          unreadCount > 9 ? "9+" : String.valueOf(unreadCount)
        );
        views.setTextColor(R.id.widget_notifications_unread, accent);
        views.setImageViewBitmap(R.id.widget_notifications_unread_bg, pillBg);
      } else {
        views.setViewVisibility(R.id.widget_notifications_unread_wrap, android.view.View.GONE);
      }

      // List rows need a per-row pending intent — use a template + fill-in.
      Intent templateIntent = new Intent(context, MainActivity.class);
      templateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      templateIntent.putExtra("rlife_action", "notifications");
      // The template must be mutable so each row's fill-in intent can be merged into it when
      // tapped.
      PendingIntent templatePending = PendingIntent.getActivity(
        context,
        0,
        templateIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
      );
      views.setPendingIntentTemplate(R.id.widget_notification_list, templatePending);

      // Count pill and empty-state taps open notifications directly. Use a
      // dedicated request code (1) so the PendingIntent doesn't collide with the
      // list template above.
      Intent directIntent = new Intent(context, MainActivity.class);
      directIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      directIntent.putExtra("rlife_action", "notifications");
      PendingIntent directPending = PendingIntent.getActivity(
        context,
        1,
        directIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      // The header gets no click; only the count and the empty state do.
      views.setOnClickPendingIntent(R.id.widget_notifications_unread, directPending);
      views.setOnClickPendingIntent(R.id.widget_notifications_empty, directPending);

      appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // Force the list to re-bind so it picks up the latest snapshot.
    AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
        appWidgetIds,
        R.id.widget_notification_list
    );
  }
}
