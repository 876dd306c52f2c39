/*
 * Turns a finished schema validation into per-field errors on a form. When a ValidationResult
 * arrives, every component adapter of the activity's form is visited. Each adapter's component id
 * is mapped back to its property pointer through the shared BiMap, matching schema violations
 * become localized ValidationError objects, and the field's nullability is set from the result's
 * required properties. A failed validation is instead reported to the user as an error message.
 */
package ch.abacus.android.abaclik2.activity;

import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.lib.util.android.LocaleUtils;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.FormAdapter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.message.LogMessage;

import com.google.common.collect.BiMap;

import io.zerocopy.json.schema.pointer.JsonPointerUtils;
import io.zerocopy.json.validator.messages.MessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class FormValidationErrorConsumer<T> extends AbstractExecutionListener<ValidationResult> {
    private final FormActivity<T> formActivity;

    /**
     * Maps a property pointer to a component id; it is read through its inverse, so each component
     * id can belong to only one property.
     */
    private final BiMap<String, Integer> propertyComponents;

    /**
     * Once true, errors are shown for every field and not only for fields the user has edited.
     */
    private boolean saveAttempted;

    public FormValidationErrorConsumer(FormActivity<T> formActivity, BiMap<String, Integer> propertyComponents) {
        this.formActivity = formActivity;
        this.propertyComponents = propertyComponents;
    }

    public boolean isSaveAttempted() {
        return saveAttempted;
    }

    public void setSaveAttempted(boolean saveAttempted) {
        this.saveAttempted = saveAttempted;
    }

    @Override
    public void onExecutionFinished(ValidationResult validationResult) {
        super.onExecutionFinished(validationResult);

        formActivity.getFormAdapter().visitAdapters(new FormAdapter.AdapterVisitor() {

            private final Locale locale = LocaleUtils.getPrimaryResourceLocale(formActivity);

            private final ResourceBundle validationMessageResourceBundle =
                    ResourceBundle.getBundle("validation_errors", locale);

            @Override
            public boolean visit(ComponentAdapter adapter) {
                // An adapter without a component cannot be matched to a property and is skipped.
                if (adapter.getComponent() == null) return false;

                Map<String, Set<MessageFactory.ErrorDescriptor>> schemaViolations = new HashMap<>();
                // Violations are gathered into a map keyed by pointer; this is rebuilt for each
                // visited adapter.
                MessageFactory.coalesceErrors(schemaViolations, validationResult.schemaViolations);

                if (propertyComponents != null) {
                    String propertyName;
                    propertyName = propertyComponents.inverse().get(adapter.getComponent().getId());

                    // Components with no mapped property keep their current errors and
                    // nullability.
                    if (propertyName != null) {
                        List<String> adapterPath = new ArrayList<>();
                        JsonPointerUtils.split(adapterPath, propertyName);

                        List<ValidationError> errors = new ArrayList<>();

                        // only expose errors once the user interacted with the field. (field was marked as dirty or save was attempted)
                        if (saveAttempted || (adapter.getState() & ComponentAdapter.STATE_DIRTY) != 0) {
                            for (Map.Entry<String, Set<MessageFactory.ErrorDescriptor>>
                                    entry : schemaViolations.entrySet()) {

                                List<String> errorPath = new ArrayList<>();
                                if (entry.getKey() != null) JsonPointerUtils.split(errorPath, entry.getKey());

                                // An error belongs to this field when its first path segment
                                // equals the field's first segment, and the rest becomes the
                                // error's path; for example, an error at segments amount, value on
                                // a field whose path starts with amount is attached with the path
                                // value.
                                if (errorPath.size() >= 1 &&
                                        errorPath.get(0).equals(adapterPath.get(0))) {
                                    for (MessageFactory.ErrorDescriptor errorDescriptor :
                                            entry.getValue()) {
                                        errors.add(
                                                new ValidationError(
                                                        errorPath.subList(1, errorPath.size()),
                                                        ValidationError.Severity.ERROR,
                                                        MessageFactory.createMessage(
                                                                validationMessageResourceBundle,
                                                                errorDescriptor).toString()
                                                )
                                        );
                                    }
                                }
                            }
                        }
                        // This is called even when no errors were collected, so an untouched field
                        // with no save attempt gets an empty list and any earlier errors are
                        // cleared.
                        adapter.setErrors(errors);

                        String pointer = null;
                        boolean nullable = true;
                        // Without a schema document the field is treated as nullable; otherwise it
                        // is non-nullable only when its imploded pointer is listed as required.
                        if (validationResult.schemaDocument != null && !adapterPath.isEmpty()) {
                            pointer = JsonPointerUtils.implode(adapterPath);
                            nullable = !validationResult.requiredProperties.contains(pointer);
                        }
                        adapter.setNullable(nullable);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onExecutionFailed(Throwable e) {
        super.onExecutionFailed(e);

        e.printStackTrace();

        // The failure reaches the user as an error-level message built from the throwable.
        formActivity.newMessage()
                .withLevel(LogMessage.Level.ERROR)
                .forThrowable(e)
                .show();
    }
}
