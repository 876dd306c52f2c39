/*
 * Shows trips in a grouped list. Each trip row displays its dates, labels, status and validation
 * errors, and rows sit under headers keyed by a year or by an unapproved marker. The adapter hands
 * its row and header holder classes to the base class, which creates and binds them. Row holders
 * read the account manager, trip manager and action helper held by the adapter. Swipe buttons on
 * each row, and the row itself, report clicks to an ItemListener supplied at construction.
 */
package ch.abacus.android.abaclik2.activity.trip;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Trip;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.TripManager;
import ch.abacus.android.abaclik2.util.TripAction;
import ch.abacus.android.abaclik2.util.TripActionUtils;
import ch.abacus.android.abaclik2.util.TripDateUtils;
import ch.abacus.android.abaclik2.util.TripFilter;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.TextUtils2;
import ch.abacus.android.lib.viewmodel.GroupedList;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.SimpleRecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class TripListAdapter extends SimpleRecyclerViewAdapter<Trip, Integer> {

    /**
     * Group key for unapproved trips; it is checked before the year, so an unapproved trip lands
     * in this group whatever its date.
     */
    private final static int GROUP_KEY_UNAPPROVED = -1;

    private final AbaCliKAccountManager accountManager;
    private final TripManager tripManager;
    private final TripActionUtils tripActionUtils;

    public TripListAdapter(Context context, AbaCliKAccountManager accountManager, TripManager tripManager, ItemListener listener, TripActionUtils tripActionUtils) {
        // Trip.ID_COMPARATOR and the row holder class go to the base class; the header grouping
        // and the row listener are set only after the base constructor returns.
        super(context, Trip.ID_COMPARATOR, null, ItemViewHolder.class);
        this.accountManager = accountManager;
        this.tripManager = tripManager;
        this.tripActionUtils = tripActionUtils;

        setGroupViewHolder(new GroupKeyAdapter(), GroupViewHolder.class);
        setViewHolderListener(ItemViewHolder.class, listener);
    }

    /**
     * Chooses each trip's header: -1 when the unapproved filter matches, otherwise the year of the
     * start date; position and previousKey are ignored.
     */
    private static class GroupKeyAdapter implements GroupedList.GroupKeyAdapter<Integer, Trip> {

        @Override
        public Integer getGroupKey(Trip trip, int position, Integer previousKey) {
            if (TripFilter.UNAPPROVED.predicate.apply(trip)) {
                return GROUP_KEY_UNAPPROVED;
            }

            // Example: a trip that is not unapproved and starts on 5 March 2019 gets key 2019,
            // which the header holder prints as "2019".
            Calendar calendar = TripDateUtils.getCalendar();
            calendar.setTime(trip.getDateFrom());
            return calendar.get(Calendar.YEAR);
        }
    }

    @InjectContent(R.layout.item_row_header)
    public static class GroupViewHolder extends ButterKnifeViewHolder<Integer, Void> {
        @BindView(R.id.label_text)
        TextView title;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The key is unboxed for the comparison, so the -1 marker selects the unapproved string
         * and any other key is printed as a number.
         */
        @Override
        public void bind(Integer groupKey, int position) {
            if (groupKey == GROUP_KEY_UNAPPROVED) {
                this.title.setText(R.string.trip_group_unapproved);
            } else {
                this.title.setText(String.valueOf(groupKey));
            }
        }
    }

    @InjectContent(R.layout.trip_row)
    public class ItemViewHolder extends ButterKnifeViewHolder<Trip, ItemListener> {

        /**
         * Per-holder formatters: the first gives day and month such as 05.03, the second an
         * abbreviated weekday name.
         */
        private final DateFormat FORMAT_DAY_1 = TripDateUtils.getDateFormat("dd.MM");
        private final DateFormat FORMAT_DAY_2 = TripDateUtils.getDateFormat("EEE");

        @BindView(R.id.account)
        TextView account;

        @BindView(R.id.dayFrom1)
        TextView dayFrom1;

        @BindView(R.id.dayFrom2)
        TextView dayFrom2;

        @BindView(R.id.dayTo1)
        TextView dayTo1;

        @BindView(R.id.dayTo2)
        TextView dayTo2;

        @BindViews({R.id.tripLabel1, R.id.tripLabel2, R.id.tripLabel3})
        TextView[] labels;

        @BindView(R.id.slider)
        LayerSliderLayout slider;

        @BindView(R.id.sliderButtonMail)
        View sliderButtonMail;

        @BindView(R.id.sliderButtonSynchronize)
        View sliderButtonSynchronize;

        @BindView(R.id.sliderButtonEdit)
        View sliderButtonEdit;

        @BindView(R.id.sliderButtonUnflag)
        View sliderButtonUnflag;

        @BindView(R.id.sliderButtonDelete)
        View sliderButtonDelete;

        @BindView(R.id.synchronizationMessage)
        IconView synchronizationMessage;

        @BindView(R.id.synchronizationMessageBody)
        TextView synchronizationMessageBody;

        @BindView(R.id.synchronizationMessageHeader)
        TextView synchronizationMessageHeader;

        @BindView(R.id.validationMessage)
        View validationMessage;

        @BindView(R.id.validationMessageBody)
        TextView validationMessageBody;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Trip trip, int position) {
            // Reset first because a holder is reused for other trips, and its slider state would
            // otherwise carry over from the previous one.
            slider.reset();


            // the account name is only shown when there is more than one account
            AbaCliKAccount account = accountManager.loadAllNonDeleted().size() < 2 ? null : trip.getAccount();
            // With fewer than two accounts the text is null, which a TextView shows as empty.
            this.account.setText(account != null ? account.getName() : null);

            trip.getStatusEnum();

            Date dateFrom = trip.getDateFrom();
            Date dateTo = trip.getDateTo();

            dayFrom1.setText(FORMAT_DAY_1.format(dateFrom));
            dayFrom2.setText(FORMAT_DAY_2.format(dateFrom));

            // the end date is exclusive, show the last day it covers
            dateTo = new Date(dateTo.getTime() - 1l);
            // Example: a trip ending at 00:00 on 8 March becomes 23:59:59.999 on 7 March, so the
            // row shows 07.03 rather than 08.03.
            dayTo1.setText(FORMAT_DAY_1.format(dateTo));
            dayTo2.setText(FORMAT_DAY_2.format(dateTo));

            // Indices follow the bound label order: project label (empty when the trip has no
            // default project), trip name, then destination.
            labels[0].setText(trip.getDefaultProject() != null ? trip.getDefaultProject().getLabel() : "");
            labels[1].setText(trip.getName());
            labels[2].setText(trip.getDestinationLocality());


            // Each swipe button is toggled by whether its action is in this trip's set; the edit
            // button follows EDIT_HEADER.
            Set<TripAction> actions = tripActionUtils.getActions(trip);
            slider.toggleChild(sliderButtonMail, actions.contains(TripAction.MAIL));
            slider.toggleChild(sliderButtonSynchronize, actions.contains(TripAction.SYNCHRONIZE));
            slider.toggleChild(sliderButtonUnflag, actions.contains(TripAction.UNFLAG));
            slider.toggleChild(sliderButtonEdit, actions.contains(TripAction.EDIT_HEADER));
            slider.toggleChild(sliderButtonDelete, actions.contains(TripAction.DELETE));
            // Status and validation blocks are updated after the text fields, and each decides its
            // own visibility.
            updateStatus(trip);
            updateValidationMessage(trip);
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.sliderButtonMail)
        void onClickMail() {
            getListener().onMail(getItem());
        }

        /**
         * Unlike the other buttons, synchronize also resets the slider after notifying the
         * listener.
         */
        @SuppressWarnings("unused")
        @OnClick(R.id.sliderButtonSynchronize)
        void onClickSynchronize() {
            getListener().onSynchronize(getItem());
            slider.reset();
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.sliderButtonEdit)
        void onClickEdit() {
            // Edit and row clicks also pass itemView, while the other callbacks get only the trip.
            getListener().onEdit(itemView, getItem());

        }

        @SuppressWarnings("unused")
        @OnClick(R.id.sliderButtonUnflag)
        void onClickUnflag() {
            getListener().onUnflag(getItem());
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.sliderButtonDelete)
        void onClickDelete() {
            getListener().onDelete(getItem());
        }

        @SuppressWarnings("unused")
        @OnClick(R.id.slider)
        void onClick() {
            getListener().onClick(itemView, getItem());
        }

        /**
         * Maps the trip status to a colour and a header. Pending and closing use the info colour,
         * and approved and closed use the success colour. Rejected uses the error colour and is
         * the only case that passes a body, the trip's status message. Any other status hides the
         * whole block and leaves its old texts in place but invisible.
         */
        private void updateStatus(Trip trip) {
            int visibility;
            switch (trip.getStatusEnum()) {
                case APPROVAL_PENDING:
                    updateStatusColor(R.color.background_statusInfo);
                    updateStatusMessage(null, R.string.trip_status_approval_pending);
                    visibility = View.VISIBLE;
                    break;
                case APPROVED:
                    updateStatusColor(R.color.background_statusSuccess);
                    updateStatusMessage(null, R.string.trip_status_approved);
                    visibility = View.VISIBLE;
                    break;
                case REJECTED:
                    updateStatusColor(R.color.background_statusError);
                    updateStatusMessage(trip.getStatusMessage(), R.string.trip_status_rejected);
                    visibility = View.VISIBLE;
                    break;
                case CLOSING:
                    updateStatusColor(R.color.background_statusInfo);
                    updateStatusMessage(null, R.string.trip_status_closing);
                    visibility = View.VISIBLE;
                    break;
                case CLOSED:
                    updateStatusColor(R.color.background_statusSuccess);
                    updateStatusMessage(null, R.string.trip_status_processed);
                    visibility = View.VISIBLE;
                    break;
                default:
                    visibility = View.GONE;
                    break;
            }
            synchronizationMessage.setVisibility(visibility);
        }

        /**
         * Resolves the header string resource through the holder's context before delegating.
         */
        private void updateStatusMessage(String body, int headerResId) {
            updateStatusMessage(body, context.getString(headerResId));
        }

        private void updateStatusMessage(String body, String header) {
            // A null or empty body hides the body view, so only the header remains; a non-empty
            // body is set and made visible again, undoing a hide from an earlier bind.
            if (Strings.isNullOrEmpty(body)) {
                synchronizationMessageBody.setVisibility(View.GONE);
            } else {
                synchronizationMessageBody.setText(body);
                synchronizationMessageBody.setVisibility(View.VISIBLE);
            }
            synchronizationMessageHeader.setText(header);
        }

        private void updateStatusColor(int colorRes) {
            // SRC_ATOP draws the colour only over the icon's existing pixels, which tints the icon
            // without filling its background.
            synchronizationMessage.setIconColorRes(colorRes, PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * The trip's last errors become bullet text, and the block is visible only when that text
         * is non-empty.
         */
        private void updateValidationMessage(Trip trip) {
            validationMessageBody.setText(TextUtils2.createBulletList(tripManager.getLastErrors(context, trip)));
            validationMessage.setVisibility(validationMessageBody.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callbacks for row actions; each button handler in the row holder calls one of them with the
     * holder's current trip.
     */
    interface ItemListener {

        void onMail(Trip trip);

        void onSynchronize(Trip trip);

        void onUnflag(Trip trip);

        void onEdit(View view, Trip trip);

        void onDelete(Trip trip);

        void onClick(View view, Trip trip);

        void onFlag(Trip trip);
    }
}
