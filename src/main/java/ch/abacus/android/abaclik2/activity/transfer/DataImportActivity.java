/*
 * Drives a seven-page import wizard through chained background jobs. Each doStep method shows its
 * page, and steps 0, 2 and 3 schedule a task whose listener picks the next step. Results pass
 * between steps in the fields dataImport, accountSelection and warnings, which the page fragments
 * read back through getActivity. The pager adapter creates the pages and keeps the latest step 1
 * and step 5 instances, so the activity can refresh their lists when data arrives after a page
 * already exists. Both lists show a null element as a header row above the real items.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.activity.transfer.task.ApplyDataImportTask;
import ch.abacus.android.abaclik2.activity.transfer.task.ReadDataImportTask;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.sync.AbacusSyncTask;
import ch.abacus.android.abaclik2.sync.base.SyncRequest;
import ch.abacus.android.abaclik2.widget.RecyclerView;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.lib.widget.IconView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Import wizard for the stream passed in Intent.EXTRA_STREAM. Pages: 0 reading, 1 choosing
 * accounts, 2 syncing enumerations, 3 applying, 4 finished without warnings, 5 finished with
 * warnings, 6 failure. Every error path ends on page 6, except a sync that fails after Skip.
 */
public class DataImportActivity extends AbaCliKActivity {

    private static final String TAG = DataImportActivity.class.getName();

    /**
     * Set only when reading succeeds. Step 1 builds the account selection from it, and step 3
     * passes it to the apply task.
     */
    private DataImport          dataImport;
    /**
     * Built from dataImport in step 1. The switch handlers change the selected flags of its
     * accounts; step 2 reads those flags to decide which accounts to sync, and step 3 hands the
     * whole selection to the apply task.
     */
    private AccountSelection    accountSelection;
    /**
     * Filled from the apply result in step 3. The step 5 page consolidates it into the rows it
     * shows.
     */
    private WarningList         warnings;

    @BindView(R.id.wizard)
    Wizard wizard;

    /**
     * These hold the latest fragment instances created by WizardAdapter. They stay null until the
     * pager first builds those pages, which is why every use checks for null.
     */
    private WizardStep1 wizardStep1;
    private WizardStep5 wizardStep5;

    AccountSelectionHelper accountSelectionHelper = KoinJavaComponent.get(AccountSelectionHelper.class);

    public void doStep0() {
        // The reading page is shown before the job starts, so either callback can still replace it
        // with the failure page or the account page.
        wizard.setCurrentItem(0);
        final ReadDataImportTask.Parameters parameters = new ReadDataImportTask.Parameters();
        // The stream URI is read from the current intent; step 3 reads the same extra again, so
        // both tasks work on the stream this activity was last given.
        parameters.dataImportUri = this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        newJob(new ReadDataImportTask(this, parameters))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<ReadDataImportTask.Result>() {
                    @Override
                    public void onExecutionFailed(Throwable e) {
                        DataImportActivity.this.handle(e);
                    }

                    @Override
                    public void onExecutionFinished(ReadDataImportTask.Result result) {
                        // A missing result and a result without import data both end on the
                        // failure page. In that case dataImport stays unset and step 1 is never
                        // reached.
                        if (result == null || result.dataImport == null){
                            DataImportActivity.this.doStep6();
                        } else {
                            DataImportActivity.this.dataImport = result.dataImport;
                            DataImportActivity.this.doStep1();
                        }
                    }
                })
                .schedule();
    }

    public void doStep1() {
        wizard.setCurrentItem(1);
        accountSelection = accountSelectionHelper.make(this.dataImport);
        // If the pager has not built page 1 yet, nothing is refreshed here. The fragment then
        // fills its list itself in onViewCreated, reading the accountSelection assigned just
        // above.
        if (wizardStep1 != null){
            wizardStep1.refresh();
        }
    }

    public void doStep2() {
        wizard.setCurrentItem(2);
        final List<SyncRequest> syncRequests = new ArrayList<>();
        // Each account that is selected and has an importTo target adds four enumeration requests.
        // For example, two such accounts give eight requests.
        for (final AccountSelection.Account account : this.accountSelection){
            // Accounts that are switched off, or that have no importTo target, add nothing. If no
            // account is left, the sync task is still scheduled with an empty list.
            if (account.importTo != null && account.selected){
                try {
                    final Account systemAccount = accountManager.getSystemAccount(account.importTo);
                    syncRequests.addAll(Arrays.asList(
                        SyncRequest.createEnumerationSyncRequest(systemAccount, Enumerator.Type.ACTIVITY_TYPE.id, null),
                        SyncRequest.createEnumerationSyncRequest(systemAccount, Enumerator.Type.EXPENSE_TYPE.id, null),
                        SyncRequest.createEnumerationSyncRequest(systemAccount, Enumerator.Type.CREDIT_CARD.id, null),
                        SyncRequest.createEnumerationSyncRequest(systemAccount, Enumerator.Type.PROJECT.id, null)
                    ));
                } catch (AccountNotFoundException e) {
                    // When the system account cannot be found, the error is logged and this
                    // account adds no requests; the loop goes on with the next account.
                    AbaLog.Companion.wtf(TAG, e);
                }
            }
        }
        newJob(new AbacusSyncTask(this, syncRequests))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<Boolean>() {
                    @Override
                    public void onExecutionFailed(Throwable e) {
                        // After Skip, a failed sync must not move the wizard either.
                        if (DataImportActivity.this.wizard.getCurrentItem() != 2){
                            return;
                        }
                        DataImportActivity.this.handle(e);
                    }

                    @Override
                    public void onExecutionFinished(Boolean success) {
                        // This is the same page check as in onExecutionFailed. Once Skip has moved
                        // the wizard to page 3, a late success must not start the apply step a
                        // second time.
                        if (DataImportActivity.this.wizard.getCurrentItem() != 2){
                            return;
                        }
                        // A false result ends on the failure page without applying anything.
                        if (success) {
                            DataImportActivity.this.doStep3();
                        } else {
                            DataImportActivity.this.doStep6();
                        }
                    }
                })
                .schedule();
    }

    public void doStep3() {
        wizard.setCurrentItem(3);
        final ApplyDataImportTask.Parameters parameters = new ApplyDataImportTask.Parameters();
        // The task receives the same objects that steps 0 and 1 produced, together with the stream
        // URI read again from the intent.
        parameters.accountSelection = this.accountSelection;
        parameters.dataImport = this.dataImport;
        parameters.dataImportUri = this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        newJob(new ApplyDataImportTask(this, parameters))
                .inScope(TaskManager.LifecycleScope.CREATED)
                .notify(new AbstractExecutionListener<ApplyDataImportTask.Result>() {
                    @Override
                    public void onExecutionFailed(Throwable e) {
                        DataImportActivity.this.handle(e);
                    }

                    @Override
                    public void onExecutionFinished(ApplyDataImportTask.Result result) {
                        // A null result goes to the failure page. Otherwise an empty warning list
                        // leads to page 4, and one or more warnings lead to page 5, which lists
                        // them.
                        if (result == null){
                            DataImportActivity.this.doStep6();
                        } else {
                            DataImportActivity.this.warnings = result.warnings;
                            if (DataImportActivity.this.warnings.isEmpty()) {
                                DataImportActivity.this.doStep4();
                            } else {
                                DataImportActivity.this.doStep5();
                            }
                        }
                    }
                })
                .schedule();
    }

    private void doStep4() {
        wizard.setCurrentItem(4);
    }

    private void doStep5() {
        wizard.setCurrentItem(5);
        // The page 5 fragment may not exist yet. If so, its own onViewCreated calls refresh and
        // reads the warnings assigned before this call.
        if (wizardStep5 != null){
            wizardStep5.refresh();
        }
    }

    private void doStep6() {
        wizard.setCurrentItem(6);
    }

    /**
     * Every task failure ends here: the error is logged at wtf level and the failure page is
     * shown.
     */
    private void handle(final Throwable t) {
        AbaLog.Companion.wtf(TAG, t);
        doStep6();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WizardAdapter wizardAdapter = new WizardAdapter(getSupportFragmentManager());
        wizard.setAdapter(wizardAdapter);
        // Turning off view state saving keeps the pager from restoring an earlier page after
        // recreation, so the wizard always starts at page 0 through doStep0 below.
        wizard.setSaveEnabled(false);
        doStep0();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new stream. recreate then runs onCreate again,
        // which restarts the wizard from reading.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, the helper refreshes the existing selection and step 1 then rebuilds its
        // rows from it. Before step 1 has run, accountSelection is null and this part is skipped.
        if (accountSelection != null){
            accountSelectionHelper.refresh(accountSelection);
        }
        if (wizardStep1 != null){
            wizardStep1.refresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_import;
    }

    /**
     * This is the reading page; it only shows its layout and has no fields or clicks to bind.
     */
    public static class WizardStep0 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step0, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for the null header element of the warning list; it binds nothing.
     */
    @InjectContent(R.layout.warning_row_header)
    public static class WarningRowHeader extends ButterKnifeViewHolder<Warning, Void> {

        public WarningRowHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Warning item, final int position) {
        }
    }

    @InjectContent(R.layout.warning_row)
    public static class WarningRow extends ButterKnifeViewHolder<Warning, WarningListener> {

        @BindView(R.id.warningText)
        TextView warningText;

        @BindView(R.id.warningDetails)
        TextView warningDetails;

        @BindView(R.id.warningIcon)
        IconView warningIcon;

        public WarningRow(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Warning item, final int position) {
            final Context context = itemView.getContext();
            // The warning carries a string resource id and one format argument for it.
            warningText.setText(context.getString(item.text, item.textParameter));
            // A warning without items hides both the details label and the icon. Its onClick then
            // ignores taps, so only warnings that list skipped items can open the details screen.
            if (item.items.isEmpty()){
                warningDetails.setVisibility(View.GONE);
                warningIcon.setVisibility(View.GONE);
            } else {
                // The count is passed twice: once to choose the plural form and once as the format
                // argument. Three items select the form for 3 and print 3.
                warningDetails.setText(
                        context.getResources().getQuantityString(R.plurals.warning_details_skipped_items, item.items.size(), item.items.size())
                );
                warningDetails.setVisibility(View.VISIBLE);
                warningIcon.setVisibility(View.VISIBLE);
            }
        }

        @OnClick(R.id.warning)
        public void onClick() {
            final Warning warning = getItem();
            if (!warning.items.isEmpty()){
                getListener().onClick(getItem());
            }
        }
    }

    /**
     * Receives taps on warnings that have items; step 5 implements it to open the details screen.
     */
    public interface WarningListener {
        void onClick(Warning warning);
    }

    public static class WarningAdapter extends RecyclerViewAdapter<Warning, Void> {

        public WarningAdapter(Context context, WarningListener listener) {
            // The comparator treats two elements as equal only when they are the same reference,
            // returning 0, and returns -1 otherwise.
            super(context, (oldItem, newItem) -> oldItem == newItem ? 0 : -1, null);
            setElementViewHolder(0, WarningRowHeader.class);
            setElementViewHolder(1, WarningRow.class);
            // Only WarningRow gets the listener; the header holder is typed with Void and receives
            // none.
            setViewHolderListener(WarningRow.class, listener);
        }

        @Override
        protected int getElementViewType(final Warning item) {
            // The null header element gets view type 0 and every warning gets type 1, matching the
            // holders registered in the constructor.
            return item == null ? 0 : 1;
        }

    }

    public static class WizardStep5 extends Fragment {

        @BindView(R.id.warningRecycler)
        RecyclerView warningRecycler;

        private WarningAdapter warningAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step5, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
            warningAdapter = new WarningAdapter(this.getContext(), new WarningListener() {
                @Override
                public void onClick(final Warning warning) {
                    final DataImportActivity activity = (DataImportActivity) getActivity();
                    if (activity != null){
                        final Intent intent = new Intent(activity, WarningDetailsActivity.class);
                        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
                        intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
                        intent.putExtra(Intent.EXTRA_STREAM, (Uri) activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
                        // Warning is cast to Parcelable for putExtra, so a Warning that does not
                        // implement Parcelable would throw ClassCastException here.
                        intent.putExtra(WarningDetailsActivity.EXTRA_WARNING, (Parcelable) warning);
                        activity.startActivity(intent);
                    }
                }
            });
            warningRecycler.setAdapter(warningAdapter);
            warningRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            refresh();
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose(){
            final Activity activity = getActivity();
            if (activity != null){
                // The inbox is opened only when this activity is the task root, so closing never
                // leaves an empty task. Otherwise finishing simply returns to the screen below.
                if (activity.isTaskRoot()){
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }

        /**
         * Builds a fresh list with null first as the header and the consolidated warnings after
         * it; two consolidated warnings give three rows. Nothing happens while the activity is
         * gone or before step 3 has stored warnings.
         */
        public void refresh() {
            final DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null && activity.warnings != null){
                final WarningList data = new WarningList();
                data.add(null);
                data.addAll(activity.warnings.consolidate());
                warningAdapter.setDataByRef(data);
            }
        }
    }

    /**
     * Failure page. It is reached by every error path and closes the same way as pages 4 and 5.
     */
    public static class WizardStep6 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step6, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose(){
            final Activity activity = getActivity();
            if (activity != null){
                if (activity.isTaskRoot()){
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }
    }

    /**
     * Success page for an import without warnings.
     */
    public static class WizardStep4 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step4, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.buttonClose)
        public void onClickClose(){
            final Activity activity = getActivity();
            if (activity != null){
                if (activity.isTaskRoot()){
                    activity.startActivity(InboxActivity.createIntent(activity));
                }
                activity.finish();
            }
        }
    }

    /**
     * Applying page; it only shows its layout while the apply task runs.
     */
    public static class WizardStep3 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step3, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Sync page. Its skip button leaves the sync running and continues with applying.
     */
    public static class WizardStep2 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step2, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);
        }

        /**
         * Moves on without waiting for the sync. Its late result or failure is then dropped by the
         * page check in doStep2.
         */
        @OnClick(R.id.buttonSkip)
        public void onClickSkip(){
            final DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null){
                activity.doStep3();
            }
        }
    }

    /**
     * Holder for the null header element of the account list; it binds nothing.
     */
    @InjectContent(R.layout.account_selection_row_header)
    public static class AccountRowHeader extends ButterKnifeViewHolder<AccountSelection.Account, Void> {

        public AccountRowHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final AccountSelection.Account item, final int position) {
        }
    }

    @InjectContent(R.layout.account_selection_row)
    public static class AccountRow extends ButterKnifeViewHolder<AccountSelection.Account, AccountListener> {

        @BindView(R.id.accountName)
        TextView accountName;

        @BindView(R.id.accountSwitch)
        SwitchCompat accountSwitch;

        public AccountRow(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final AccountSelection.Account item, final int position) {
            // The row shows the name of the source account from importFrom and the switch position
            // from selected.
            accountName.setText(item.importFrom.name);
            accountSwitch.setChecked(item.selected);
        }

        @OnCheckedChanged(R.id.accountSwitch)
        public void onSwitch(final boolean checked){
            final AccountSelection.Account item = getItem();
            if (checked){
                getListener().onSelect(item);
            } else {
                getListener().onDeselect(item);
            }
            // After the listener has run, the switch is set back to item.selected if the listener
            // did not accept the change. That setChecked fires this handler again with the stored
            // value, so the second pass finds the two equal and does not loop.
            if (checked != item.selected){
                accountSwitch.setChecked(item.selected);
            }
        }
    }

    /**
     * Step 1 implements it by setting the account's selected flag, which onSwitch then compares
     * against the switch position.
     */
    public interface AccountListener {
        void onDeselect(AccountSelection.Account account);

        void onSelect(AccountSelection.Account account);
    }

    public static class AccountAdapter extends RecyclerViewAdapter<AccountSelection.Account, Void> {

        public AccountAdapter(Context context, AccountListener listener) {
            // Same reference comparator and header layout as WarningAdapter, with AccountRow
            // receiving the listener.
            super(context, (oldItem, newItem) -> oldItem == newItem ? 0 : -1, null);
            setElementViewHolder(0, AccountRowHeader.class);
            setElementViewHolder(1, AccountRow.class);
            setViewHolderListener(AccountRow.class, listener);
        }

        @Override
        protected int getElementViewType(final AccountSelection.Account item) {
            // The null element gets view type 0 (the header) and every account gets type 1.
            return item == null ? 0 : 1;
        }

    }

    /**
     * It is an inner class rather than a static one, so it can assign the activity's wizardStep1
     * and wizardStep5 fields.
     */
    public class WizardAdapter extends FragmentStatePagerAdapter {

        WizardAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            // Positions match the page numbers used by the doStep methods. getCount returns 7 to
            // cover 0 to 6, and any other position raises AssertionError.
            switch (position) {
                case 0:
                    return new WizardStep0();
                case 1:
                    // The assignment keeps the newest instance. FragmentStatePagerAdapter may
                    // create a page again after discarding it, and the field then points to the
                    // new one.
                    return wizardStep1 = new WizardStep1();
                case 2:
                    return new WizardStep2();
                case 3:
                    return new WizardStep3();
                case 4:
                    return new WizardStep4();
                case 5:
                    return wizardStep5 = new WizardStep5();
                case 6:
                    return new WizardStep6();
            }
            throw new AssertionError(position);
        }

        @Override
        public int getCount() {
            return 7;
        }
    }

    /**
     * Account choice page. Its list is built from the activity's accountSelection, and Continue
     * starts the sync step.
     */
    public static class WizardStep1 extends Fragment{

        @BindView(R.id.accountRecycler)
        RecyclerView accountRecycler;

        private AccountAdapter accountAdapter;

        AccountSelectionHelper accountSelectionHelper = KoinJavaComponent.get(AccountSelectionHelper.class);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_data_import_wizard_step1, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ButterKnife.bind(this, view);

            accountAdapter = new AccountAdapter(getContext(), new AccountListener() {
                @Override
                public void onSelect(final AccountSelection.Account account) {
                	// A connectable account that is disconnected asks for confirmation. Yes starts
                	// connecting through the helper; No refreshes the selection and rebuilds the
                	// list.
                	if (accountSelectionHelper.isConnectable(account) && accountSelectionHelper.isDisconnected(account)){
                        final DataImportActivity activity = (DataImportActivity) getActivity();
                        if (activity != null){
                            activity.executeActionYesNo(
                                true,
                                R.string.confirmation_connect_account,
                                //yes
                                () -> accountSelectionHelper.connect(activity, account),
                                //no
                                () -> { accountSelectionHelper.refresh(activity.accountSelection); refresh(); }
                            );
                        }
                    }
                	// The flag is set at once, before the dialog is answered. As a result onSwitch
                	// sees checked equal to selected and leaves the switch on.
                	account.selected = true;
                }

                @Override
                public void onDeselect(final AccountSelection.Account account) {
                    // Deselecting needs no confirmation; onSwitch then finds the flag equal to the
                    // switch position.
                    account.selected = false;
                }
            });
            accountRecycler.setAdapter(accountAdapter);
            accountRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // This initial fill does nothing until the activity has an accountSelection; doStep1
            // refreshes the list later through the activity's reference.
            refresh();
        }

        @OnClick(R.id.buttonContinue)
        public void onClickContinue(){
            final DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null){
                activity.doStep2();
            }
        }

        public void refresh(){
            final DataImportActivity activity = (DataImportActivity) getActivity();
            if (activity != null && activity.accountSelection != null){
                // Each refresh builds a new AccountSelection with null first as the header row, so
                // three accounts give four rows.
                final AccountSelection data = new AccountSelection();
                data.add(null);
                data.addAll(activity.accountSelection);
                accountAdapter.setDataByRef(data);
            }
        }

    }
}
