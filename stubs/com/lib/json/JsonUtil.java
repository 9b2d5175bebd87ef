package com.lib.json;

import com.alibaba.fastjson.JSON;

/**
 * Thin JSON writer (no published library of this name), handing on to fastjson.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
