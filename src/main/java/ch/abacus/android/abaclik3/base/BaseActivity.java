package ch.abacus.android.abaclik3.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.abacus.android.abaclik3.utils.TransitionUtilsKt;
import ch.abacus.android.lib.annotation.Accessibility;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.annotation.OnPermissionRequestResult;
import ch.abacus.android.lib.annotation.RequireClass;
import ch.abacus.android.lib.annotation.RequireConstructor;
import ch.abacus.android.lib.util.SparseArrayUtils;
import ch.abacus.android.lib.util.android.ActivityUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

/** The base activity.
 * <p/> This base implementation provides the following additional features:
 * </p>
 * <ul>
 * <li>Calling of {@link OnActivityResult} &#064;OnActivityResult annotated activity result listener
 * methods in {@link #dispatchActivityResult(int, int, Intent)}.
 * </li>
 * <li>Calling of {@link OnPermissionRequestResult} annotated permission result listener methods.
 * </li>
 * <li>Re-using of request codes without conflicting request codes through
 * {@link #startActivityForResult(Intent, int, Bundle)}.</li>
 * <li>Guarded execution of a {@link Runnable} on the UI-Thread through
 * {@link #postToUiThread(Runnable)}.</li>
 * <li>View binding via ButterKnife or a {@link ViewBinding}.</li>
 * <li>Focusing of the content view through {@link #focusContentView()}.</li>
 * </ul>
 *
 * Transitions: the activity is initialized as a transition receiving activity on creation
 * (Also see the TransitionUtils functions)
 *
 */
@RequireClass(access = Accessibility.PUBLIC)
@RequireConstructor(access = Accessibility.PUBLIC)
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getName();
    /**
     * Keys are prefixed with the class name so they do not collide with state keys that subclasses
     * put into the same Bundle.
     */
    private static final String STATE_INTENT_RESULT_USER_DATA = TAG + ":intentResultUserData";
    private static final String STATE_REQUEST_CODE_MAPPING = TAG + ":requestCodes";

    private Unbinder butterKnifeUnbinder;

    private SparseArray<Bundle> intentResultUserData = new SparseArray<>();

    /**
     * Maps the request code sent to the framework to the code the caller passed in. It is saved
     * with the instance state so results arriving after recreation can still be mapped back.
     */
    private SparseIntArray requestCodes = new SparseIntArray();
    private ViewBinding binding;

    private final Collection<ActivityResult> activityResults = new ArrayList<>();

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, so posted
     * runnables run on that thread.
     */
    private final Handler handler = new Handler();

    private volatile boolean restarted = false;
    private volatile boolean started = false;
    private volatile boolean resumed = false;

    /**
     * Return true if the activity is in the started state. Under the covers, this indicates
     * that the activity has been started and onStart was dispatched but {@link #onStop()} has not been
     * entered.
     *
     * @return true if the activity is in the started state.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Return true once {@link #onRestart()} has been called.
     *
     * @return true if the activity is in the restarted state
     */
    public boolean isRestarted() {
        return restarted;
    }

    /**
     * Returns true if {@link #onResume} has been called and {@link #onPause} has not been called since.
     *
     * @return True if the activity is in the resumed state.
     */
    public boolean isResumedCompat() {
        return resumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSparseParcelableArray(STATE_INTENT_RESULT_USER_DATA, intentResultUserData);
        outState.putIntArray(STATE_REQUEST_CODE_MAPPING, SparseArrayUtils.toIntArray(requestCodes));
    }

    /**
     * @return layout specific ViewBinding or null
     */
    protected ViewBinding getBaseBinding() {
        return binding;
    }

    /**
     * Renders the layoutBinding view for this Activity (by calling {@link #setContentView(View)}) and initializes field and method
     * injections using butterknife.
     * @param savedInstanceState May be null if this is the first creation of this activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable activity transitions
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        // The transition feature above has to be requested before setContentView below, or the
        // framework throws. If both a binding and a layout id are given, the binding wins.
        int layout = getLayoutId();
        ViewBinding viewBinding = getLayoutBinding();

        binding = viewBinding;

        // Check for layout config errors
        if (layout == 0 && viewBinding == null) {
            AbaLog.Companion.d("BaseActivity", "you have to set a layout or layoutBinding for your activity");
        } else if (viewBinding != null) {
            setContentView(binding.getRoot());
        } else {
            setContentView(getLayoutId());
        }

        // Restore attributes
        if (savedInstanceState != null) {
            // Either value may come back null if its key is missing. The checks below replace null
            // with empty collections.
            intentResultUserData = savedInstanceState.getSparseParcelableArray(STATE_INTENT_RESULT_USER_DATA);
            requestCodes = SparseArrayUtils.fromIntArray(savedInstanceState.getIntArray(STATE_REQUEST_CODE_MAPPING));

        }

        // Check attributes
        if (intentResultUserData == null) {
            intentResultUserData = new SparseArray<>();
        }
        if (requestCodes == null) {
            requestCodes = new SparseIntArray();
        }

        //Init ButterKnife
        butterKnifeUnbinder = ButterKnife.bind(this);

        // Init Transition specific Stuff
        setupTransition();
    }

    private void setupTransition() {
        TransitionUtilsKt.initTransitionReceivingActivity(this, android.R.id.content);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // This is never reset. It stays true for the rest of this instance's life.
        restarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;

        // Results queued while the activity was stopped are dispatched here, in arrival order,
        // once started is true.
        if (!activityResults.isEmpty()) {
            for (ActivityResult activityResult : activityResults) {
                dispatchActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);
            }
            activityResults.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // A negative code asks for no result, so it is passed on unmapped.
        if (requestCode >= 0) {
            // The framework sees uniqueCode, and the caller's code is stored under it.
            // dispatchActivityResult maps it back and removes the entry, so two pending starts
            // with the same caller code do not clash.
            int uniqueCode = SparseArrayUtils.getFreeKey(requestCodes, 1);
            requestCodes.put(uniqueCode, requestCode);
            super.startActivityForResult(intent, uniqueCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Posts the runnable to the UI thread; it is only run if the activity is still started.
     */
    protected void postToUiThread(final Runnable runnable) {
        // isStarted() is checked when the runnable runs, not when it is posted. Work posted before
        // onStop is dropped if it runs afterwards.
        handler.post(() -> {
            if (isStarted()) {
                runnable.run();
            }
        });
    }

    /**
     * Updates the FocusedView for AccessibilityServices after Transitions or View-Changes
     */
    protected void focusContentView() {
        View view = ActivityUtils.getContentView(this);
        if (view != null) {
            // The view must also be focusable in touch mode, or requestFocus does nothing while
            // the device is in touch mode.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public void startActivityForResultWithUserData(Intent intent, int requestCode, Bundle options, Bundle userData) {
        if (requestCode >= 0) {
            // One code keys both requestCodes and intentResultUserData, so dispatch finds the
            // caller's code and the user data together.
            int uniqueCode = SparseArrayUtils.getFreeKey(requestCodes, 1);
            requestCodes.put(uniqueCode, requestCode);
            this.intentResultUserData.put(uniqueCode, userData);
            super.startActivityForResult(intent, uniqueCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Here super sees the framework's code. Dispatch calls super again with the mapped code.
        super.onActivityResult(requestCode, resultCode, data);

        // Results arriving while the activity is not started are queued until onStart().
        if (!started) {
            // The Intent is held until onStart and dispatched there.
            activityResults.add(new ActivityResult(requestCode, resultCode, data));
            return;
        }

        dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches the activity result into the '@OnActivityResult' annotated methods of the activity.
     *
     * @param requestCode The code passed to the original invocation of startActivityForResult.
     * @param resultCode  The result (or error) code of the called activity.
     * @param data        The Intent containing the result of the called activity.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes with no entry, such as negative ones, are dispatched unchanged.
        int mappedRequestCode = requestCode;
        int mappedIndex = requestCodes.indexOfKey(requestCode);
        if (mappedIndex >= 0) {
            mappedRequestCode = requestCodes.valueAt(mappedIndex);
            // The entry is removed after one use, so its key can be handed out again.
            requestCodes.removeAt(mappedIndex);
        }

        Bundle userData = null;
        int userDataIndex = intentResultUserData.indexOfKey(requestCode);
        if (userDataIndex >= 0) {
            userData = intentResultUserData.valueAt(userDataIndex);
            intentResultUserData.removeAt(userDataIndex);
        }

        super.onActivityResult(mappedRequestCode, resultCode, data);
        onActivityResult(mappedRequestCode, resultCode, data, userData);

        // The walk goes from the concrete class up through every superclass. getDeclaredMethods
        // also returns non-public methods, so every annotated declaration on the way is
        // considered.
        Class<?> activityClass = getClass();
        while (activityClass != null) {
            Method[] methods = activityClass.getDeclaredMethods();
            for (Method method : methods) {
                OnActivityResult onActivityResultAnnotation = method.getAnnotation(OnActivityResult.class);
                boolean isEquals = false;
                if (onActivityResultAnnotation != null) {
                    int[] mappedRequestCodes = onActivityResultAnnotation.value();
                    for (int mappedRequestCodeItem : mappedRequestCodes) {
                        isEquals = mappedRequestCodeItem == mappedRequestCode;
                        if (isEquals) {
                            break;
                        }
                    }
                }
                if (isEquals) {
                    // Only access, final, synchronized and native modifiers are allowed. Static or
                    // abstract handlers are skipped without any log.
                    if ((method.getModifiers() & ~(Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE
                            | Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE)) == 0) {
                        Object[] args = null;
                        Class<?>[] argsClasses = method.getParameterTypes();
                        // The first parameter must be exactly int. Intent and Bundle parameters
                        // may also be declared as a supertype such as Object. The request code
                        // itself is never passed, because the annotation already selected it.
                        if (argsClasses.length == 2 && argsClasses[0].isAssignableFrom(int.class)
                                && argsClasses[1].isAssignableFrom(Intent.class)) {
                            args = new Object[]{ resultCode, data};
                        } else if (argsClasses.length == 3 && argsClasses[0].isAssignableFrom(int.class)
                                && argsClasses[1].isAssignableFrom(Intent.class)
                                && argsClasses[2].isAssignableFrom(Bundle.class)) {
                            args = new Object[]{ resultCode, data, userData};
                        }

                        if (args != null) {
                            try {
                                method.setAccessible(true);
                                method.invoke(BaseActivity.this, args);
                            } catch (InvocationTargetException e) {
                                // Exceptions thrown by the handler itself are rethrown. Reflection
                                // failures such as IllegalAccessException are only logged, and
                                // that handler is skipped.
                                throw new RuntimeException("Result callback method has thrown an exception", e);
                            } catch (Exception e) {
                                AbaLog.Companion.e(TAG, "Failed to invoke ch.abacus.android.lib.activity result handler", e);
                            }
                        } else {
                            AbaLog.Companion.e(TAG, "Result callback method has invalid signature: " + method);
                        }
                    }
                }
            }
            activityClass = activityClass.getSuperclass();
        }
    }

    /**
     * This is called once per result with the mapped request code and the user data, or null if
     * none was stored, before the annotated handlers run.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data, Bundle bundle) {

    }

    /**
     * Dispatches the permission request result into the '@OnPermissionRequestResult' annotated methods of the activity.
     *
     * @param requestCode  The code passed to the permission request
     * @param permissions  The permissions that has been requested
     * @param grantResults The result for each individual permission
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Class<?> activityClass = getClass();
        while (activityClass != null) {
            Method[] methods = activityClass.getDeclaredMethods();
            for (Method method : methods) {
                OnPermissionRequestResult onPermissionRequestAnnotation = method.getAnnotation(OnPermissionRequestResult.class);
                // The permission annotation holds a single code. Permission codes are not mapped
                // through requestCodes.
                boolean isEquals = onPermissionRequestAnnotation != null && onPermissionRequestAnnotation.value() == requestCode;
                if (isEquals) {
                    if ((method.getModifiers() & ~(Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE
                            | Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE)) == 0) {
                        Object[] args = null;
                        Class<?>[] argsClasses = method.getParameterTypes();
                        if (argsClasses.length == 2 && argsClasses[0].isAssignableFrom(String[].class) && argsClasses[1].isAssignableFrom(int[].class)) {
                            args = new Object[]{ permissions, grantResults};
                        }

                        if (args != null) {
                            try {
                                method.setAccessible(true);
                                method.invoke(BaseActivity.this, args);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException("Result callback method has thrown an exception", e);
                            } catch (Exception e) {
                                AbaLog.Companion.e(TAG, "Failed to invoke ch.abacus.android.lib.activity result handler", e);
                            }
                        } else {
                            AbaLog.Companion.e(TAG, "Result callback method has invalid signature: " + method);
                        }
                    }
                }
            }
            activityClass = activityClass.getSuperclass();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        // The flag is cleared before super.onStop, so results arriving during or after the stop
        // are queued and posted runnables are skipped.
        started = false;
        super.onStop();
    }

    /**
     * Unbinds the views bound by butterknife.
     */
    @Override
    protected void onDestroy() {
        // This assumes onCreate has run, since it set the unbinder.
        butterKnifeUnbinder.unbind();
        super.onDestroy();
    }

    @Nullable
    protected ViewBinding getLayoutBinding() {
        return null;
    }

    /**
     * Can be used by the derived activity class to specify a layout resource for itself.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Holds one result received while the activity was stopped, until onStart dispatches it.
     */
    private static class ActivityResult {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        private ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

}
