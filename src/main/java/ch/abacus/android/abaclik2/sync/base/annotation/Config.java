package ch.abacus.android.abaclik2.sync.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Static configuration of a sync handler class; the task graph reads it from the class and its
 * super classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {

    Dependency[] dependencies() default {};
}
