// Stand-in for the platform SDK's Request: reads the "Key=Value|Key=Value" form of a request or
// an answer.
package com.obdero.platform.api;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private final Map<String, String> entries = new HashMap<>();

    public Request(String str) {
        if (str == null || str.isEmpty()) {
            return;
        }
        for (String pair : str.split("\\|")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                entries.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public String get(String key) {
        return entries.get(key);
    }

    public int getInt(String key, int def) {
        String value = entries.get(key);
        return value == null ? def : Integer.parseInt(value);
    }
}
