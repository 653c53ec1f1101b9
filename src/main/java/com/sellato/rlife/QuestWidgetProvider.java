/*
 * Renders every quest widget instance from the stored JSON snapshot, which is read once and shared
 * by all ids. The companion fields pick the accent colour and card background. Each id then gets
 * its own header, a list backed by QuestListRemoteViewsService, an empty-state view and a tap
 * template that opens MainActivity. The list data is flagged as changed afterwards.
 */
package com.sellato.rlife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        SharedPreferences prefs = context.getSharedPreferences(
                RlifeWidgetPlugin.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject snapshot = WidgetSnapshot.read(prefs);
        JSONArray allQuests = WidgetSnapshot.getArray(snapshot, "allQuests");

        int accentInt;
        try {
            // A missing or empty accent is already replaced by getString, so only a malformed
            // colour string reaches the catch and falls back to the fixed int.
            accentInt = Color.parseColor(WidgetSnapshot.getString(snapshot, "companionAccent", "#e8b23d"));
        } catch (Exception e) {
            accentInt = 0xFFE8B03D;
        }
        int cardBgRes = WidgetImages.cardBackgroundFor(
                WidgetSnapshot.getString(snapshot, "companionId", null));

        for (int widgetId : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_quest);
            views.setInt(R.id.widget_root, "setBackgroundResource", cardBgRes);
            views.setTextColor(R.id.widget_quest_header, accentInt);
            views.setTextViewText(R.id.widget_quest_header,
                    WidgetSnapshot.getString(snapshot, "questFilterLabel", "TOUTES LES QUÊTES"));

            Intent svcIntent = new Intent(context, QuestListRemoteViewsService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Intents that differ only by extras compare as equal, so copying the intent into its
            // data URI gives each widget id a distinct adapter binding.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.widget_quest_list, svcIntent);
            views.setEmptyView(R.id.widget_quest_list, R.id.widget_quest_empty);
            // A missing "allQuests" key yields an empty array, so the empty view starts visible
            // until the adapter reports rows.
            views.setViewVisibility(R.id.widget_quest_empty,
                    allQuests.length() == 0 ? View.VISIBLE : View.GONE);

            Intent tapTemplate = new Intent(context, MainActivity.class);
            tapTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent,
            // and FLAG_MUTABLE lets each row's fill-in intent be merged into this template.
            PendingIntent tapPending = PendingIntent.getActivity(context, 0, tapTemplate,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.widget_quest_list, tapPending);

            manager.updateAppWidget(widgetId, views);
        }
        // The notify comes after the updates so the adapter re-reads the new snapshot instead of
        // keeping cached rows.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, R.id.widget_quest_list);
    }
}
