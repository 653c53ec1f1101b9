package com.sellato.rlife;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row factory behind the quest widget's list.
 *
 * Mirrors {@link NotificationListRemoteViewsService}: reads the snapshot from
 * SharedPreferences and emits one row per quest. Each row carries a fill-in
 * Intent identifying its quest.
 */
public class QuestListRemoteViewsService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new QuestListFactory(getApplicationContext());
  }

  /**
   * Keeps the quest array from the last onDataSetChanged; it stays empty until then.
   */
  private static class QuestListFactory implements RemoteViewsFactory {
    private final Context context;
    private JSONArray quests = new JSONArray();

    QuestListFactory(Context context) {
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
      // Uses the "allQuests" key, so the full list is shown, not a subset.
      quests = WidgetSnapshot.getArray(snapshot, "allQuests");
    }

    @Override
    public void onDestroy() {}

    @Override
    public int getCount() {
      return quests.length();
    }

    @Override
    public RemoteViews getViewAt(int position) {
      RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_quest_item);
      JSONObject quest = quests.optJSONObject(position);
      if (quest == null) {
        return row;
      }
      row.setTextViewText(R.id.widget_quest_item_title, quest.optString("title", ""));
      row.setTextViewText(R.id.widget_quest_item_status, quest.optString("statusLabel", ""));
      // Colour the bullet per row; fall back to the default colour on an invalid value.
      try {
        row.setInt(
          R.id.widget_quest_item_dot,
          "setColorFilter",
          Color.parseColor(quest.optString("color", "#8a7f68"))
        );
      } catch (Exception e) {
        // Same colour as the optString default, so a missing colour and an invalid one look alike.
        row.setInt(R.id.widget_quest_item_dot, "setColorFilter", 0xFF8A7F68);
      }

      // Tapping a row fills in `rlife_action = "quest:<id>"`.
      Intent fillIn = new Intent();
      // A distinct data URI keeps each row's fill-in intent from comparing equal
      // to the others.
      fillIn.setData(Uri.parse("rlife://quest/" + quest.optLong("id", -1)));
      // A missing id becomes -1 in both the URI and the action, e.g. "quest:-1", so such rows
      // share one data URI.
      fillIn.putExtra("rlife_action", "quest:" + quest.optLong("id", -1));
      // Unlike notification rows, the dot here is tappable too.
      row.setOnClickFillInIntent(R.id.widget_quest_item_title, fillIn);
      row.setOnClickFillInIntent(R.id.widget_quest_item_dot, fillIn);
      row.setOnClickFillInIntent(R.id.widget_quest_item_status, fillIn);

      return row;
    }

    @Override
    public RemoteViews getLoadingView() {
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
