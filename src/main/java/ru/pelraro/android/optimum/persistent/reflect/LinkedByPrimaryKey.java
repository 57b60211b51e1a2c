package ru.pelraro.android.optimum.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This value can be used as parameter of {@link DatabaseField}
 * annotation to mark field, which will receive value from 
 * '_id' column in table.
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LinkedByPrimaryKey {
}
