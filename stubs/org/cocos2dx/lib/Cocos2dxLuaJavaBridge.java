/* Stand-in for the Cocos2d-x engine's Cocos2dxLuaJavaBridge (org.cocos2dx.lib). */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java-to-Lua bridge. Each string handed to a Lua function is recorded under the function's
 * handle, so a run or test can read what Lua received.
 */
public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, List<String>> sReceived = new HashMap<Integer, List<String>>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        List<String> texts = sReceived.get(luaFunctionId);
        if (texts == null) {
            texts = new ArrayList<String>();
            sReceived.put(luaFunctionId, texts);
        }
        // The engine hands the string to the Lua function; here it is only recorded.
        texts.add(value);
        return 0;
    }

    /** Drops the function and what it received. */
    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        sReceived.remove(luaFunctionId);
        return 0;
    }

    /** The strings the Lua function received, oldest first. */
    public static synchronized List<String> getReceived(int luaFunctionId) {
        List<String> texts = sReceived.get(luaFunctionId);
        return texts == null ? new ArrayList<String>() : new ArrayList<String>(texts);
    }
}
