package cn.brivovia.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install: made once, kept in the preferences.
 */
public final class UniqueIdUtil {

    private UniqueIdUtil() {
    }

    /**
     * Synchronized, so two first calls at once cannot make and store two different ids.
     */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ngad_unique_id", Context.MODE_PRIVATE);
        String id = prefs.getString("uniqueId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the next read in this process already sees the id.
            // Cleared app data means a new id.
            prefs.edit().putString("uniqueId", id).apply();
        }
        return id;
    }
}
