package ch.abacus.android.abaclik2.activity.zone;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountSpinnerAdapter;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.persistence.greendao.GreenDaoEntitySerializer;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;

/**
 * Models the form data to be edited by the zone form activity.
 */
public class FormData {
    /* Identifies the zone */
    public String remoteId;

    /* Enables the zone */
    @BindInput(component = R.id.enableSwitch)
    public boolean enabled;

    /* Selected account */
    @BindListInput(listAdapter = AccountSpinnerAdapter.class,
                   component = R.id.accountSpinner,
                   converter = ch.abacus.android.abaclik2.activity.expense.FormData.AccountSelectionConverter.class,
                   serializer = GreenDaoEntitySerializer.class)
    public AbaCliKAccount account;

    /* Name of the zone */
    @BindInput(component = R.id.nameText, converter = TrimmedTextConverter.class)
    public String name;

    /* Number of the zone */
    @BindInput(component = R.id.numberText, converter = TrimmedTextConverter.class)
    public String number;

    /* Comment for the zone */
    @BindInput(component = R.id.commentText, converter = TrimmedTextConverter.class)
    public String comment;

    /* Minimum duration before trigger an action in milliseconds */
    @BindInput(component = R.id.durationMinimum, converter = ZoneDurationConverter.class)
    public Long minDuration;

    /* Maximum duration to trigger an action in milliseconds */
    @BindInput(component = R.id.durationMaximum, converter = ZoneDurationConverter.class)
    public Long maxDuration;

    /** Maximum and minimum duration conversion in the format hours and minutes */
    public static class ZoneDurationConverter extends DurationConverter {
        /**
         * The binding annotations name this converter by class, so it needs a no-argument
         * constructor that fixes the format. Durations are held in milliseconds but edited as
         * hours and minutes; for example, 5 400 000 ms is entered as 1 hour 30 minutes.
         */
        public ZoneDurationConverter() {
            super(DurationConverter.Format.HH_MM);
        }
    }
}
