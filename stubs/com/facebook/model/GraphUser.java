/* Stand-in for Facebook SDK 3.x GraphUser (com.facebook.model). */
package com.facebook.model;

import java.util.Map;

/**
 * A Facebook user as the Graph API returns it.
 */
public interface GraphUser {
    /**
     * Only asMap; the SDK's GraphUser also has getters such as getId and getName.
     */
    Map<String, Object> asMap();
}
