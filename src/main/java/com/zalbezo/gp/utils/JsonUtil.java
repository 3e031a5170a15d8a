package com.zalbezo.gp.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a JSON object into a map of its top-level keys and values.
 */
public class JsonUtil {
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values stay as org.json holds them. A nested JSONObject or JSONArray is not turned
            // into a map or list, and a JSON null stays JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
