// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.doz.update;

public class Utils {
    public static int getResourceId(Class resourceClass, String name) {
        return 0;
    }
}
