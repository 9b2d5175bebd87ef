package com.a.a;

import com.alibaba.fastjson.TypeReference;

/**
 * Facade for fastjson's {@code TypeReference}: subclass it anonymously, as {@code new g<T>(){}}.
 */
public class g<T> extends TypeReference<T> {

    protected g() {
    }
}
