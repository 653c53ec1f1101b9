/*
 * Starts MainActivity through AppHost with launcher intents that may carry an "rlife_action"
 * extra, then reads "pending_action" from the "rlife_widget_prefs" store that tap's actions are
 * written to. The tests follow an action from a widget tap, through a later intent that asks the
 * page to check it, to the plugin call that hands it out once.
 */
package com.sellato.rlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static Intent tap(String action) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // A null action gives a plain launch intent with no extra.
    return action == null ? intent : intent.putExtra("rlife_action", action);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("rlife_widget_prefs", Context.MODE_PRIVATE);
  }

  @Test
  public void startsBridgeWithWidgetPlugin() {
    MainActivity activity = AppHost.start(tap(null)).get();

    assertEquals(RlifeWidgetPlugin.class,
        activity.getBridge().getPlugin("RlifeWidget").getInstance().getClass());
  }

  @Test
  public void widgetTapsHandOverTheirAction() {
    ActivityController<MainActivity> app = AppHost.start(tap("chat"));
    MainActivity activity = app.get();
    assertEquals("chat", prefs(activity).getString("pending_action", null));

    app.newIntent(tap("budget"));
    // Runs the work queued by the new intent before the prefs and the evaluated JavaScript are
    // read.
    AppHost.idle();
    assertEquals("budget", prefs(activity).getString("pending_action", null));
    assertEquals("window.checkPendingWidgetAction && window.checkPendingWidgetAction();",
        shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript());

    // An intent with no extra leaves the earlier pending action in place.
    app.newIntent(tap(null));
    assertEquals("budget", prefs(activity).getString("pending_action", null));
  }

  @Test
  public void consumePendingActionAnswersOnce() throws Exception {
    MainActivity activity = AppHost.start(tap("notifications")).get();

    String first = AppHost.call(activity, "consumePendingAction", new JSONObject());
    assertTrue(first, first.contains("\"data\":{\"action\":\"notifications\"}"));
    assertNull(prefs(activity).getString("pending_action", null));

    // The first call removed the entry, so this answer is still a success but holds no action.
    String second = AppHost.call(activity, "consumePendingAction", new JSONObject());
    assertTrue(second, second.contains("\"success\":true"));
    assertTrue(second, !second.contains("\"action\""));
  }
}
