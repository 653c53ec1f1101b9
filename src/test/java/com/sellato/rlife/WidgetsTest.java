/*
 * Renders each widget provider against a JSON snapshot in the "rlife_widget_prefs" store and
 * checks its texts, colours, visibilities, list rows and the intents its taps start, with native
 * graphics so drawn bitmaps have real pixels. place stores a snapshot and creates the widget
 * through ShadowAppWidgetManager, rows builds a list's rows from its service's factory, and tap
 * clicks a view and takes the activity it started. One test instead goes through the bridge's
 * updateSnapshot call, one feeds sparse and malformed snapshots to check fallbacks, and one checks
 * that R numbers match the names resources resolve.
 */
package com.sellato.rlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

  /**
   * Full-alpha ARGB colours the widgets are expected to use: GREEN for positive values, RED for
   * negative ones, GOLD as the fallback accent and unread dot.
   */
  private static final int GREEN = 0xFF6FBF6F;
  private static final int RED = 0xFFE07A7A;
  private static final int GOLD = 0xFFE8B23D;
  /**
   * Matches companionAccent '#3da5e8' parsed with full alpha, 0x3DA5E8 becoming 0xFF3DA5E8.
   */
  private static final int ACCENT = 0xFF3DA5E8;

  /**
   * Holds values chosen to hit edge cases: budgetPct 130 lies above 100, quest 12's colour 'vert'
   * cannot be parsed, and unreadNotifCount is 3 while only one notification is unread, so the
   * badge shows the count field, not a count of rows.
   */
  private static final String SNAPSHOT = json("{'companionId':'luna','companionName':'Luna',"
      + "'companionInitial':'L','companionImage':'avatar.png','companionAccent':'#3da5e8',"
      + "'companionMood':'Sereine','companionMoodTone':'positive','companionLine':'On avance ?',"
      + "'level':7,'xp':45,'xpMax':60,'questsDoneToday':3,'questFilterLabel':'AUJOURD\\'HUI',"
      + "'allQuests':[{'id':11,'title':'Courir','statusLabel':'À faire','color':'#ff0000'},"
      + "{'id':12,'title':'Lire','statusLabel':'Fait','color':'vert'}],"
      + "'resteEstimeLabel':'-120 €','resteEstimePositive':false,'budgetPct':130,"
      + "'recentSpending':[{'amount':10},{'amount':40}],"
      + "'accounts':[{'name':'Courant','resteLabel':'80 €','positive':true},"
      + "{'name':'Épargne','resteLabel':'-5 €','positive':false}],"
      + "'notifications':[{'title':'Quête','body':'Bravo','read':true},"
      + "{'title':'Kit','body':'Salut','read':false}],'unreadNotifCount':3}");

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Shadow of the application's AppWidgetManager, used both to place widgets and to read back
   * their drawn views.
   */
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

  private static String json(String quoted) {
    // The order matters: every ' becomes " first, then \" goes back to ', so the source text
    // AUJOURD\'HUI becomes AUJOURD\"HUI and then AUJOURD'HUI, while the other quotes stay JSON
    // quotes.
    return quoted.replace('\'', '"').replace("\\\"", "'");
  }

  /** Stores the snapshot as the plugin does and places a widget, which draws it. */
  private View place(String snapshot, Class<? extends AppWidgetProvider> provider, int layout) {
    // commit returns only after the write, so the snapshot is stored before createWidget makes the
    // provider draw.
    app.getSharedPreferences("rlife_widget_prefs", Context.MODE_PRIVATE)
        .edit().putString("snapshot", snapshot).commit();
    return widgets.getViewFor(widgets.createWidget(provider, layout));
  }

  /** Fills the widget's list with the rows of its service's own factory, as a host does. */
  private List<View> rows(View widget, int listId, Class<? extends RemoteViewsService> service) {
    // The service is built with Robolectric and asked for its factory with an empty Intent, so the
    // factory gets no extras.
    RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service).create().get()
        .onGetViewFactory(new Intent());
    // Called before getCount, as a host does, since the count and rows are read only after it.
    factory.onDataSetChanged();
    ListView list = widget.findViewById(listId);
    List<View> rows = new ArrayList<>();
    for (int i = 0; i < factory.getCount(); i++) {
      RemoteViews row = factory.getViewAt(i);
      // Marks each row as a child of a collection, so its fill-in click intent is applied as it is
      // for rows inside a widget's list.
      row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
      rows.add(row.apply(app, list));
    }
    // Attaching the prebuilt rows under the ListView lets a row's click reach the list and its
    // click template; the adapter hands back the same views by position.
    list.setAdapter(new BaseAdapter() {
      @Override public int getCount() { return rows.size(); }
      @Override public Object getItem(int position) { return rows.get(position); }
      @Override public long getItemId(int position) { return position; }
      @Override public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position);
      }
    });
    // Measuring and laying out the list makes it add the adapter's rows as children; without it
    // the rows have no parent list.
    list.measure(1000, 1000);
    list.layout(0, 0, 1000, 1000);
    return rows;
  }

  private Intent tap(View view) {
    view.performClick();
    // Returns the next activity the application recorded as started, which is null when the click
    // started none.
    return shadowOf(app).getNextStartedActivity();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static int color(View root, int id) {
    return ((TextView) root.findViewById(id)).getCurrentTextColor();
  }

  private static int visibility(View root, int id) {
    return root.findViewById(id).getVisibility();
  }

  private static Bitmap bitmap(View root, int id) {
    return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
  }

  private static int cardColor(View root) {
    // Reads the card's background colour from its GradientDrawable rather than from drawn pixels,
    // so it can be compared exactly.
    return ((GradientDrawable) root.findViewById(R.id.widget_root).getBackground())
        .getColor().getDefaultColor();
  }

  /** Drawn colours may differ by a rounding step from one machine's graphics code to another's. */
  private static void assertNear(int expected, int actual) {
    // Checks the four 8-bit channels, blue, green, red and alpha, at shifts 0, 8, 16 and 24, each
    // within 4; expected alpha 0x28 passes with 0x27 or 0x2C, and the message shows the actual
    // colour in hex.
    for (int shift = 0; shift < 32; shift += 8) {
      assertTrue(Integer.toHexString(actual),
          Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 4);
    }
  }

  private static boolean dot(View row, int id, int color) {
    // PorterDuffColorFilter equality compares colour and mode, so this holds only for a SRC_ATOP
    // tint of exactly that colour.
    return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        .equals(((ImageView) row.findViewById(id)).getColorFilter());
  }

  @Test
  public void updateSnapshotThroughBridgeRefreshesPlacedWidgets() throws Exception {
    // Both widgets are placed before any snapshot is sent, so the values checked below can only
    // come from the refresh that the bridge call sets off.
    MainActivity activity = AppHost.start(new Intent(Intent.ACTION_MAIN)).get();
    int dashboard = widgets.createWidget(DashboardWidgetProvider.class, R.layout.widget_dashboard);
    int quests = widgets.createWidget(QuestWidgetProvider.class, R.layout.widget_quest);

    String answer = AppHost.call(activity, "updateSnapshot", new JSONObject(SNAPSHOT));

    assertTrue(answer, answer.contains("\"success\":true"));
    // The plugin stores the options object as its JSON text, so the stored string equals the
    // parsed snapshot serialised again.
    assertEquals(new JSONObject(SNAPSHOT).toString(), app.getSharedPreferences(
        "rlife_widget_prefs", Context.MODE_PRIVATE).getString("snapshot", null));
    // Views are fetched again after the call, showing the placed widgets were redrawn with the new
    // level and quest header.
    assertEquals("7", text(widgets.getViewFor(dashboard), R.id.widget_dashboard_level));
    assertEquals("AUJOURD'HUI", text(widgets.getViewFor(quests), R.id.widget_quest_header));
  }

  @Test
  public void companionShowsMoodAvatarAndOpensChat() {
    // companionMoodTone 'positive' gives the mood GREEN text and a pill of GREEN at alpha 0x28,
    // sampled at its centre.
    View v = place(SNAPSHOT, CompanionWidgetProvider.class, R.layout.widget_companion);

    assertEquals("Luna", text(v, R.id.widget_companion_name));
    assertEquals(ACCENT, color(v, R.id.widget_companion_name));
    assertEquals(ACCENT, color(v, R.id.widget_companion_eyebrow));
    assertEquals("Sereine", text(v, R.id.widget_companion_mood));
    assertEquals(GREEN, color(v, R.id.widget_companion_mood));
    Bitmap pill = bitmap(v, R.id.widget_companion_mood_bg);
    assertNear(0x286FBF6F, pill.getPixel(pill.getWidth() / 2, pill.getHeight() / 2));
    assertEquals("On avance ?", text(v, R.id.widget_companion_line));
    assertEquals(0xFF1C2042, cardColor(v));

    Bitmap avatar = bitmap(v, R.id.widget_companion_avatar);
    assertEquals(View.VISIBLE, visibility(v, R.id.widget_companion_avatar));
    assertEquals(View.GONE, visibility(v, R.id.widget_companion_initial));
    // The centre of the avatar drawn from companionImage is coloured, while its top-left pixel is
    // 0, fully transparent.
    assertNear(0xFF4FA3A5, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
    assertEquals(0, avatar.getPixel(0, 0));

    // Tapping the companion's line opens MainActivity with the "chat" action.
    Intent open = tap(v.findViewById(R.id.widget_companion_line));
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("chat", open.getStringExtra("rlife_action"));
  }

  @Test
  public void dashboardShowsProgressAndLaunchesApp() {
    View v = place(SNAPSHOT, DashboardWidgetProvider.class, R.layout.widget_dashboard);

    assertEquals("7", text(v, R.id.widget_dashboard_level));
    assertEquals(ACCENT, color(v, R.id.widget_dashboard_level));
    // Progress is xp over xpMax in percent: 45 * 100 / 60 gives 75.
    assertEquals(75, ((ProgressBar) v.findViewById(R.id.widget_dashboard_xpbar)).getProgress());
    assertEquals("45 / 60 XP · 3 quête(s) aujourd'hui", text(v, R.id.widget_dashboard_quests));

    // The dashboard's tap is a plain launcher intent for MainActivity.
    Intent open = tap(v.findViewById(R.id.widget_dashboard_quests));
    assertEquals(Intent.ACTION_MAIN, open.getAction());
    assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
  }

  @Test
  public void questListRowsOpenTheirQuest() {
    View v = place(SNAPSHOT, QuestWidgetProvider.class, R.layout.widget_quest);
    assertEquals("AUJOURD'HUI", text(v, R.id.widget_quest_header));
    assertEquals(ACCENT, color(v, R.id.widget_quest_header));
    // The empty-list message is hidden because the snapshot has two quests.
    assertEquals(View.GONE, visibility(v, R.id.widget_quest_empty));

    List<View> rows = rows(v, R.id.widget_quest_list, QuestListRemoteViewsService.class);
    assertEquals(2, rows.size());
    assertEquals("Courir", text(rows.get(0), R.id.widget_quest_item_title));
    assertEquals("À faire", text(rows.get(0), R.id.widget_quest_item_status));
    // '#ff0000' parses with full alpha to 0xFFFF0000.
    assertTrue(dot(rows.get(0), R.id.widget_quest_item_dot, 0xFFFF0000));
    assertEquals("Lire", text(rows.get(1), R.id.widget_quest_item_title));
    // An invalid colour takes the default one.
    assertTrue(dot(rows.get(1), R.id.widget_quest_item_dot, 0xFF8A7F68));

    // Row 1 is quest id 12, so its tap carries "quest:12".
    Intent open = tap(rows.get(1).findViewById(R.id.widget_quest_item_status));
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("quest:12", open.getStringExtra("rlife_action"));
  }

  @Test
  public void budgetShowsRemainderLimitSpendingAndAccounts() {
    View v = place(SNAPSHOT, BudgetWidgetProvider.class, R.layout.widget_budget);

    assertEquals("-120 €", text(v, R.id.widget_budget_reste));
    // resteEstimePositive false gives RED.
    assertEquals(RED, color(v, R.id.widget_budget_reste));
    // budgetPct 130 is capped, so the bar shows 100 and the subtitle reads 100%.
    assertEquals(100, ((ProgressBar) v.findViewById(R.id.widget_budget_bar)).getProgress());
    assertEquals("100% de la limite mensuelle", text(v, R.id.widget_budget_sub));
    assertEquals("BUDGET", text(v, R.id.widget_budget_header));
    Bitmap spark = bitmap(v, R.id.widget_budget_sparkline);
    // The last bar, the highest, is drawn in the full accent colour down to the bottom.
    assertNear(ACCENT, spark.getPixel(spark.getWidth() * 3 / 4, spark.getHeight() - 5));

    // A second account in the snapshot makes the second account row visible; each remainder is
    // GREEN or RED by its positive flag.
    assertEquals(View.VISIBLE, visibility(v, R.id.widget_budget_account_row2));
    assertEquals("Courant", text(v, R.id.widget_budget_account1_name));
    assertEquals(GREEN, color(v, R.id.widget_budget_account1_reste));
    assertEquals("-5 €", text(v, R.id.widget_budget_account2_reste));
    assertEquals(RED, color(v, R.id.widget_budget_account2_reste));

    Intent open = tap(v.findViewById(R.id.widget_budget_account_row2));
    assertEquals("budget", open.getStringExtra("rlife_action"));
  }

  @Test
  public void notificationsShowRowsAndUnreadCount() {
    View v = place(SNAPSHOT, NotificationWidgetProvider.class, R.layout.widget_notifications);
    // The unread badge shows unreadNotifCount, 3, and the empty message hides since there are
    // rows.
    assertEquals(View.VISIBLE, visibility(v, R.id.widget_notifications_unread_wrap));
    assertEquals("3", text(v, R.id.widget_notifications_unread));
    assertEquals(View.GONE, visibility(v, R.id.widget_notifications_empty));

    List<View> rows = rows(v, R.id.widget_notification_list, NotificationListRemoteViewsService.class);
    assertEquals(2, rows.size());
    assertEquals("Quête", text(rows.get(0), R.id.widget_notification_item_title));
    assertEquals("Bravo", text(rows.get(0), R.id.widget_notification_item_body));
    // A read notification's dot is tinted 0xFF5F5646, an unread one GOLD.
    assertTrue(dot(rows.get(0), R.id.widget_notification_item_dot, 0xFF5F5646));
    assertTrue(dot(rows.get(1), R.id.widget_notification_item_dot, GOLD));

    // Both a row and the unread badge open the app with "notifications".
    assertEquals("notifications",
        tap(rows.get(1).findViewById(R.id.widget_notification_item_body)).getStringExtra("rlife_action"));
    assertEquals("notifications",
        tap(v.findViewById(R.id.widget_notifications_unread)).getStringExtra("rlife_action"));
  }

  @Test
  public void harmlessMistakesFallBack() {
    // 'doré' is no colour, so the accent falls back to GOLD; a null image shows the initial
    // instead of the avatar; 12 unread shows as "9+"; one account hides the second row; an empty
    // quest list shows the empty message.
    String sparse = json("{'companionAccent':'doré','companionInitial':'K','companionImage':null,"
        + "'unreadNotifCount':12,'accounts':[{'name':'Courant'}],'allQuests':[]}");
    View companion = place(sparse, CompanionWidgetProvider.class, R.layout.widget_companion);
    assertEquals(GOLD, color(companion, R.id.widget_companion_name));
    assertEquals("K", text(companion, R.id.widget_companion_initial));
    assertEquals(View.VISIBLE, visibility(companion, R.id.widget_companion_initial));
    assertEquals(View.GONE, visibility(companion, R.id.widget_companion_avatar));
    assertEquals("9+", text(place(sparse, NotificationWidgetProvider.class,
        R.layout.widget_notifications), R.id.widget_notifications_unread));
    assertEquals(View.GONE, visibility(place(sparse, BudgetWidgetProvider.class,
        R.layout.widget_budget), R.id.widget_budget_account_row2));
    assertEquals(View.VISIBLE, visibility(place(sparse, QuestWidgetProvider.class,
        R.layout.widget_quest), R.id.widget_quest_empty));

    // Truncated JSON makes the dashboard fall back to level 1 and 0 / 100 XP, and hides the unread
    // badge.
    String malformed = "{\"level\":";
    View dashboard = place(malformed, DashboardWidgetProvider.class, R.layout.widget_dashboard);
    assertEquals("1", text(dashboard, R.id.widget_dashboard_level));
    assertEquals("0 / 100 XP · 0 quête(s) aujourd'hui", text(dashboard, R.id.widget_dashboard_quests));
    assertEquals(View.GONE, visibility(place(malformed, NotificationWidgetProvider.class,
        R.layout.widget_notifications), R.id.widget_notifications_unread_wrap));
  }

  @Test
  public void resourcesKeepTheirRNumbers() throws Exception {
    // Resource names skipped by the check below.
    List<String> unused = List.of("activity_main", "ic_launcher_background", "ic_launcher_foreground",
        "splash", "widget_avatar_fallback", "widget_pill_positive", "widget_pill_negative",
        "widget_pill_neutral", "config", "file_paths", "network_security_config");
    for (Class<?> type : new Class<?>[] {R.layout.class, R.id.class, R.drawable.class, R.xml.class}) {
      for (Field field : type.getFields()) {
        if (unused.contains(field.getName())) continue;
        // getInt(null) reads the static R field; it must equal the id that Resources resolves by
        // name and by type, such as layout or drawable.
        assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
            app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName()));
      }
    }
  }
}
