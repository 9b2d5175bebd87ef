package com.json.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Thin JSON array helper, handing on to fastjson.
 */
public class JsonArrayUtil {

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }
}
