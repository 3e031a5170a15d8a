/* Stand-in for Facebook SDK 3.x Request (com.facebook). */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Graph requests. The "me" request answers with the user's fields the session's login returned;
 * no Graph server is asked.
 */
public class Request {
    /** Receives the "me" request's user, null when the request failed. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        final Bundle fields = session == null ? null : session.getUser();
        if (fields == null) {
            callback.onCompleted(null, new Response());
            return;
        }
        GraphUser user = new GraphUser() {
            @Override
            public Map<String, Object> asMap() {
                Map<String, Object> map = new HashMap<String, Object>();
                for (String key : fields.keySet()) {
                    map.put(key, fields.get(key));
                }
                return map;
            }
        };
        callback.onCompleted(user, new Response());
    }
}
