package ch.abacus.android.abaclik2.api.clik;

import android.content.Context;

import ch.abacus.android.abaclik2.api.ValidationResult;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik2.data.ItemProperty;
import ch.abacus.android.abaclik2.manager.ItemManager;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * What the app asks of an account's REST API version: validation of items against the server's
 * schemas, the constraints of their fields and the names of their properties. One implementation
 * per API version; {@link ApiHelper} builds them with the (Long accountId) constructor and calls
 * {@link #init()} before handing them out.
 */
public abstract class AccountApiHelper {

    protected final Long accountId;

    public AccountApiHelper(Long accountId) {
        this.accountId = accountId;
    }

    public abstract void init();

    public abstract void appendValidationErrorMessage(Context context, StringBuilder sb, Collection<SchemaViolation> validationErrors);

    public abstract void validate(Item item, List<ItemProperty> properties, int flags, ValidationResult result);

    public abstract ValidationResult validate(Context context, Item item, int flags);

    public abstract ValidationResult validate(Context context, Item item, List<ItemProperty> properties, int flags);

    public abstract ItemManager.ConstraintMap getItemConstraints(Item item);

    public abstract CharSequence getPropertyTranslation(Context context, String property);

    /**
     * The user's name of an item property: that of the entry property it maps to.
     */
    public CharSequence getItemPropertyTranslation(Context context, String itemProperty) {
        final String entryProperty = getItemPropertyMapping().get(itemProperty);
        return getPropertyTranslation(context, entryProperty != null ? entryProperty : itemProperty);
    }

    /**
     * Item property names of the app to the names of the API's entry fields.
     */
    public abstract Map<String, String> getItemPropertyMapping();

    public abstract boolean isTimeSpanType(Enumerator type);
}
