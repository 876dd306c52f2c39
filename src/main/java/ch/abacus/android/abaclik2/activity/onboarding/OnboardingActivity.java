/*
 * Runs a four-page wizard that turns an incoming onboarding link into a configured account.
 * onCreate reads the link from the intent and shows page 0 while LookupAccountInfoTask resolves
 * the account's server details. On success page 1 shows them for confirmation, and its OK button
 * starts OnboardingTask behind page 2. A finished task makes the account current, opens the inbox
 * when this activity is its task's root, finishes and posts the result as a sticky event, while
 * any failure lands on page 3 with a message chosen by handle.
 */
package ch.abacus.android.abaclik2.activity.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.activity.account.FormData;
import ch.abacus.android.abaclik2.activity.account.LookupAccountInfoTask;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.widget.Wizard;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.util.concurrent.AbstractExecutionListener;
import ch.abacus.android.lib.widget.IconView;

import org.greenrobot.eventbus.EventBus;
import org.koin.java.KoinJavaComponent;

public class OnboardingActivity extends AbaCliKActivity {
    private static final String TAG = OnboardingActivity.class.getName();

    @BindView(R.id.wizard)
    Wizard              wizard;
    /**
     * Set by the adapter when the pager creates or restores page 1. doStep1 writes into its views,
     * so by then it must be non-null and its view bound.
     */
    private WizardStep1 wizardStep1;
    /**
     * Set the same way for page 3 and read by doStep3.
     */
    private WizardStep3 wizardStep3;

    /**
     * The onboarding link from the intent. The steps read their client token, login hint, login
     * secret and user GUID from its query parameters.
     */
    private Uri         link;
    /**
     * Result of the lookup in doStep0. doStep1 displays it and doStep2 passes it to
     * OnboardingTask, so it must be set before either runs.
     */
    private AccountInfo accountInfo;

    @SuppressWarnings ( {
            "WeakerAccess", "RedundantSuppression"
    } )
    public AbaCliKAccountManager accountManager;
    EventBus                     eventBus;

    public class WizardAdapter extends FragmentStatePagerAdapter {
        public WizardAdapter ( final FragmentManager fm ) {
            super ( fm );
        }

        @NonNull
        @Override
        public Fragment getItem ( final int position ) {
            // Positions map one to one to the step fragments. For example, position 1 builds a new
            // WizardStep1 and remembers it, while position 4 or above lies outside getCount and
            // throws AssertionError.
            switch ( position ) {
                case 0:
                    return new WizardStep0 ( );
                case 1:
                    wizardStep1 = new WizardStep1 ( );
                    return wizardStep1;
                case 2:
                    return new WizardStep2 ( );
                case 3:
                    wizardStep3 = new WizardStep3 ( );
                    return wizardStep3;
                default:
                    throw new AssertionError ( position );
            }
        }

        @NonNull
        @Override
        public Object instantiateItem ( @NonNull final ViewGroup container, final int position ) {
            // The state-saving adapter can return a fragment it restored without calling getItem,
            // for instance after the activity is recreated. The step references are therefore
            // refreshed from whichever instance is actually shown.
            final Object item = super.instantiateItem ( container, position );
            if ( item instanceof WizardStep1 ) {
                wizardStep1 = ( WizardStep1 ) item;
            } else if ( item instanceof WizardStep3 ) {
                wizardStep3 = ( WizardStep3 ) item;
            }
            return item;
        }

        /**
         * Four pages, positions 0 to 3, matching the cases in getItem.
         */
        @Override
        public int getCount ( ) {
            //noinspection MagicNumber
            return 4;
        }
    }

    public OnboardingActivity ( ) {
        // Dependencies are fetched from Koin in the constructor, so they already exist when
        // onCreate and the task callbacks use them.
        accountManager = KoinJavaComponent.get ( AbaCliKAccountManager.class );
        eventBus = KoinJavaComponent.get ( EventBus.class );
    }

    @Override
    protected int getLayoutId ( ) {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void onCreate ( final Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setSupportActionBar ( findViewById ( R.id.activity_toolbar ) );

        // Precondition: the launching intent carries the link under OnboardingExtra.LINK, because
        // doStep0 dereferences it right away.
        link = getIntent ( ).getParcelableExtra ( OnboardingExtra.LINK.key );

        // The adapter must be attached before doStep0 moves the pager to page 0.
        wizard.setAdapter ( new WizardAdapter ( getSupportFragmentManager ( ) ) );
        doStep0 ( );
    }

    public void doStep0 ( ) {
        // show connecting
        wizard.setCurrentItem ( 0 );

        // The lookup uses the link's client token as the account id and no authentication, only to
        // obtain the AccountInfo that later steps need.
        final FormData formData = new FormData ( );
        formData.accountType = AbaCliKAccount.Type.ABACUS;
        formData.amid = link.getQueryParameter ( OnboardingParameter.CLIENT_TOKEN.key );
        formData.authType = AbaCliKAccount.AuthType.NONE;

        // lookup account
        final LookupAccountInfoTask task = new LookupAccountInfoTask ( this, formData, null, message -> { }, null );
        // Scheduled in the CREATED lifecycle scope. A failure goes through handle to page 3, and a
        // success stores accountInfo before doStep1 reads it.
        scheduleAsyncTask ( TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener < LookupAccountInfoTask.Result > ( ) {
            @Override
            public void onExecutionFailed ( final Throwable throwable ) {
                OnboardingActivity.this.handle ( throwable );
            }

            @Override
            public void onExecutionFinished ( final LookupAccountInfoTask.Result result ) {
                accountInfo = result.accountInfo;
                doStep1 ( );
            }
        }, null );
    }

    private void doStep1 ( ) {
        wizard.setCurrentItem ( 1 );

        wizardStep1.abacusMandant.setText ( String.valueOf ( accountInfo.mandant ) );
        wizardStep1.abacusServer.setText ( accountInfo.url );
        // The user field shows the login hint taken from the link, not data from the lookup.
        wizardStep1.abacusUser.setText ( link.getQueryParameter ( OnboardingParameter.LOGIN_HINT.key ) );
    }

    private void doStep2 ( ) {
        // show connecting
        wizard.setCurrentItem ( 2 );

        // All credentials come straight from the link. Inside the task, loginSecret decides
        // whether a token exchange happens, and userGuid is the remote user id used when it does
        // not.
        final OnboardingTask.Parameters parameters = new OnboardingTask.Parameters ( );
        parameters.accountInfo = accountInfo;
        parameters.clientToken = link.getQueryParameter ( OnboardingParameter.CLIENT_TOKEN.key );
        parameters.loginHint = link.getQueryParameter ( OnboardingParameter.LOGIN_HINT.key );
        parameters.loginSecret = link.getQueryParameter ( OnboardingParameter.LOGIN_SECRET.key );
        parameters.userGuid = link.getQueryParameter ( OnboardingParameter.USER_GUID.key );

        // launch onboarding task
        final OnboardingTask task = new OnboardingTask ( this, parameters );
        scheduleAsyncTask ( TaskManager.LifecycleScope.CREATED, task, new AbstractExecutionListener < OnboardingTask.Result > ( ) {
            @Override
            public void onExecutionFailed ( final Throwable throwable ) {
                OnboardingActivity.this.handle ( throwable );
            }

            @Override
            public void onExecutionFinished ( final OnboardingTask.Result result ) {
                // The account becomes current before the inbox is opened or this activity closes.
                accountManager.setCurrentAccount ( result.account );
                // if not launched on top of application -> open inbox
                if ( isTaskRoot ( ) ) {
                    startActivity ( new Intent ( OnboardingActivity.this, InboxActivity.class ) );
                }
                // The result is posted after finish. Because the event is sticky, a subscriber
                // that registers later still receives the most recent result.
                finish ( );
                eventBus.postSticky ( result );
            }
        }, null );
    }

    private void doStep3 ( @StringRes final int errorMessageId ) {
        // show result
        wizard.setCurrentItem ( 3 );
        // errorMessageId is a string resource. Only the revalidation case swaps the icon to the
        // retry drawable, and every other error keeps the layout's default icon.
        wizardStep3.error.setText ( errorMessageId );
        if ( errorMessageId == R.string.error_onboarding_failed_revalidating ) {
            wizardStep3.icon.setIconResource ( R.drawable.ic_wizard_retry );
        }
    }

    private void handle ( @NonNull final Throwable throwable ) {
        AbaLog.Companion.wtf ( TAG, throwable );
        // Every failure is logged at wtf level. An OnboardingException supplies its own errorCode,
        // for example error_onboarding_failed for a rejected token exchange, while any other
        // throwable shows error_unexpected.
        doStep3 ( throwable instanceof OnboardingException
                ? ( ( OnboardingException ) throwable ).errorCode
                : R.string.error_unexpected );
    }

    /**
     * Pages 0 and 2 only inflate their layouts and are shown while a task runs.
     */
    public static class WizardStep0 extends Fragment {
        @Nullable
        @Override
        public View onCreateView ( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
            return inflater.inflate ( R.layout.fragment_onboarding_wizard_step0, container, false );
        }

        @CallSuper
        @Override
        public void onViewCreated ( @NonNull final View view, @Nullable final Bundle savedInstanceState ) {
            super.onViewCreated ( view, savedInstanceState );
            ButterKnife.bind ( this, view );
        }
    }

    public static class WizardStep1 extends Fragment {
        @BindView(R.id.abacusMandant)
        TextView abacusMandant;
        @BindView(R.id.abacusServer)
        TextView abacusServer;
        @BindView(R.id.abacusUser)
        TextView abacusUser;

        @Nullable
        @Override
        public View onCreateView ( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
            return inflater.inflate ( R.layout.fragment_onboarding_wizard_step1, container, false );
        }

        @CallSuper
        @Override
        public void onViewCreated ( @NonNull final View view, @Nullable final Bundle savedInstanceState ) {
            super.onViewCreated ( view, savedInstanceState );
            ButterKnife.bind ( this, view );
        }

        @OnClick(R.id.buttonCancel)
        public void onClickCancel ( ) {
            final Activity activity = getActivity ( );
            // getActivity returns null once the fragment is detached, so a late click does
            // nothing.
            if ( activity != null ) {
                activity.finish ( );
            }
        }

        @OnClick(R.id.buttonOk)
        public void onClickOk ( ) {
            // The cast relies on the fragment being hosted by OnboardingActivity, which holds for
            // pages built by WizardAdapter.
            final OnboardingActivity activity = ( OnboardingActivity ) getActivity ( );
            if ( activity != null ) {
                // doStep2 is private, but it is reachable here because WizardStep1 is nested in
                // OnboardingActivity.
                activity.doStep2 ( );
            }
        }
    }

    public static class WizardStep2 extends Fragment {
        @Nullable
        @Override
        public View onCreateView ( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
            return inflater.inflate ( R.layout.fragment_onboarding_wizard_step2, container, false );
        }

        @CallSuper
        @Override
        public void onViewCreated ( @NonNull final View view, @Nullable final Bundle savedInstanceState ) {
            super.onViewCreated ( view, savedInstanceState );
            ButterKnife.bind ( this, view );
        }
    }

    public static class WizardStep3 extends Fragment {
        @BindView(R.id.error)
        TextView error;
        @BindView(R.id.icon)
        IconView icon;

        @Nullable
        @Override
        public View onCreateView ( @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
            return inflater.inflate ( R.layout.fragment_onboarding_wizard_step3, container, false );
        }

        @CallSuper
        @Override
        public void onViewCreated ( @NonNull final View view, @Nullable final Bundle savedInstanceState ) {
            super.onViewCreated ( view, savedInstanceState );
            ButterKnife.bind ( this, view );
        }

        /**
         * Closing from the error page finishes the activity; this page offers no retry.
         */
        @OnClick(R.id.buttonClose)
        public void onClickClose ( ) {
            final Activity activity = getActivity ( );
            if ( activity != null ) {
                activity.finish ( );
            }
        }
    }
}
