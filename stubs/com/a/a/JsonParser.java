package com.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON reader helper of the same bundled library, handing on to fastjson.
 */
public class JsonParser {

    private final JSONObject object;

    private JsonParser(JSONObject object) {
        this.object = object;
    }

    public static <T> T parse(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static JsonParser parseObject(String text) {
        return new JsonParser(JSON.parseObject(text));
    }

    public JSONArray getArray(String key) {
        return object.getJSONArray(key);
    }
}
