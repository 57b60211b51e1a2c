/*
 * Binds a getter or setter to a column. Methods sharing a column merge into one binder, and
 * binders are ordered by priority, highest first.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistentObjectMethod{
	String column();

	Class<?>type();

	int priority() default 0;
}
