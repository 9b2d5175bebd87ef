package com.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Facade for fastjson's {@code JSONObject} under its obfuscated name; shares the map of the
 * fastjson object it wraps.
 */
public class e extends JSONObject {

    public e() {
    }

    public e(Map<String, Object> map) {
        super(map);
    }

    /** parseObject(String); null for null or blank text. */
    public static e b(String text) {
        JSONObject object = JSON.parseObject(text);
        return object == null ? null : new e(object.getInnerMap());
    }

    public static <T> List<T> b(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** put */
    public Object a(String key, Object value) {
        return put(key, value);
    }

    /** getJSONObject */
    public e d(String key) {
        JSONObject object = getJSONObject(key);
        return object == null ? null : new e(object.getInnerMap());
    }

    /** getBooleanValue */
    public boolean e(String key) {
        return getBooleanValue(key);
    }

    /** getInteger */
    public Integer f(String key) {
        return getInteger(key);
    }

    /** getIntValue */
    public int g(String key) {
        return getIntValue(key);
    }

    /** getString */
    public String h(String key) {
        return getString(key);
    }
}
