/*
 * Runtime field annotation holding an optional prefix string, which is empty when not given.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseInclude {
    String prefix() default "";
}
