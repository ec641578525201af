package com.veldevel.odc.core.authority.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean whose methods need no permission check; the value says why.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipAuthorize {
    // Free text giving the reason; nothing checks it. Runtime retention lets it be read through
    // reflection while the program runs.
    String value() default "";
}
