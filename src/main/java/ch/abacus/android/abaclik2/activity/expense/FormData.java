/*
 * Declares the bound state of an expense form: account, location, enumerator spinners, place,
 * hospitality choice, dates, amount, quantity and unit, texts, custom properties and attachments.
 * Annotations give each field its view id, converter, serializer and list adapter. Most spinners
 * share the activity form's enumerator selection converter and are serialized as database
 * entities. Two nested converters tell whether a selected account or hospitality value is the same
 * as another.
 */
package ch.abacus.android.abaclik2.activity.expense;

import android.location.Location;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.FormData.EnumeratorSelectionConverter;
import ch.abacus.android.abaclik2.activity.activity.FormData.GeoObjectSelectionConverter;
import ch.abacus.android.abaclik2.activity.activity.FormData.UnitConverter;
import ch.abacus.android.abaclik2.activity.activity.ItemPropertyComponentAdapter;
import ch.abacus.android.abaclik2.activity.activity.LinkedHashMapSerializer;
import ch.abacus.android.abaclik2.activity.bewirtung.Bewirtung;
import ch.abacus.android.abaclik2.activity.bewirtung.BewirtungSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.document.AttachmentsAdapter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.persistence.conversion.CurrencyAmountConverter;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class FormData {

    @BindProperty
    public Location location;

    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * Project, expense type, work package, payment medium and folder all use the enumerator
     * converter and spinner adapter, and differ only in their view id.
     */
    @BindListInput(component = R.id.project_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator project;

    @BindListInput(component = R.id.expense_type_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator expenseType;

    @BindListInput(component = R.id.work_package_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator workPackage;

    /**
     * The unit is shown in the quantity unit view through UnitConverter, not picked from a
     * spinner.
     */
    @BindInput(component = R.id.quantity_unit_text, converter = UnitConverter.class)
    public Unit unit;

    @BindListInput(component = R.id.payment_medium_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator paymentMedium;

    @BindListInput(component = R.id.folder_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator folder;

    @BindListInput(component = R.id.geo_object_chooser, serializer = GreenDaoEntitySerializer.class,
            converter = GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class)
    public GeoObject geoObject;

    /**
     * The currency is kept as free text from its view.
     */
    @BindInput(component = R.id.currency_text, converter = TextConverter.class)
    public String currency;

    /**
     * Unlike the other list inputs here, no serializer is named for this field.
     */
    @BindListInput(component = R.id.bewirtung_spinner, converter = BewirtungSelectionConverter.class,
            listAdapter = BewirtungSpinnerAdapter.class)
    public Bewirtung bewirtung;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    @BindInput(component = R.id.amount_text, converter = CurrencyAmountConverter.class)
    public Long amount = 0L;

    @BindInput(component = R.id.external_text, converter = TextConverter.class)
    public String externalText;

    @BindInput(component = R.id.internal_text, converter = TextConverter.class)
    public String internalText;

    @BindInput(component = R.id.quantity_text, converter = LongFixedPointConverter.class)
    public Long quantity;

    /**
     * The custom properties view is driven through ItemPropertyComponentAdapter, and the map is
     * serialized with LinkedHashMapSerializer.
     */
    @BindInput(component = R.id.item_properties, componentAdapter = ItemPropertyComponentAdapter.class, serializer = LinkedHashMapSerializer.class)
    public Map<String, Serializable> customProperties;

    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    /**
     * The tax identifier is trimmed, while the other texts are kept as typed.
     */
    @BindInput(component = R.id.tax_identifier_text, converter = TrimmedTextConverter.class)
    public String taxIdentifier;

    /**
     * Attachments pass through a no-op converter into AttachmentsAdapter.
     */
    @BindList(component = R.id.attachments, converter = NOOPConverter.class, listAdapter = AttachmentsAdapter.class)
    public Object attachments;

    public static class AccountSelectionConverter extends AbstractNOOPConverter<AbaCliKAccount> {

        @Override
        protected int compare(AbaCliKAccount a, AbaCliKAccount b) {
            // Accounts are compared by AbaCliKAccount.ID_COMPARATOR, with nulls handled by
            // Objects.nullSafeCompare.
            return Objects.nullSafeCompare(AbaCliKAccount.ID_COMPARATOR, a, b);
        }
    }

    public static class BewirtungSelectionConverter extends AbstractNOOPConverter<Bewirtung> {

        @Override
        protected int compare(Bewirtung a, Bewirtung b) {
            // Gives only same or different: 0 when nullSafeEquals holds, otherwise -1 in either
            // order, so compare(x, y) and compare(y, x) are both -1 for different values.
            return Objects.nullSafeEquals(a, b) ? 0 : -1;
        }
    }
}
