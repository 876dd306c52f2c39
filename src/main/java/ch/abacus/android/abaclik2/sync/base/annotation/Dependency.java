package ch.abacus.android.abaclik2.sync.base.annotation;

import ch.abacus.android.abaclik2.sync.base.SyncHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Handlers that must run before the annotated handler (or after it, with runAfter).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Dependency {

    Class<? extends SyncHandler>[] value();

    boolean runAfter() default false;
}
