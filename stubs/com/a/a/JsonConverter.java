package com.a.a;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * JSON-to-bean helper of the same bundled library, handing on to fastjson.
 */
public class JsonConverter {

    public static <T> List<T> toList(JSONArray array, Class<T> clazz) {
        return array.toJavaList(clazz);
    }
}
