package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a form field to the view with the given id. Without a converter, text views bound to a
 * String get a TextConverter and everything else passes unchanged. Without a component adapter,
 * one is chosen by the view's type. The serializer keeps the value in the saved form state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindInput {
    int component();

    Class<? extends Converter> converter() default Converter.class;

    Class<? extends ComponentAdapter> componentAdapter() default ComponentAdapter.class;

    Class<? extends Serializer> serializer() default Serializer.class;
}
