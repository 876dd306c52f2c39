/*
 * Shows links to absences and balances, and lets the user report the day up to which their time is
 * finished, sending that date to the server through FinishDateManager. onCreate builds the
 * FinishDateManager for the account named by the AccountName intent extra, and onInitFinished
 * loads the last reported date into lastReportFinished. Clicking report-finished first fetches the
 * oldest allowed date, unless the settings say the finish date is reset. A date picker bounded by
 * that date then opens, and setFinishDate sends the picked day as yyyy-MM-dd. Each server call
 * first checks isInitialized, and without it the label shows the no-connection text.
 */
package ch.abacus.android.abainbox.activities.mytime;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.OnClick;

import ch.abacus.abaclik3.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik3.libs.helpers.FinishDateData;
import ch.abacus.android.abaclik3.libs.helpers.FinishDateGetListener;
import ch.abacus.android.abaclik3.libs.helpers.FinishDateManager;
import ch.abacus.android.abaclik3.libs.helpers.FinishDateSetListener;
import ch.abacus.android.abaclik3.libs.helpers.InitFinishedListener;
import ch.abacus.android.abaclik3.libs.helpers.RefreshDataManager;
import ch.abacus.android.abaclik3.libs.ui.AbaExtendedDatePickerDialog;
import ch.abacus.android.abaclik3.libs.ui.AbaNotification;
import ch.abacus.android.abaclik3.modules.absences.AbsencesListActivity;
import ch.abacus.android.abaclik3.modules.settings.AbacusSettings;
import ch.abacus.android.abaclik3.utils.AbaNetworkHelper;
import ch.abacus.android.abaclik3.utils.DateFormattingUtilsKt;
import ch.abacus.android.abainbox.activities.ess.balance.EssBalancesActivity;
import ch.abacus.android.abainbox.util.SelfServiceFunction;
import ch.abacus.android.abainbox.util.ViewUtil;

import com.google.common.base.Verify;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

/**
 * onInitFinished is the InitFinishedListener callback, and it loads data only once the lifecycle
 * has reached STARTED.
 */
public class MyTimeActivity extends AbaCliKActivity implements InitFinishedListener {
    @BindView(ch.abacus.android.abaclik2.R.id.goto_absences)
    View gotoAbsences;
    @BindView(ch.abacus.android.abaclik2.R.id.goto_report_finished)
    View reportFinished;
    @BindView(ch.abacus.android.abaclik2.R.id.last_report_finished)
    TextView lastReportFinished;
    private RefreshDataManager refreshDataManager;
    private AbaCliKAccountManager accountManager;
    /**
     * Created in onCreate rather than in the constructor, because it needs the account from the
     * intent; the click handler, getFinishDate and setFinishDate all dereference it, so onCreate
     * must have run first.
     */
    private FinishDateManager finishDateManager;
    private AbaNetworkHelper networkHelper;
    /**
     * Date format of the FinishDateData strings. Locale.US keeps digits and separators the same
     * whatever the device locale. It is used to parse the oldest possible date and the stored
     * date, and to format the picked date.
     */
    private final SimpleDateFormat format;

    /**
     * Dependencies come from Koin at construction, before any lifecycle call, so they are ready
     * when onCreate runs.
     */
    public MyTimeActivity() {
        this.refreshDataManager = KoinJavaComponent.get(RefreshDataManager.class);
        this.accountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
        this.networkHelper = KoinJavaComponent.get(AbaNetworkHelper.class);
        this.format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * Reads the AccountName extra on every call and looks the account up again. Guava's Verify
     * throws VerifyException if the extra or the account is missing, so no caller ever gets null.
     */
    public AbaCliKAccount getAccount() {
        String accountName = this.getIntent().getStringExtra("AccountName");
        Verify.verifyNotNull(accountName);
        AbaCliKAccount account = this.accountManager.loadBySystemAccountName(accountName);
        Verify.verifyNotNull(account);
        return account;
    }

    @OnClick(ch.abacus.android.abaclik2.R.id.goto_absences)
    public void onClickGotoAbsences() {
        AbsencesListActivity.Companion.startActivity(this);
        ViewUtil.applyTransitionsDrillDown(this);
    }

    @OnClick(ch.abacus.android.abaclik2.R.id.goto_balances)
    public void onClickGotoBalances() {
        // Balances receive the current account in their intent, while absences are started without
        // it; both drill-downs apply the same transition after starting.
        this.startActivity(EssBalancesActivity.makeIntent(this, this.getAccount()));
        ViewUtil.applyTransitionsDrillDown(this);
    }

    @OnClick(ch.abacus.android.abaclik2.R.id.goto_report_finished)
    public void onClickReportFinished() {
        // Until the manager is initialized, no request is made and the label shows the
        // no-connection text instead.
        if (!this.finishDateManager.isInitialized()) {
            this.lastReportFinished.setText(R.string.app_no_internet_connection);
            return;
        }
        else {
            final AbacusSettings abacusSettings = this.accountManager.getAbacusSettings(this.getAccount());
            // When isFinishdateReset is true (it defaults to FALSE), the picker opens at once with
            // a null minimum and the server is not asked for the oldest date; missing settings
            // take the other branch.
            if (abacusSettings != null && abacusSettings.isFinishdateReset(Boolean.FALSE)) {
                this.showDateDialog(null);
            }
            else {
                // Otherwise the oldest allowed date is fetched first and becomes the picker's
                // minimum.
                this.finishDateManager.getFinishDate(this.getAccessToken(), new FinishDateGetListener() {

                        @Override
                        public void onFinishDateReturned(final FinishDateData finishDateData) {
                            // A missing oldest date and an unparsable one both fall back to
                            // showDateDialog(null); only a failed fetch shows the error
                            // notification.
                            if (finishDateData.getOldestPossibleFinishDate() == null) {
                                MyTimeActivity.this.showDateDialog(null);
                            }
                            else {
                                try {
                                    final Date date = MyTimeActivity.this.format.parse(finishDateData.getOldestPossibleFinishDate());
                                    MyTimeActivity.this.showDateDialog(date);
                                }
                                catch (ParseException e) {
                                    MyTimeActivity.this.showDateDialog(null);
                                }
                            }
                        }

                        @Override
                        public void onFinishDateError(final Throwable t) {
                            MyTimeActivity.this.onDateError();
                        }
                    });
                return;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.absences_accent));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Calls getAccount, so the AccountName extra must already be present by onCreate or Verify
        // throws.
        this.initFinishDateManager();
    }

    private void initFinishDateManager() {
        this.finishDateManager = new FinishDateManager(this, this.getAccount(), this.preferenceManager);
    }

    @Override
    public void onInitFinished() {
        // A callback that arrives while the screen is below STARTED loads nothing, so no fetch
        // runs and no view is touched.
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.getFinishDate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AbaCliKAccount account = this.getAccount();
        // The absences link shows only if the absencesBrowse function is enabled, which defaults
        // to false. This is rechecked on every resume, so changed rights apply on return.
        this.gotoAbsences.setVisibility((this.accountManager.getSelfServiceFunction(account, SelfServiceFunction.absencesBrowse, Boolean.FALSE).booleanValue() ? View.VISIBLE : View.GONE));
        // The report-finished entry is visible only when isUseReadyMsg is true (default FALSE);
        // missing settings hide it.
        final AbacusSettings abacusSettings = this.accountManager.getAbacusSettings(account);
        if (abacusSettings != null && abacusSettings.isUseReadyMsg(Boolean.FALSE)) {
            this.reportFinished.setVisibility(View.VISIBLE);
        }
        else {
            this.reportFinished.setVisibility(View.GONE);
        }
    }

    /**
     * The picker starts at the current date, and minDate is handed to the dialog as given, null
     * included.
     */
    private void showDateDialog(final Date minDate) {
        final Calendar calendar = Calendar.getInstance();
        final AbaExtendedDatePickerDialog dialog = new AbaExtendedDatePickerDialog(this, (datePicker, year, month, day) -> {
                // The month is zero-based, as the picker delivers it. The current time of day is
                // kept, but only the day survives the yyyy-MM-dd formatting.
                final Calendar pickedDate = Calendar.getInstance();
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, month);
                pickedDate.set(Calendar.DAY_OF_MONTH, day);
                this.setFinishDate(pickedDate.getTimeInMillis());
            }, calendar, minDate);
        dialog.show();
    }

    // Returns null if no access token could be obtained.
    private String getAccessToken() {
        final AbaCliKAccount account = this.getAccount();
        try {
            // The account's system account, server URL and mandant select the token, in
            // PEEK_OR_REFRESH mode. Any exception, including a malformed URL from URI.create, ends
            // in null, which the callers pass on to FinishDateManager unchanged.
            return AbaOAuth.queryAccessToken(this, this.accountManager, this.accountManager.getSystemAccount(account), URI.create(account.getUrl()), account.getMandant(), null, AbaOAuth.TokenQueryMode.PEEK_OR_REFRESH, null);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the last reported date into the label. On error the label changes only when no network
     * is available; other errors leave the current text in place.
     */
    private void getFinishDate() {
        if (!this.finishDateManager.isInitialized()) {
            this.lastReportFinished.setText(R.string.app_no_internet_connection);
            return;
        }
        this.finishDateManager.getFinishDate(this.getAccessToken(), new FinishDateGetListener() {
                @Override
                public void onFinishDateReturned(final FinishDateData finishDateData) {
                    MyTimeActivity.this.setFinishDateToView(finishDateData);
                }

                @Override
                public void onFinishDateError(final Throwable t) {
                    if (!MyTimeActivity.this.networkHelper.isNetworkAvailable()) {
                        MyTimeActivity.this.lastReportFinished.setText(R.string.app_no_internet_connection);
                    }
                }
            });
    }

    private void setFinishDate(final long dateInMillis) {
        if (!this.finishDateManager.isInitialized()) {
            this.lastReportFinished.setText(R.string.app_no_internet_connection);
            return;
        }
        // The millis are formatted in the device time zone with yyyy-MM-dd, so only the calendar
        // day of the picked date is sent.
        final FinishDateData finishDateData = new FinishDateData(this.format.format(new Date(dateInMillis)));
        this.finishDateManager.setFinishDate(this.getAccessToken(), finishDateData, new FinishDateSetListener() {
                @Override
                public void onFinishDateSuccess(final FinishDateData finishDateData) {
                    MyTimeActivity.this.onDateSetSuccess(finishDateData);
                }

                @Override
                public void onFinishDateError(final Throwable t) {
                    MyTimeActivity.this.onDateError();
                }
            });
    }

    /**
     * Shows finishDate in the locale's day format. If parsing or formatting throws, the raw server
     * string is shown instead, and a null finishDate leaves the label as it was.
     */
    private void setFinishDateToView(final FinishDateData finishDateData) {
        if (finishDateData.getFinishDate() != null) {
            String formattedDate;
            try {
                formattedDate = DateFormattingUtilsKt.getDayFormatterLocale().format(this.format.parse(finishDateData.getFinishDate()));
            }
            catch (Exception e) {
                formattedDate = finishDateData.getFinishDate();
            }
            this.lastReportFinished.setText(this.getString(R.string.last_report_finished, formattedDate));
        }
    }

    /**
     * Both a failed lookup of the oldest date and a failed save end here; the notification is
     * anchored on listRootLayout.
     */
    private void onDateError() {
        AbaNotification.showNotificationError(this.findViewById(ch.abacus.android.abaclik2.R.id.listRootLayout), R.string.report_finished_error);
    }

    private void onDateSetSuccess(final FinishDateData finishDateData) {
        // The label is filled from the data the server returned, not from the picked millis.
        this.setFinishDateToView(finishDateData);
        this.fetchSettings();
        AbaNotification.showNotification(this.findViewById(ch.abacus.android.abaclik2.R.id.listRootLayout), R.string.report_finished_success);
    }

    /**
     * Asks RefreshDataManager to fetch settings again, with this activity and a null second
     * argument.
     */
    private void fetchSettings() {
        this.refreshDataManager.fetchSettings(this, null);
    }

    @Override
    protected int getLayoutId() {
        return ch.abacus.android.abaclik2.R.layout.activity_my_time;
    }
}
