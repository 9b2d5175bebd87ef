package com.lib.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON key of a model field (no published library of this name). fastjson, which parses these
 * models, does not read it: it fills camelCase fields from snake_case keys by its own smart match,
 * so a key that is not the snake_case form of the field name needs fastjson's own @JSONField.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String value();
}
