package com.zalbezo.doz.update;

import android.util.Log;

/**
 * Helpers of the update screen.
 */
public class Utils {
    /**
     * Looks a resource up in the game's generated resource class by "type.name", e.g.
     * "layout.updateengine" for R.layout.updateengine. Returns 0 when there is no such resource.
     */
    public static int getResourceId(Class resourceClass, String name) {
        // The name must contain a dot: the type is the part before the first dot, the field is
        // everything after it.
        int dot = name.indexOf('.');
        for (Class type : resourceClass.getClasses()) {
            if (type.getSimpleName().equals(name.substring(0, dot))) {
                try {
                    return type.getField(name.substring(dot + 1)).getInt(null);
                } catch (Exception e) {
                    // A missing or unreadable field ends the search, so the method logs the name
                    // and returns 0.
                    break;
                }
            }
        }
        Log.e("Utils", "no resource " + name);
        return 0;
    }
}
