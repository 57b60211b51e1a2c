/*
 * Marks a field for column mapping under name. Leaving type at the NULL sentinel makes
 * ReflectionUtils use the field's declared type.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {
	final class NULL {}
	String name();
	Class<?> type() default NULL.class;
}
