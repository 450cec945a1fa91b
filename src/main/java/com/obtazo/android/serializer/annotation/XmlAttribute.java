package com.obtazo.android.serializer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * This element is valid in fields and methods.
 * Marks the field or method as a property/field that has to be serialized/deserialized as an XML attribute
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.FIELD })
public @interface XmlAttribute {

	/** Name of the attribute; the field or method name when empty */
	String name() default "";

	/** Whether the attribute must be present */
	boolean required() default false;
}
