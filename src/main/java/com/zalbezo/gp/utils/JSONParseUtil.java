package com.zalbezo.gp.utils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the status of a server answer: its "Status" and "Code" as strings ("" when absent).
 */
public class JSONParseUtil {
    /**
     * Non-string values come back as their text: a numeric Status 1 gives "1". json must not be
     * null.
     */
    public static HashMap<String, String> requestParse(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Status", json.optString("Status"));
        map.put("Code", json.optString("Code"));
        return map;
    }
}
