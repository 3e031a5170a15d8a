package com.zalbezo.gp.utils;

import android.content.Context;

/**
 * Finds a resource id by its type and name in the app's own package, so the SDK needs no R class
 * of its own. Returns 0 when there is no such resource.
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        // Looked up by name at run time, so the name must match the app's resource exactly. Check
        // for 0 before use.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
