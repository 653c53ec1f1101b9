package com.sellato.rlife;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test host part: Android hands a broadcast that names its receiver to that receiver alone;
 * Robolectric also hands it to every other receiver whose filter takes its action.
 */
@Implements(AppWidgetProvider.class)
public class ShadowAppWidgetProvider extends ShadowBroadcastReceiver {

  @RealObject private AppWidgetProvider provider;

  @Implementation
  protected void onReceive(Context context, Intent intent) {
    ComponentName target = intent.getComponent();
    if (target == null || target.getClassName().equals(provider.getClass().getName())) {
      reflector(ProviderReflector.class, provider).onReceive(context, intent);
    }
  }

  @ForType(AppWidgetProvider.class)
  interface ProviderReflector {
    @Direct
    void onReceive(Context context, Intent intent);
  }
}
