/*
 * Runtime-readable class annotation that names a web service; name, serviceName and comment all
 * default to empty strings.
 */
package com.obtazo.android.neroconnect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WebService {
    String name() default "";
    String serviceName() default "";
    String comment() default "";
}
