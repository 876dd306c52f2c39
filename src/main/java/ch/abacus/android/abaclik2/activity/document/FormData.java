/*
 * Declares the bound state of a document form: a location, an account, project, work package,
 * folder, place, start time, comment and attachments. Annotations tie each public field to a view
 * id, and to a converter, serializer and list adapter where it has one. Spinner fields are
 * serialized as database entities, and selections are matched through shared selection converters.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.location.Location;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.FormData.EnumeratorSelectionConverter;
import ch.abacus.android.abaclik2.activity.activity.FormData.GeoObjectSelectionConverter;
import ch.abacus.android.abaclik2.activity.enumeration.EnumeratorSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

import java.util.Date;

/**
 * Fields marked only with BindProperty have no view component; they travel with the form as state.
 */
public class FormData {

    @BindProperty
    public Location location;

    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /**
     * The project, work package and folder spinners share one converter and adapter type, and each
     * is bound through its own view id.
     */
    @BindListInput(component = R.id.project_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator project;

    @BindListInput(component = R.id.work_package_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator workPackage;

    @BindListInput(component = R.id.folder_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = EnumeratorSelectionConverter.class, listAdapter = EnumeratorSpinnerAdapter.class)
    public Enumerator folder;

    /**
     * The place uses the geo-object converter and spinner adapter rather than the enumerator ones.
     */
    @BindListInput(component = R.id.geo_object_chooser, serializer = GreenDaoEntitySerializer.class,
            converter = GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class)
    public GeoObject geoObject;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    /**
     * TextConverter keeps the comment as typed, unlike the trimming converter used for names
     * elsewhere.
     */
    @BindInput(component = R.id.comment_text, converter = TextConverter.class)
    public String comment;

    /**
     * Attachments pass through a no-op converter, so the list adapter receives the value as it is.
     */
    @BindList(component = R.id.attachments, converter = NOOPConverter.class, listAdapter = AttachmentsAdapter.class)
    public Object attachments;
}
