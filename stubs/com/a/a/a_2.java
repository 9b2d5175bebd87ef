package com.a.a;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Facade for fastjson's {@code JSON} under its obfuscated name: parse and write through fastjson 1.2.83.
 */
public class a_2 {

    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> T a(String text, g<T> type) {
        return JSON.parseObject(text, type);
    }

    public static String a(Object object) {
        return JSON.toJSONString(object);
    }

    public static e b(String text) {
        return e.b(text);
    }

    public static <T> List<T> b(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
