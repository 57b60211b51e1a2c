/*
 * Class-level annotation giving the table name that ReflectionUtils.getTable reads. defaultState
 * is 4 unless it is set.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistentObject {
	String table();
	
	int defaultState() default 4;
}
