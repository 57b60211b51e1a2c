/*
 * Runtime field annotation holding a time zone string, which is copied onto the field's binder
 * when the field also carries DatabaseField.
 */
package ru.pelraro.android.optimum.database.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DateField {
    String timeZone();
}
