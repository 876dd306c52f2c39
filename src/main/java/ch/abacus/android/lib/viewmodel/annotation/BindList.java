package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a form field to a RecyclerView showing a list; the field's value, when a List, becomes
 * the adapter's data. The adapter comes as for BindListInput.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindList {
    int component();

    Class<?> listAdapter() default Object.class;

    Class<? extends Converter> converter() default Converter.class;
}
