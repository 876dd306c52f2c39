/*
 * Holds the trip form's values, each field tied by the view-model library's annotations to a view
 * or, for the account, to no view at all. Text fields pass through TrimmedTextConverter, and the
 * two dates bind straight to their components. The four enumerator choices come from spinners
 * filled by EnumeratorSpinnerAdapter. Entity-valued fields name GreenDaoEntitySerializer as their
 * serializer.
 */
package ch.abacus.android.abaclik2.activity.trip;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.FormData.EnumeratorSelectionConverter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

import java.util.Date;

public class FormData {

    /**
     * A property with no component, so the account is carried along with the form but never edited
     * on it.
     */
    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * The text typed into name_text is converted with TrimmedTextConverter before it lands here.
     */
    @BindInput(component = R.id.name_text, converter = TrimmedTextConverter.class)
    public String name;

    @BindInput(component = R.id.dateFrom)
    public Date dateFrom;

    @BindInput(component = R.id.dateTo)
    public Date dateTo;

    /**
     * The four spinner fields share the same serializer, converter and adapter; a change to how
     * one enumerator choice binds likely belongs in all four.
     */
    @BindListInput(component = R.id.destinationCountrySpinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator destinationCountry;

    @BindInput(component = R.id.destinationLocality, converter = TrimmedTextConverter.class)
    public String destinationLocality;

    @BindInput(component = R.id.destinationZipCode, converter = TrimmedTextConverter.class)
    public String destinationZipCode;

    @BindListInput(component = R.id.defaultProjectSpinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator defaultProject;

    @BindListInput(component = R.id.defaultTariffSpinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator defaultTariff;

    @BindListInput(component = R.id.defaultWorkPackageSpinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator defaultWorkPackage;
}
