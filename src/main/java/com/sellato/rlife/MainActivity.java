package com.sellato.rlife;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

/**
 * Hosts the web app. Widget taps reach it as an "rlife_action" extra and are handed over through
 * "pending_action" in the widget prefs.
 */
public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Register the custom bridge plugin before super.onCreate() so the Bridge sees
    // it during its initial load.
    registerPlugin(RlifeWidgetPlugin.class);
    super.onCreate(savedInstanceState);
    // WebView debugging on debuggable builds so chrome://inspect lists the WebView.
    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    // Covers a cold start launched from a widget tap.
    captureWidgetAction(getIntent());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The action is stored before the JS call is posted, so the web layer sees the new value when
    // it checks.
    captureWidgetAction(intent);
    // When the app is already running it re-receives the intent here; ask the
    // web layer to pick up the pending widget action right away.
    if (bridge != null && bridge.getWebView() != null) {
      // The guard avoids a ReferenceError if the JS handler isn't defined.
      bridge.getWebView().post(
        () -> bridge.getWebView().evaluateJavascript(
          "window.checkPendingWidgetAction && window.checkPendingWidgetAction();",
          null
        )
      );
    }
  }

  /**
   * An intent without the extra leaves any earlier pending action untouched.
   */
  private void captureWidgetAction(Intent intent) {
    if (intent == null) {
      return;
    }
    String action = intent.getStringExtra("rlife_action");
    if (action == null) {
      return;
    }
    SharedPreferences prefs = getSharedPreferences(
      "rlife_widget_prefs",
        MODE_PRIVATE
    );
    prefs.edit()
      .putString("pending_action", action)
      .apply();
  }
}
