/*
 * Turns the stored snapshot string into a JSONObject and offers typed read helpers that fall back
 * to defaults. An absent or unparseable snapshot yields an empty object, so widgets still render.
 */
package com.sellato.rlife;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lecture légère du snapshot JSON envoyé côté JS et stocké dans les
 * SharedPreferences. Regroupe les helpers de lecture typés.
 */
final class WidgetSnapshot {

    private WidgetSnapshot() {}

    static JSONObject read(SharedPreferences prefs) {
        String raw = prefs.getString(RlifeWidgetPlugin.SNAPSHOT_KEY, null);
        if (raw == null) return new JSONObject();
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static String getString(JSONObject o, String key, String fallback) {
        String v = o.optString(key, fallback);
        // Unlike optString alone, a present but empty value also gives the fallback. For example
        // "questFilterLabel": "" shows the default label.
        return (v == null || v.isEmpty()) ? fallback : v;
    }

    static int getInt(JSONObject o, String key, int fallback) {
        return o.optInt(key, fallback);
    }

    static JSONArray getArray(JSONObject o, String key) {
        // A missing key or a non-array value gives an empty array, so callers can call length()
        // without checks.
        JSONArray a = o.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }
}
