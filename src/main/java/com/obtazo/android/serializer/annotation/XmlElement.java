package com.obtazo.android.serializer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * This element is valid in fields and methods.
 * Marks the field or method as a property/field that has to be serialized/deserialized as an XML node
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.FIELD })
public @interface XmlElement {

	/**
	 * The value of nillable attributte from the xml Element
	 */
	boolean nillable() default false;

	/**
	 * <pre>
	 * When the annotation is used in a get method or a field, since the value is serialized, this type is not used. It might be anything.
	 * In the other hand if the annotation is in a set method, this type must be used for deserialization purposes.
	 * </pre>
	 */
	Class<?> type() default Class.class;

	/**
	 * The name of the xml node. If it is not included, the name of the method/field will be used.
	 * <p>
	 * In the case of get/set methods, they<b>must</b> have a mutual agreement in order to be identified as one property.
	 * </p>
	 *
	 * <pre>
	 * Example:
	 * XmlElement(name = &quot;street&quot;)
	 * public String getStreetName()
	 * {}
	 *
	 * public void setStreetName(String value)
	 * {
	 * }
	 * </pre>
	 */
	String name() default "";

	/**
	 * Defines if the desired node is required.
	 */
	boolean required() default false;

}
