/*
 * Runtime marker for fields. ReflectionUtils.mapLinkedFields collects every field that carries it,
 * including inherited ones.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LinkedByPrimaryKey{

}
