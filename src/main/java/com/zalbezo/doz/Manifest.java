/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.zalbezo.doz;

public final class Manifest {

    public static final class permission {
        public static final String doz = "getui.permission.GetuiService.com.zalbezo.doz";
    }
    
}
