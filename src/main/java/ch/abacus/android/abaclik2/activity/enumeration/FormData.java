/*
 * Declares the fields of an enumerator edit form: name, description and unit, each bound to its
 * view.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

public class FormData {

    /**
     * The name is trimmed through TrimmedTextConverter; the description keeps surrounding spaces.
     */
    @BindInput(component = R.id.name_text, converter = TrimmedTextConverter.class)
    public String name;

    @BindInput(component = R.id.description_text, converter = TextConverter.class)
    public String description;

    @BindInput(component = R.id.unit_spinner)
    public Unit unit;
}
