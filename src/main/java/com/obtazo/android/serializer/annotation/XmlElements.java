package com.obtazo.android.serializer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * Use this annotation on a method or field, to define several XmlElement annotation over the same method/field.
 * The related XmlElement annotation are grouped by the usage of this annotation.
 * </pre>
 *
 * @see XmlElement
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface XmlElements
{
    /**
     * The set of attached XmlElement annotations
     */
    XmlElement[] value();
}
