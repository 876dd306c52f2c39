/*
 * Runs a two-page wizard for adding an account. Page 0 lets the user pick a system, and picking
 * Abacus moves to page 1, where an identifier is typed, checked by a scheduled task and then
 * passed to the account details screen. The other choices start a create screen directly and close
 * this activity, except AbaNinja, which shows a setup dialog whose answers arrive through
 * onCreateCompanyClicked and onExistingAccountClicked. The adapter remembers the page-1 fragment
 * so the page listener can focus its input when that page is shown. Back on page 1 returns to page
 * 0 instead of leaving.
 */
package ch.abacus.android.abaclik2.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.dialog.AddAbaNinjaDialogListener;
import ch.abacus.android.abaclik2.dialog.CheckAmidTask;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abaclik3.deepbox.account.DeepBoxAccountDetailsActivity;
import ch.abacus.android.abaclik3.modules.accounts.abaninja.CreateAbaNinjaAccountActivity;
import ch.abacus.android.abaclik3.modules.accounts.abaninja.NinjaSetupAccountHandler;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;

public class AddAccountActivity extends AbaCliKActivity implements AddAbaNinjaDialogListener {

    public static Intent getIntent(Context context) {
        return new Intent(context, AddAccountActivity.class);
    }

    public static class WizardStep0 extends Fragment {

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_add_account_wizard_step0, container, false);
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.system_abacus)
        public void onClickSystemAbacus() {
            AddAccountActivity activity = (AddAccountActivity) getActivity();
            // A fragment that is no longer attached has no activity, so the click is ignored
            // rather than used.
            if (activity == null) return;

            // doStep1 is private to the enclosing activity, but it can be called here because this
            // fragment is nested inside it.
            activity.doStep1();
        }

        @OnClick(R.id.system_none)
        public void onClickSystemNone() {
            Activity activity = getActivity();
            if (activity == null) return;

            startActivity(AccountDetailsActivity.getCreateIntent(getActivity(), AbaCliKAccount.Type.STANDALONE));
            // Finishing after starting the create screen removes the wizard from the back stack,
            // so Back from that screen does not land here.
            activity.finish();
        }

        @OnClick(R.id.system_abaninja)
        public void onClickSystemAbaNinja() {
            // Passes the hosting activity to the setup dialog; that activity implements
            // AddAbaNinjaDialogListener, whose two callbacks follow.
            NinjaSetupAccountHandler.INSTANCE.showNinjaAccountSetupDialog((AddAccountActivity) getActivity());
        }

        @OnClick(R.id.system_deepbox)
        public void onClickSystemDeepBox() {
            Activity activity = getActivity();
            if (activity == null) return;

            startActivity(DeepBoxAccountDetailsActivity.getCreateIntent(getActivity()));
            activity.finish();
        }
    }

    @Override public void onCreateCompanyClicked() {
        NinjaSetupAccountHandler.INSTANCE.showNinjaAccountSetupDialog(AddAccountActivity.this);
    }

    @Override public void onExistingAccountClicked() {
        // Starts the AbaNinja create screen and then finishes, so the wizard is not left behind
        // it.
        Intent intent = CreateAbaNinjaAccountActivity.getCreateIntent(this);
        startActivity(intent);
        finish();
    }

    public static class WizardStep1 extends Fragment {

        @BindView(R.id.txt_api_version_error) TextView txtApiVersionError;
        @BindView(R.id.button_connect) Button buttonConnect;
        @BindView(R.id.edit_amid) EditText editAmid;

        /**
         * True only while the last finished check for the current text returned 1. It gates both
         * the connect button and the Done/Enter shortcut.
         */
        private boolean readyToConnect = false;

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_add_account_wizard_step1, container, false);
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ButterKnife.bind(this, view);

            // AllCaps turns typed letters to upper case, and LengthFilter stops input at
            // AMID_LENGTH. The length check in onChangeAmid is therefore hit exactly when the
            // field is full.
            editAmid.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(AmidConverter.AMID_LENGTH) });
        }

        @OnEditorAction(R.id.edit_amid)
        boolean onEditAmid(int actionId, KeyEvent event) {
            boolean done = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                done = readyToConnect;
            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                done = readyToConnect;
            }

            if (done) buttonConnect.callOnClick();
            return done;
        }

        @OnTextChanged(R.id.edit_amid)
        void onChangeAmid(CharSequence sequence) {
            // Every change that reaches 5 characters starts a new check. Shorter input clears the
            // icon and the progress, hides the error and disables connect.
            if (sequence.length() == AmidConverter.AMID_LENGTH) {
                AddAccountActivity activity = (AddAccountActivity) getActivity();
                if (activity == null) return;
                String amid = sequence.toString();
                CheckAmidTask task = new CheckAmidTask(activity, amid);
                // The progress bar is looked up among the activity's views through the input's
                // context, since it is not part of this fragment's binding.
                ProgressBar apiProgress = ((Activity) editAmid.getContext()).findViewById(R.id.api_progress);
                apiProgress.setVisibility(View.VISIBLE);

                activity.scheduleAsyncTask(TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener<Integer>() {
                    @Override public void onExecutionFinished(Integer result) {
                        // Drops results for text that has since changed. If the check ran for
                        // ABCDE and the user then edited the field, this result no longer matches
                        // the text and is ignored, so only the latest check updates the page.
                        if (!amid.equals(editAmid.getText().toString())) return;
                        readyToConnect = result != null && result == 1;

                        apiProgress.setVisibility(View.GONE);
                        // Result 1 shows the valid icon, any other non-null value shows the
                        // invalid icon, and null removes the icon.
                        editAmid.setCompoundDrawablesWithIntrinsicBounds(null, null, result == null ? null : ContextCompat.getDrawable(editAmid.getContext(), result == 1 ? R.drawable.ic_edit_status_valid : R.drawable.ic_edit_status_invalid), null);

                        // A null result is switched on as 1, so it clears the error text.
                        // readyToConnect is still false in that case, so the empty error view is
                        // shown and connect stays disabled.
                        switch (result != null ? result : 1) {
                            case -1:
                                txtApiVersionError.setText(getString(R.string.error_min_server_version));
                                break;
                            case 0:
                                txtApiVersionError.setText(getString(R.string.error_invalid_server));
                                break;
                                default:
                                    txtApiVersionError.setText("");
                                    break;
                        }
                        AbaLog.Companion.println("[AMID] result: " + result);

                        txtApiVersionError.setVisibility(readyToConnect ? View.GONE : View.VISIBLE);
                        buttonConnect.setEnabled(readyToConnect);
                    }

                    @Override public void onExecutionFailed(Throwable e) {
                        // Failure applies the same staleness check. Only the progress, icon and
                        // error text change; readyToConnect and the connect button are left as
                        // they were.
                        if (!amid.equals(editAmid.getText().toString())) return;
                        apiProgress.setVisibility(View.GONE);
                        editAmid.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(editAmid.getContext(), R.drawable.ic_edit_status_invalid), null);

                        txtApiVersionError.setText(getString(R.string.error_server_connection_failed));
                        txtApiVersionError.setVisibility(View.VISIBLE);
                    }
                }, null);
            } else {
                // setCompoundDrawables with all nulls removes the status icon left by a previous
                // check.
                editAmid.setCompoundDrawables(null, null, null, null);
                ((Activity) editAmid.getContext()).findViewById(R.id.api_progress).setVisibility(View.GONE);
                txtApiVersionError.setVisibility(View.GONE);
                readyToConnect = false;
                buttonConnect.setEnabled(false);
            }
        }

        @OnClick(R.id.button_connect)
        public void onClickButtonConnect() {
            Activity activity = getActivity();
            if (activity == null) return;

            Intent intent = AccountDetailsActivity.getCreateIntent(getActivity(), AbaCliKAccount.Type.ABACUS);
            // The typed identifier and the auto-connect flag go to the details screen, and this
            // activity then finishes.
            intent.putExtra(AccountDetailsActivity.EXTRA_AMID, editAmid.getText().toString());
            intent.putExtra(AccountDetailsActivity.EXTRA_AUTO_CONNECT, true);
            startActivity(intent);

            activity.finish();
        }
    }

    public static class WizardAdapter extends FragmentStatePagerAdapter {
        /**
         * Set when page 1 is instantiated and null until then, which is why the page listener
         * checks it.
         */
        WizardStep1 step1;

        public WizardAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override public Fragment getItem(int position) {
            switch (position) {
                case 0: return new WizardStep0();
                case 1: return new WizardStep1();
                default:
                    // getCount is 2, so any other position means the pager and the adapter
                    // disagree.
                    throw new AssertionError(position);
            }
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // Using instantiateItem rather than getItem also catches a fragment restored by the
            // manager, so step1 points at the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 1) step1 = (WizardStep1) fragment;
            return fragment;
        }

        @Override public int getCount() {
            return 2;
        }
    }

    /**
     * Public way back to the first page; Back on page 1 also uses it.
     */
    public void doStep0() {
        wizard.setCurrentItem(0);
        focusContentView();
    }

    private void doStep1() {
        wizard.setCurrentItem(1);
    }

    @Override public void onBackPressed() {
        // Back on the identifier page steps back to the system choice; on page 0 the default
        // behaviour applies.
        if (wizard.getCurrentItem() == 1) {
            doStep0();
        } else {
            super.onBackPressed();
        }
    }

    @BindView(R.id.wizard) Wizard wizard;

    private WizardAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(this.<Toolbar>findViewById(R.id.activity_toolbar));

        adapter = new WizardAdapter(getSupportFragmentManager());
        // wizard is used right after super.onCreate, so the view binding must already be in place
        // by then.
        wizard.setAdapter(adapter);

        wizard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // empty
            }

            @Override public void onPageSelected(int position) {
                // When page 1 is reached, the soft keyboard is forced open and the identifier
                // input gets focus so the user can type at once. This is skipped while page 1 has
                // not been instantiated.
                if ((position == 1) && (adapter.step1 != null)) {
                    ViewUtil.forceSoftKeyboard(adapter.step1.editAmid);
                    adapter.step1.editAmid.requestFocus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        doStep0();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_add_account;
    }
}
