package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A form field without view. Its value is kept by the form and saved with its state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindProperty {
    Class<? extends Serializer> serializer() default Serializer.class;
}
