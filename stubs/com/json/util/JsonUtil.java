package com.json.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * Thin JSON helper (no published library of this name), handing on to fastjson.
 */
public class JsonUtil {

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> T fromJson(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** json is a JSON string or an already parsed array. */
    public static <T> List<T> parseList(Object json, Class<T> clazz) {
        return JSON.parseArray(json instanceof String ? (String) json : JSON.toJSONString(json), clazz);
    }

    public static <T> List<T> convertList(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }

    public static JsonMapper parseMapper(String text) {
        return new JsonMapper(JSON.parseObject(text));
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
