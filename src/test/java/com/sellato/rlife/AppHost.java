package com.sellato.rlife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test host: starts MainActivity as the launcher does, with the current WebView package that a
 * device has, and talks to the bridge as the web layer does.
 */
final class AppHost {

  private AppHost() {}

  static ActivityController<MainActivity> start(Intent intent) {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "131.0.6778.39";
    ShadowWebView.setCurrentWebViewPackage(webView);
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  /** Posts a plugin call through the WebView's androidBridge and returns the evaluated answer. */
  static String call(MainActivity activity, String method, JSONObject options) throws Exception {
    WebView webView = activity.getBridge().getWebView();
    MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    bridge.postMessage(new JSONObject()
        .put("type", "message")
        .put("callbackId", method + "-1")
        .put("pluginId", "RlifeWidget")
        .put("methodName", method)
        .put("options", options)
        .toString());
    idle();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  /** Runs what the plugin thread and then the main thread have queued. */
  static void idle() {
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      if (looper != Looper.getMainLooper()) {
        shadowOf(looper).idle();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
