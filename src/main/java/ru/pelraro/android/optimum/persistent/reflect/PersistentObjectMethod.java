package ru.pelraro.android.optimum.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that increments a table column; the type, column and priority together describe
 * one increment operation.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistentObjectMethod {
    
    /**
     * Class whose table holds the column being incremented.
     */
    Class<?> type();
    
    /**
     * Database table column name, in which the value 
     * will be increased.
     * 
     * @return
     */
    String column();
    
    /**
     * Priority of particular field increment operation.
     * 
     * Greater value will mean higher priority for 
     * processing in queue. 
     * 
     * @return
     */
    int priority() default 0;
}
