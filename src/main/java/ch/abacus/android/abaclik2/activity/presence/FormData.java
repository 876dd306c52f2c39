/*
 * Holds the input of the presence form. The annotations tie each field to a view id, so the form
 * machinery can fill the views from it and read them back; the account is bound as a property
 * rather than as an input. Entity fields name the serializer used to store them, and the list
 * inputs also name the converter and adapter of their chooser.
 */
package ch.abacus.android.abaclik2.activity.presence;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.activity.FormData.GeoObjectSelectionConverter;
import ch.abacus.android.abaclik2.activity.geo.GeoObjectSpinnerAdapter;
import ch.abacus.android.abaclik2.activity.zone.ZoneSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.AbstractNOOPConverter;

import java.util.Date;

public class FormData {

    @BindProperty(serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    @BindInput(component = R.id.begin_date_time_view)
    public Date beginDate;

    @BindInput(component = R.id.end_date_time_view)
    public Date endDate;

    @BindListInput(component = R.id.zone_spinner, serializer = GreenDaoEntitySerializer.class,
            converter = ZoneSelectionConverter.class, listAdapter = ZoneSpinnerAdapter.class)
    public Zone zone;

    @BindListInput(component = R.id.geo_object_chooser, serializer = GreenDaoEntitySerializer.class,
            converter = GeoObjectSelectionConverter.class, listAdapter = GeoObjectSpinnerAdapter.class)
    public GeoObject geoObject;

    /**
     * Compares zones by Zone.ID_COMPARATOR, with nulls handled by Objects.nullSafeCompare, so two
     * zone objects with the same id count as the same selection.
     */
    public static class ZoneSelectionConverter extends AbstractNOOPConverter<Zone> {

        @Override
        protected int compare(Zone a, Zone b) {
            return Objects.nullSafeCompare(Zone.ID_COMPARATOR, a, b);
        }
    }
}
