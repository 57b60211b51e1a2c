package ru.pelraro.android.optimum.persistent.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>This annotation is used to specify set of classes, having 
 * PersistentObject class in the middle of hierarchy, 
 * or, more precisely, between almost all and any particular inheritor.</p>
 * 
 * <p>It is used by Schema class, to get all underlying inheritors, 
 * that must be processed.</p>
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistentHierarchy {
    /**
     * Concrete inheritor classes that the schema processing must visit in addition to the
     * annotated class itself.
     */
    Class<?>[] types();
}
