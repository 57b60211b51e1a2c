/*
 * Runtime annotation marking a getter or setter with a column name, its type and a priority;
 * higher priorities are listed earlier.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DatabaseMethod {
    String name();
    Class<?> type();
    int priority() default 0;
}
