package com.json.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Read-only view of a parsed JSON object (fastjson underneath).
 */
public class JsonMapper {

    private final JSONObject object;

    JsonMapper(JSONObject object) {
        this.object = object;
    }

    public String getString(String key) {
        return object.getString(key);
    }
}
