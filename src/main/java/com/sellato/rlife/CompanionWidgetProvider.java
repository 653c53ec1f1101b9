/*
 * Renders the companion widget from the shared "rlife_widget_prefs" snapshot. It shows the
 * companion's name, a mood text over a pill bitmap whose colour follows the mood tone, a free text
 * line, and either a circular avatar image or a single-letter initial. The accent colour, both
 * bitmaps and the card background are computed once and reused for every widget id. Taps on any of
 * the text or image views open MainActivity with rlife_action "chat".
 */
package com.sellato.rlife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import org.json.JSONObject;

public class CompanionWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences prefs = context.getSharedPreferences(
        "rlife_widget_prefs",
        Context.MODE_PRIVATE
    );
    JSONObject snapshot = WidgetSnapshot.read(prefs);
    String mood = WidgetSnapshot.getString(snapshot, "companionMoodTone", "neutral");
    // isNull is checked first because optString would turn a JSON null into the literal text
    // "null", which would then be handed to the asset loader as a file name.
    String image = snapshot.isNull("companionImage") ? null : snapshot.optString("companionImage", null);
    String initial = WidgetSnapshot.getString(snapshot, "companionInitial", "?");
    // Assigned in every branch of the switch below, so it is always set before use.
    int moodColor;
    // Gold accent when the snapshot colour is missing or invalid.
    int accent = 0xFFE8B23D;
    try {
      accent = Color.parseColor(
        WidgetSnapshot.getString(snapshot, "companionAccent", "#e8b23d")
      );
    } catch (Exception ignored) {}

    // Mood pill colour: green for positive, red for negative, accent otherwise.
    // The default mood "neutral" and any unknown tone fall through to the accent colour.
    switch (mood) {
      case "positive":
        moodColor = 0xFF6FBF6F;
        break;
      case "negative":
        moodColor = 0xFFE07A7A;
        break;
      default:
        moodColor = accent;
        break;
    }

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Pixel sizes for a 46dp avatar and a 98x22dp pill; at density 3 these are 138 px and 294x66
    // px.
    int avatarPx = Math.round(46 * dm.density);
    int pillW = Math.round(98 * dm.density);
    int pillH = Math.round(22 * dm.density);

    // A null result switches the widget to the text initial further down.
    Bitmap avatarBmp = WidgetImages.loadCircularAsset(context, image, avatarPx);
    Bitmap moodBg = WidgetImages.renderPill(pillW, pillH, moodColor);

    // Card background chosen per companion — see WidgetImages.cardBackgroundFor.
    int themeBg = WidgetImages.cardBackgroundFor(
        WidgetSnapshot.getString(snapshot, "companionId", null));

    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_companion);

      // Same themed background mechanism as the other widgets, applied through
      // setBackgroundResource on the root view.
      views.setInt(R.id.widget_root, "setBackgroundResource", themeBg);

      views.setTextViewText(
        R.id.widget_companion_name,
        WidgetSnapshot.getString(snapshot, "companionName", "Compagnon")
      );
      views.setTextColor(R.id.widget_companion_name, accent);
      views.setTextViewText(
        R.id.widget_companion_mood,
        WidgetSnapshot.getString(snapshot, "companionMood", "Ouvre l'appli pour te connecter")
      );
      views.setTextColor(R.id.widget_companion_mood, moodColor);
      views.setImageViewBitmap(R.id.widget_companion_mood_bg, moodBg);

      views.setTextViewText(
        R.id.widget_companion_line,
        WidgetSnapshot.getString(snapshot, "companionLine", "")
      );
      // Eyebrow in the per-companion accent.
      views.setTextColor(R.id.widget_companion_eyebrow, accent);

      // Both visibilities are set on every update, so when the state switches between avatar and
      // initial, only one of the two views remains shown.
      if (avatarBmp != null) {
        views.setImageViewBitmap(R.id.widget_companion_avatar, avatarBmp);
        views.setViewVisibility(R.id.widget_companion_avatar, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.widget_companion_initial, android.view.View.GONE);
      } else {
        views.setTextViewText(R.id.widget_companion_initial, initial);
        views.setTextColor(R.id.widget_companion_initial, accent);
        views.setViewVisibility(R.id.widget_companion_initial, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.widget_companion_avatar, android.view.View.GONE);
      }

      Intent companionIntent = new Intent(context, MainActivity.class);
      companionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      companionIntent.putExtra("rlife_action", "chat");
      // Request code 3 keeps this PendingIntent distinct from the budget widget's (2) and the
      // notification widget's direct intent (1).
      PendingIntent companionPending = PendingIntent.getActivity(
        context,
        3,
        companionIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      views.setOnClickPendingIntent(R.id.widget_companion_name, companionPending);
      views.setOnClickPendingIntent(R.id.widget_companion_mood, companionPending);
      views.setOnClickPendingIntent(R.id.widget_companion_line, companionPending);
      views.setOnClickPendingIntent(R.id.widget_companion_avatar, companionPending);
      views.setOnClickPendingIntent(R.id.widget_companion_initial, companionPending);

      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }
}
