/*
 * Exposes two bridge calls backed by one shared preferences file. updateSnapshot stores the call's
 * whole data object as a string and asks each placed widget type to redraw. consumePendingAction
 * hands back a one-shot action string and clears it. The constants below name the file and keys
 * that WidgetSnapshot and the providers read.
 */
package com.sellato.rlife;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Bride Capacitor vers les AppWidgetProvider. Le WebView JS envoie un snapshot
 * JSON via updateSnapshot() ; chaque provider le relit depuis SharedPreferences.
 * Une action en attente est lue et effacee via consumePendingAction().
 */
@CapacitorPlugin(name = "RlifeWidget")
public class RlifeWidgetPlugin extends Plugin {

    public static final String PREFS_NAME = "rlife_widget_prefs";
    public static final String SNAPSHOT_KEY = "snapshot";
    public static final String PENDING_ACTION_KEY = "pending_action";

    @PluginMethod
    public void updateSnapshot(PluginCall call) {
        Context ctx = getContext();
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so providers reading these preferences later in this process see the new snapshot.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(SNAPSHOT_KEY, call.getData().toString())
                .apply();
        refreshAllWidgets(ctx);
        // The call resolves once the broadcasts are sent, not once the widgets have redrawn.
        call.resolve();
    }

    @PluginMethod
    public void consumePendingAction(PluginCall call) {
        Context ctx = getContext();
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String action = prefs.getString(PENDING_ACTION_KEY, null);
        // Read then remove makes the action one-shot: a second call returns a null action until a
        // new one is stored.
        if (action != null) {
            prefs.edit().remove(PENDING_ACTION_KEY).apply();
        }
        JSObject result = new JSObject();
        result.put("action", action);
        call.resolve(result);
    }

    static void refreshAllWidgets(Context ctx) {
        // All five provider classes must be listed here, or that widget type would not refresh on
        // a new snapshot.
        Class<?>[] providers = new Class<?>[] {
                CompanionWidgetProvider.class,
                DashboardWidgetProvider.class,
                QuestWidgetProvider.class,
                BudgetWidgetProvider.class,
                NotificationWidgetProvider.class
        };
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        for (Class<?> p : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(ctx, p));
            if (ids.length == 0) continue;
            // The explicit intent with ACTION_APPWIDGET_UPDATE and the ids makes AppWidgetProvider
            // route it to that provider's onUpdate.
            Intent intent = new Intent(ctx, p);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            ctx.sendBroadcast(intent);
        }
        // The two list widgets are notified directly here, right away, however late the broadcasts
        // above are delivered.
        int[] questIds = manager.getAppWidgetIds(new ComponentName(ctx, QuestWidgetProvider.class));
        if (questIds.length > 0) {
            manager.notifyAppWidgetViewDataChanged(questIds, R.id.widget_quest_list);
        }
        int[] notifIds = manager.getAppWidgetIds(new ComponentName(ctx, NotificationWidgetProvider.class));
        if (notifIds.length > 0) {
            manager.notifyAppWidgetViewDataChanged(notifIds, R.id.widget_notification_list);
        }
    }
}
