/*
 * Runtime-retained parameter annotation that maps an argument to a request source. name is
 * required. type picks query (the default), form, body, header, path, server URL or cookie, and
 * mode defaults to IN.
 */
package com.obtazo.android.neroconnect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface WebParam {
    public enum Type { QUERY, FORM, BODY, HEADER, PATH, SERVERURL, COOKIE }
    public enum Mode { IN, INOUT, OUT }

    String name();
    boolean optional() default false;
    WebParam.Type type() default WebParam.Type.QUERY;
    String defaultValue() default "";
    WebParam.Mode mode() default WebParam.Mode.IN;
    String comment() default "";
}
