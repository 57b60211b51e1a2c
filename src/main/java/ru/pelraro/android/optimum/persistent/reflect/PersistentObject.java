package ru.pelraro.android.optimum.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for most derived class of PersistentObject.
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistentObject {
    
    /**
     * Table name, associated with this PersistentObject class.
     * @return
     */
    String table();
    
    /**
     * Default state of object.
     * @return 4 by default
     */
    int defaultState() default 4;
}
