package ru.pelraro.android.optimum.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation mapping PersistentObject class field to column in table.
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {
    
    /**
     * Default value of {@link #type()}, meaning no custom type.
     */
    public final static class NULL {};

    /**
     * Database field name.
     * @return
     */
    String name();
    
    /**
     * Optional custom type for this column; leaving it as NULL.class means no custom type was
     * given for the field.
     */
    Class<?> type() default NULL.class;
}
