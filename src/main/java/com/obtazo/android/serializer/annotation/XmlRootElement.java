package com.obtazo.android.serializer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * This annotation is valid for classes(types), methods and parameters. <br />
 * In the case of a class(type), it defines that the given name will be used as the root element for serialization purposes.
 * <p>
 * Using this annotation on parameters forces the framework to take their name as a root element name. The type of the parameter will be used as a base type for the serialization.
 * </p>
 * </pre>
 */
@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER } )
public @interface XmlRootElement {
	// There is no default, so every use must set a name. An empty name makes the helper fall back
	// to the class name.
	String name();

	String namespace() default "";
}
