/*
 * Base screen for viewing or editing a single item of type Dto, together with static helpers that
 * build the intents opening the right subclass. The static factories put the account, item id,
 * theme and flags into the intent, and onPreBind reads them back. It prefers a saved item id over
 * the one in the intent, and it falls back to the stored item's account when no account extra is
 * given. The item id then travels through saved state and out again in the result intent.
 */
package ch.abacus.android.abaclik2.activity.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.ViewCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.FormValidationErrorConsumer;
import ch.abacus.android.abaclik2.activity.activity.TimesheetDetailsActivity;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.document.DocumentsDetailsActivity;
import ch.abacus.android.abaclik2.activity.expense.ExpenseDetailsActivity;
import ch.abacus.android.abaclik2.activity.presence.PresenceDetailsActivity;
import ch.abacus.android.abaclik2.activity.trip.TripExpenseDetailsActivity;
import ch.abacus.android.abaclik2.data.Item;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.modules.activities.ActivityDetailsActivity;

import com.google.common.collect.BiMap;

public abstract class ItemDetailsActivity<Dto> extends FormActivity<Dto> {
    private static final String TAG = ItemDetailsActivity.class.getName();

    /**
     * RESULT_EXTRA_ITEM_ID, EXTRA_ITEM_ID and STATE_ITEM_ID all evaluate to the same key, TAG plus
     * ":itemId", so the id is read and written under one name in the intent, the saved state and
     * the result.
     */
    public static final String RESULT_EXTRA_ITEM_ID = TAG + ":itemId";

    public static final String EXTRA_ACCOUNT = TAG + ":accountId";
    public static final String EXTRA_CAMERA = TAG + ":camera";
    public static final String EXTRA_BUSINESS = TAG + ":business";
    public static final String EXTRA_DATE = TAG + ":date";
    public static final String EXTRA_ITEM_ID = TAG + ":itemId";
    public static final String EXTRA_ITEM_TIMESHEET = TAG + ":itemTimesheet";
    public static final String EXTRA_USE_UP_NAVIGATION = TAG + ":upNavigation";

    private static final String STATE_ITEM_ID = TAG + ":itemId";

    protected static final int PERMISSION_REQUEST_CAMERA = 20;
    protected static final long POSITION_MIN_TIME_INTERVAL = 1000;
    protected static final float POSITION_MIN_DISTANCE = 10;

    protected static final String PUBLIC_CACHE_DIR_NAME = "photos";

    protected final Item.Type itemType;
    public Long accountId;
    protected Long itemId;
    protected Item originalItem;
    protected final FormValidationErrorConsumer<Dto> validationResultListener;
    protected static final float MAX_ACCURACY = 30;

    /**
     * Each subclass supplies its DTO class, item type, save mode and the map from validation error
     * keys to resource ids; that map is handed to the validation consumer built here.
     */
    protected ItemDetailsActivity(Class<Dto> dtoClass, Item.Type itemType, BiMap<String, Integer> validationErrorMap, SaveMode saveMode) {
        super(dtoClass, saveMode);
        this.itemType = itemType;

        validationResultListener = new FormValidationErrorConsumer<>(this, validationErrorMap);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // hasExtra is checked first so that an absent account stays null rather than becoming 0,
        // which the null checks below rely on.
        accountId = getIntent().hasExtra(EXTRA_ACCOUNT) ? getIntent().getLongExtra(EXTRA_ACCOUNT, 0) : null;
        if (getIntent().getExtras() == null) throw new IllegalStateException("missing extras");

        // A saved id wins over the intent extra, so a recreated screen keeps the id it had when
        // its state was saved.
        if (savedInstanceState != null){
            itemId = (Long)savedInstanceState.getSerializable(STATE_ITEM_ID);
        }
        if (itemId == null){
            itemId = (Long) getIntent().getSerializableExtra(EXTRA_ITEM_ID);
        }

        // Edit intents carry only the item id, so the account is taken from the stored item; a
        // missing row leaves accountId null.
        if (accountId == null && itemId != null) {
            Item item = daoSession.getItemDao().load(itemId);
            if (item != null) {
                originalItem = item;
                accountId = item.getAccountId();
            }
        }

        // Neither the extra nor the stored item gave an account, so the user is told with a toast
        // and the activity is finished.
        if (accountId == null) {
            AbaLog.Companion.e(TAG, "Account not specified by activity parameters");
            AbaNotification.showToastExplicitly(this, R.string.notification_account_not_found);
            finish();
        }
    }

    @Override
    protected void onSave(Dto editItem) {
        // This override only flags that a save was attempted, so the validation consumer can take
        // that into account.
        validationResultListener.setSaveAttempted(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_ITEM_ID, itemId);
    }

    @Override
    protected void onResult(int resultCode, Intent intent) {
        super.onResult(resultCode, intent);

        // The id is added only when known, so callers reading RESULT_EXTRA_ITEM_ID get nothing for
        // an item that has no id.
        if (itemId != null) intent.putExtra(RESULT_EXTRA_ITEM_ID, itemId);
    }

    /**
     * Maps an item type to its details screen, and ACTIVITY splits on the timesheet flag. For
     * example, (ACTIVITY, true) gives TimesheetDetailsActivity and (ACTIVITY, false) gives
     * ActivityDetailsActivity. Any type not listed throws IllegalArgumentException with the type's
     * name.
     */
    public static Class<? extends ItemDetailsActivity> getActivityClassForType(Item.Type itemType, boolean timesheet) {
        switch (itemType) {
            case EXPENSE:
                return ExpenseDetailsActivity.class;
            case TRIP_EXPENSE:
                return TripExpenseDetailsActivity.class;
            case ACTIVITY:
                return timesheet ? TimesheetDetailsActivity.class : ActivityDetailsActivity.class;
            case DEEPBOX:
                return DocumentsDetailsActivity.class;
            case IN_OUT:
                return PresenceDetailsActivity.class;
            default:
                throw new IllegalArgumentException(itemType.name());
        }
    }

    public static Intent createNewItemIntent(Context context, long accountId, Item.Type itemType, Boolean business, boolean camera, boolean upNavigation, boolean timesheet) {
        Intent intent = new Intent(context, getActivityClassForType(itemType, timesheet));
        // Business is written only when non-null, so a null argument leaves the extra absent
        // rather than set to false.
        if (business != null) intent.putExtra(EXTRA_BUSINESS, (boolean)business);
        intent.putExtra(EXTRA_ACCOUNT, accountId);
        intent.putExtra(EXTRA_CAMERA, camera);
        intent.putExtra(EXTRA_USE_UP_NAVIGATION, upNavigation);
        intent.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(itemType));
        return intent;
    }

    /**
     * Requires the item's account to have an id. The intent carries no account extra, because
     * onPreBind recovers the account from the stored item through EXTRA_ITEM_ID.
     */
    public static Intent createEditIntent(Context context, Item item, View transitioningView) {
        if (item == null || item.getAccount() == null || item.getAccount().getId() == null)
            throw new IllegalArgumentException("item must be associated with a persistent account");

        Item.Type itemType = item.getTypeEnum();

        Intent intent = new Intent(context, getActivityClassForType(itemType, item.getTimesheet()));
        intent.putExtra(EXTRA_ITEM_TIMESHEET, item.getTimesheet());
        intent.putExtra(EXTRA_ITEM_ID, item.getId());
        // The view's transition name is passed along only when a transitioning view is given.
        if (transitioningView != null){
            intent.putExtra("transition_name", ViewCompat.getTransitionName(transitioningView));
        }
        intent.putExtra(ActivityUtils.EXTRA_THEME, ActivityUtils.pickTheme(itemType, item.getTimesheet()));
        return intent;
    }
}
