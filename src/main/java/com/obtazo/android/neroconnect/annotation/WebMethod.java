/*
 * Runtime-retained marker for methods served as web endpoints. method picks an HTTP or WebDAV verb
 * (GET by default); name and comment default to empty, and readOnly defaults to false.
 */
package com.obtazo.android.neroconnect.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WebMethod {
    public enum Method { HEAD, GET, POST, PUT, DELETE, OPTIONS, COPY, BCOPY, BDELETE, BMOVE, BPROPFIND, BPROPPATCH, LOCK, MKCOL, MOVE, NOTIFY, POLL, PROPFIND, PROPPATCH, SEARCH, SUBSCRIBE, UNLOCK, UNSUBSCRIBE }
    String name() default "";
    Method method() default Method.GET;
    boolean readOnly() default false;
    String comment() default "";
}
