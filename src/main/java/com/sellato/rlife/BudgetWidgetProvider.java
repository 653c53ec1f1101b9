/*
 * Renders the budget home-screen widget from the JSON snapshot kept in the "rlife_widget_prefs"
 * SharedPreferences. The snapshot is read once per onUpdate. The remainder label, its sign colour,
 * the capped percentage, the accent colour, the sparkline amounts and the card background are all
 * derived before the loop and reused for every widget id. Up to two account rows are filled by
 * bindAccountRow. Each tappable view launches MainActivity with rlife_action "budget", which
 * MainActivity's captureWidgetAction stores as pending_action for the web layer.
 */
package com.sellato.rlife;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BudgetWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    SharedPreferences prefs = context.getSharedPreferences(
        "rlife_widget_prefs",
        Context.MODE_PRIVATE
    );
    JSONObject snapshot = WidgetSnapshot.read(prefs);
    String resteEstimeLabel = WidgetSnapshot.getString(snapshot, "resteEstimeLabel", "—");
    boolean resteEstimePositive = snapshot.optBoolean("resteEstimePositive", true);
    // Only the upper end is clamped: 130 becomes 100, while a negative value passes through
    // unchanged to both the bar and the caption.
    int budgetPct = Math.min(100, WidgetSnapshot.getInt(snapshot, "budgetPct", 0));
    // Green when the estimated remainder is positive, red otherwise.
    int restColor = resteEstimePositive
      ? 0xFF6FBF6F
      : 0xFFE07A7A;
    // Fallback accent, kept whenever Color.parseColor throws on a malformed snapshot value.
    int accent = 0xFFE8B23D;
    try {
      accent = Color.parseColor(
        WidgetSnapshot.getString(snapshot, "companionAccent", "#e8b23d")
      );
    } catch (Exception ignored) {}

    // Recent spending amounts, passed through to the sparkline renderer.
    JSONArray spending = WidgetSnapshot.getArray(snapshot, "recentSpending");
    List<Double> amounts = new ArrayList<>();
    for (int di = 0; di < spending.length(); di++) {
      JSONObject day = spending.optJSONObject(di);
      // A missing or non-object entry adds 0, so the list keeps one amount per array element and
      // the sparkline's day positions stay aligned.
      amounts.add(day != null ? day.optDouble("amount", 0) : 0);
    }
    // Sparkline bitmap size in pixels (90dp x 40dp).
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Converts dp to pixels; at density 2.75, 90dp gives 247.5, which rounds to 248 px, and 40dp
    // gives 110 px.
    int sparkW = Math.round(90 * dm.density);
    int sparkH = Math.round(40 * dm.density);

    JSONArray accounts = WidgetSnapshot.getArray(snapshot, "accounts");

    // Card background chosen per companion — see WidgetImages.cardBackgroundFor.
    int themeBg = WidgetImages.cardBackgroundFor(
        WidgetSnapshot.getString(snapshot, "companionId", null));

    // Each widget instance gets its own RemoteViews, but all of them show the same snapshot data.
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_budget);

      // setInt invokes View.setBackgroundResource by name on the root view, since RemoteViews
      // cannot hold a Drawable directly.
      views.setInt(R.id.widget_root, "setBackgroundResource", themeBg);

      // Header pair, labels taken from the snapshot.
      views.setTextColor(R.id.widget_budget_header, accent);
      views.setTextViewText(
        R.id.widget_budget_header,
        WidgetSnapshot.getString(snapshot, "budgetHeaderLabel", "BUDGET")
      );
      views.setTextViewText(
        R.id.widget_budget_subheader,
        WidgetSnapshot.getString(snapshot, "budgetSubLabel", "PAR COMPTE")
      );

      // Hero "remaining", coloured by sign.
      views.setTextViewText(R.id.widget_budget_reste, resteEstimeLabel);
      views.setTextColor(R.id.widget_budget_reste, restColor);

      // Progress bar + sub-caption.
      views.setProgressBar(R.id.widget_budget_bar, 100, budgetPct, false);
      // The number is prefixed to the caption, so 42 becomes "42% de la limite mensuelle" with the
      // default text.
      views.setTextViewText(
        R.id.widget_budget_sub,
        budgetPct + WidgetSnapshot.getString(snapshot, "budgetPctCaption", "% de la limite mensuelle")
      );

      // Sparkline rendered as a bitmap in the accent colour.
      views.setImageViewBitmap(
        R.id.widget_budget_sparkline,
        WidgetImages.renderSparkline(sparkW, sparkH, amounts, accent)
      );

      // Up to two per-account rows — each self-hides when fewer accounts exist.
      bindAccountRow(views, accounts, 0,
        R.id.widget_budget_account_row1,
        R.id.widget_budget_account1_name,
        R.id.widget_budget_account1_reste);
      bindAccountRow(views, accounts, 1,
        R.id.widget_budget_account_row2,
        R.id.widget_budget_account2_name,
        R.id.widget_budget_account2_reste);

      Intent budgetIntent = new Intent(context, MainActivity.class);
      budgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      budgetIntent.putExtra("rlife_action", "budget");
      // Request code 2 keeps this PendingIntent separate from the other widgets' intents to
      // MainActivity (request codes 1 and 3). FLAG_UPDATE_CURRENT refreshes the extras of an
      // existing match.
      PendingIntent budgetPending = PendingIntent.getActivity(
        context,
        2,
        budgetIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
      );
      views.setOnClickPendingIntent(R.id.widget_budget_reste, budgetPending);
      views.setOnClickPendingIntent(R.id.widget_budget_sub, budgetPending);
      views.setOnClickPendingIntent(R.id.widget_budget_sparkline, budgetPending);
      views.setOnClickPendingIntent(R.id.widget_budget_account_row1, budgetPending);
      views.setOnClickPendingIntent(R.id.widget_budget_account_row2, budgetPending);

      // Pushes the finished views for this id; nothing reaches the home screen until this call.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  /**
   * Binds one per-account row, or GONEs it when the snapshot carries fewer than
   * `index+1` accounts — so the widget never shows an empty placeholder row.
   */
  private void bindAccountRow(RemoteViews views, JSONArray accounts, int index,
                              int rowId, int nameId, int resteId) {
    JSONObject acc = index < accounts.length() ? accounts.optJSONObject(index) : null;
    if (acc == null) {
      views.setViewVisibility(rowId, View.GONE);
      return;
    }
    // Visibility is set back explicitly, so a row hidden by an earlier update reappears once its
    // account is present in the snapshot.
    views.setViewVisibility(rowId, View.VISIBLE);
    views.setTextViewText(nameId, acc.optString("name", ""));
    views.setTextViewText(resteId, acc.optString("resteLabel", ""));
    // A missing "positive" flag counts as true, so such an account is drawn in the positive
    // colour.
    views.setTextColor(resteId, acc.optBoolean("positive", true)
      ? 0xFF6FBF6F
      : 0xFFE07A7A);
  }
}
