/*
 * Marks a method with a permission request code, kept at runtime so it can be read through
 * reflection.
 */
package com.velbelio.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PermissionRequest {
    int requestCode();
}
