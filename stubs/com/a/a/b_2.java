package com.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * Facade for fastjson's {@code JSONArray} under its obfuscated name.
 */
public class b_2 extends JSONArray {

    /** toJSONString */
    public String a() {
        return toJSONString();
    }

    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> List<T> b(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
