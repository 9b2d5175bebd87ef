package com.json.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Thin JSON helper (no published library of this name), handing on to fastjson.
 */
public class JsonUtil {

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
