/*
 * Renders the dashboard widget: the level number in the accent colour, an XP progress bar, and a
 * caption with raw XP and today's quest count, all from the shared "rlife_widget_prefs" snapshot.
 * Taps open the app's launcher intent instead of an intent carrying rlife_action.
 */
package com.sellato.rlife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

import org.json.JSONObject;

public class DashboardWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences prefs = context.getSharedPreferences(
        "rlife_widget_prefs",
        Context.MODE_PRIVATE
    );
    JSONObject snapshot = WidgetSnapshot.read(prefs);

    int level = WidgetSnapshot.getInt(snapshot, "level", 1);
    int xp = WidgetSnapshot.getInt(snapshot, "xp", 0);
    // Example: with xp 45 and xpMax 60, 4500 / 60 = 75, so the bar shows 75; with xp 130 and xpMax
    // 100, the value is capped to 100.
    int xpMax = WidgetSnapshot.getInt(snapshot, "xpMax", 100);
    // XP progress as a percentage, capped at 100; 0 when xpMax is not positive.
    int xpPct = xpMax > 0 ? Math.min(100, (int) Math.round(xp * 100.0 / xpMax)) : 0;
    int questsDone = WidgetSnapshot.getInt(snapshot, "questsDoneToday", 0);
    int accent = 0xFFE8B23D;
    try {
      accent = Color.parseColor(
        WidgetSnapshot.getString(snapshot, "companionAccent", "#e8b23d")
      );
    } catch (Exception ignored) {}

    // Card background chosen per companion — see WidgetImages.cardBackgroundFor.
    int themeBg = WidgetImages.cardBackgroundFor(
        WidgetSnapshot.getString(snapshot, "companionId", null));

    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_dashboard);

      views.setInt(R.id.widget_root, "setBackgroundResource", themeBg);

      views.setTextViewText(R.id.widget_dashboard_level, String.valueOf(level));
      views.setTextColor(R.id.widget_dashboard_level, accent);
      views.setProgressBar(R.id.widget_dashboard_xpbar, 100, xpPct, false);
      // The caption keeps the uncapped numbers, for example "130 / 100 XP · 2 quête(s)
      // aujourd'hui", even when the bar is full.
      views.setTextViewText(
        R.id.widget_dashboard_quests,
        xp + " / " + xpMax + " XP · " + questsDone + " quête(s) aujourd'hui"
      );
      // Eyebrow above the level number in the accent colour.
      views.setTextColor(R.id.widget_dashboard_eyebrow, accent);

      // The launcher intent has no rlife_action extra, so MainActivity's captureWidgetAction
      // returns early and no pending_action is written.
      Intent dashboardIntent = context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName());
      PendingIntent dashboardPending = PendingIntent.getActivity(
        context,
        0,
        dashboardIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      views.setOnClickPendingIntent(R.id.widget_dashboard_level, dashboardPending);
      views.setOnClickPendingIntent(R.id.widget_dashboard_quests, dashboardPending);
      // The level and quest caption are the only tappable views; the XP bar and the eyebrow get no
      // click handler.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }
}
