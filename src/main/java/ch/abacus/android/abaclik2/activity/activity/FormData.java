/*
 * Declares the input model of the activity form. Each public field is tied by an annotation to a
 * view id, and the annotation names the converter that translates between the view's value and the
 * field, the serializer for entity and map values, and the list adapter for selection views. The
 * nested converter classes supply those translations and the comparisons for the bound values.
 * Enumerator and geo object selections keep the entity unchanged and compare by id. The signature
 * is rebuilt from the signature screen's data, and when an attachment with that id already exists
 * it takes over its id, document id and next version.
 */
package ch.abacus.android.abaclik2.activity.activity;

import android.location.Location;
import android.text.InputFilter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.signature.SignatureDetailsActivity;
import ch.abacus.android.abaclik2.activity.signature.SignatureSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

/**
 * The input model for the activity-form.
 */
public class FormData {

    /**
     * Bound as a property with no view component named, unlike the input fields below.
     */
    @BindProperty
    public Location location;

    /**
     * Serialized with the greenDAO entity serializer, as are the selection fields further down.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * Held as a Long through the fixed-point converter, while rate and amount below go through the
     * currency amount converter instead.
     */
    @BindInput(component = R.id.quantity_text, converter = LongFixedPointConverter.class)
    public Long quantity;

    @BindInput(component = R.id.rate_text, converter = CurrencyAmountConverter.class)
    public Long rate;

    @BindInput(component = R.id.amount_text, converter = CurrencyAmountConverter.class)
    public Long amount;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    @BindInput(component = R.id.end_date_time_view)
    public Date endDate;

    @BindInput(component = R.id.quantity_unit_text, converter = UnitConverter.class)
    public Unit unit;

    @BindInput(component = R.id.currency_spinner)
    public String currency;

    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    /**
     * Folder, project, activity type and work package share one selection converter and spinner
     * adapter, so each of them compares by enumerator id.
     */
    @BindListInput(component = R.id.folder_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator folder;

    @BindListInput(component = R.id.geo_object_chooser, serializer = GreenDaoEntitySerializer.class,
            converter = GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class)
    public GeoObject geoObject;

    @BindListInput(component = R.id.project_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator project;

    @BindListInput(component = R.id.activity_type_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator activityType;

    @BindListInput(component = R.id.work_package_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator workPackage;

    @BindListInput(component = R.id.signature_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = SignatureSelectionConverter.class, listAdapter = SignatureSpinnerAdapter.class)
    public Attachment signature;

    /**
     * Custom properties are drawn by ItemPropertyComponentAdapter rather than a converter, and the
     * map is serialized with LinkedHashMapSerializer.
     */
    @BindInput(component = R.id.item_properties, componentAdapter = ItemPropertyComponentAdapter.class, serializer = LinkedHashMapSerializer.class)
    public Map<String, Serializable> customProperties;

    @BindInput(component = R.id.external_text, converter = TextConverter.class)
    public String externalText;

    @BindInput(component = R.id.internal_text, converter = TextConverter.class)
    public String internalText;

    @BindInput(component = R.id.barcode_text, converter = TextConverter.class)
    public String barcode;

    /**
     * Typed as Object and passed through NOOPConverter unchanged to AttachmentsAdapter.
     */
    @BindList(component = R.id.attachments, converter = NOOPConverter.class, listAdapter = AttachmentsAdapter.class)
    public Object attachments;

    /**
     * Binds the unit to a text view, where the unit is shown as its label.
     */
    public static class UnitConverter implements Converter<CharSequence, Unit> {

        @Override
        public Unit convert(CharSequence text, Set<ValidationError> validationErrorStore) {
            return null;
        }

        @Override
        public CharSequence convertBack(Unit value, Set<ValidationError> validationErrorStore) {
            // A null unit yields null text rather than reaching getLabel.
            if (value == null) {
                return null;
            }
            return value.getLabel();
        }

        @Override
        public int compareA(CharSequence a, CharSequence b) {
            // Text values are compared by their string representation, null-safe.
            return Objects.nullSafeStringRepresentationCompare(a, b);
        }

        @Override
        public int compareB(Unit a, Unit b) {
            return Objects.nullSafeCompare(a, b);
        }

        @Override
        public ConverterType getType() {
            return ConverterType.TEXT;
        }

        @Override
        public InputFilter[] getInputFilters() {
            return EMPTY_INPUT_FILTER_ARRAY;
        }
    }

    /**
     * Keeps the account unchanged and orders accounts by id, so two instances with the same id
     * compare as equal.
     */
    public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {

        @Override
        protected int compare(AbaCliKAccount a, AbaCliKAccount b) {
            return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, a, b);
        }
    }

    /**
     * Used by every enumerator spinner in this model, and it compares by id in the same null-safe
     * way.
     */
    public static class EnumeratorSelectionConverter extends AbstractNOOPConverter<Enumerator> {

        @Override
        protected int compare(Enumerator a, Enumerator b) {
            return Objects.nullSafeCompare(Enumerator.ID_COMPARATOR, a, b);
        }
    }

    /**
     * Backs the geo object chooser and compares geo objects by id.
     */
    public static class GeoObjectSelectionConverter extends AbstractNOOPConverter<GeoObject> {

        @Override
        protected int compare(GeoObject a, GeoObject b) {
            return Objects.nullSafeCompare(GeoObject.ID_COMPARATOR, a, b);
        }
    }

    /**
     * Translates between the signature screen's data and the Attachment stored in the signature
     * field.
     */
    public static class SignatureSelectionConverter implements Converter<SignatureDetailsActivity.Data, Attachment> {

        /**
         * Both collaborators are fetched from Koin when the converter is constructed.
         */
        public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

        public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);

        @Override
        public Attachment convert(SignatureDetailsActivity.Data value, Set<ValidationError> validationErrorStore) {
            // A null input yields a null attachment.
            Attachment result = null;
            if (value != null) {
                // Looks up a stored attachment with the same id before building a new one, so an
                // edited signature can carry over the stored identity.
                Attachment persisted = daoSession.getAttachmentDao().load(value.getId());
                // The fresh attachment always comes from the item manager, and stored values are
                // only copied onto it afterwards.
                result = itemManager.createAttachment(value);
                if (persisted != null) {
                    result.setId(persisted.getId());
                    // The document id is copied only when the stored row has one, so otherwise the
                    // value set by createAttachment stays.
                    if (persisted.getDocumentId() != null) {
                        result.setDocumentId(persisted.getDocumentId());
                    }
                    // Bumps the version past the stored one, for example stored version 3 gives 4.
                    result.setVersion(persisted.getVersion() + 1);
                }
            }
            return result;
        }

        @Override
        public SignatureDetailsActivity.Data convertBack(Attachment value, Set<ValidationError> validationErrorStore) {
            SignatureDetailsActivity.Data result = null;
            if (value != null) {
                // Builds the screen data from the attachment through the item manager; null stays
                // null.
                result = itemManager.createSignatureData(value);
            }
            return result;
        }

        @Override
        public int compareA(SignatureDetailsActivity.Data a, SignatureDetailsActivity.Data b) {
            // Returns 0 only when the two data objects are equal and -1 otherwise, so it acts as
            // an equality test, not an ordering.
            return Objects.nullSafeEquals(a, b) ? 0 : -1;
        }

        @Override
        public int compareB(Attachment a, Attachment b) {
            // Attachments are ordered by id, null-safe.
            return Objects.nullSafeCompare(Attachment.ID_COMPARATOR, a, b);
        }

        @Override
        public ConverterType getType() {
            // Marks this converter as a selection, matching the signature spinner it is bound to.
            return ConverterType.SELECTION;
        }

        @Override
        public InputFilter[] getInputFilters() {
            return EMPTY_INPUT_FILTER_ARRAY;
        }
    }

}
