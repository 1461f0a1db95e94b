// Stand-in for the IronSource SDK's global data reader (not on Maven Central): the SDK's global
// values live in one shared map, and a() gives those held for the asked keys as JSON.
package com.ironsource.environment.globaldata;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    public static final Map<String, Object> values = new ConcurrentHashMap<>();

    public JSONObject a(List<String> keys) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : keys) {
            Object value = values.get(key);
            if (value != null) data.put(key, value);
        }
        return data;
    }
}
