package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a form field to a view that picks its value from a list adapter (an ItemView with an
 * ItemViewAdapter, or an AdapterView such as a Spinner). The adapter comes from the form owner's
 * ProvidesAdapter method for the component, else from the listAdapter class's (Context)
 * constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindListInput {
    int component();

    Class<?> listAdapter() default Object.class;

    Class<? extends Converter> converter() default Converter.class;

    Class<? extends Serializer> serializer() default Serializer.class;
}
