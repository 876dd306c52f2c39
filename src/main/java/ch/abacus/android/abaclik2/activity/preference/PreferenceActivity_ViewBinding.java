/*
 * Binds PreferenceActivity's annotated view fields and handlers to the views of a given root, and
 * undoes that in unbind. The constructor looks up each required view by id, stores it in the
 * activity's field, and attaches listeners that call the matching activity method. Views that
 * carry listeners are also kept in private fields, so unbind can detach those listeners. unbind
 * must be called only once; a second call throws.
 */
package ch.abacus.android.abaclik2.activity.preference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity_ViewBinding;
import ch.abacus.android.abaclik2.widget.ExpandableListView;

public class PreferenceActivity_ViewBinding extends AbaCliKActivity_ViewBinding {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private PreferenceActivity target;

  private View addAccountButtonView;

  private View addDeepboxButtonView;

  private View betaTestingLayoutView;

  private View forceCrashButtonView;

  private View generateTestDataButtonView;

  private View showLogButtonView;

  public PreferenceActivity_ViewBinding(PreferenceActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PreferenceActivity_ViewBinding(final PreferenceActivity target, View source) {
    // The superclass binds the base activity's views first.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, so a missing view fails
    // during binding, not later on first use.
    target.accountList = Utils.findRequiredViewAsType(source, R.id.account_list, "field 'accountList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_add_account, "field 'addAccountButton' and method 'onAddAccountClicked'");
    target.addAccountButton = view;
    addAccountButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive right after another, which guards
    // handlers such as the one that starts a new screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAccountClicked();
      }
    });
    target.deepboxList = Utils.findRequiredViewAsType(source, R.id.deepbox_list, "field 'deepboxList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_add_deepbox, "field 'addDeepboxButton' and method 'onAddDeepboxClicked'");
    target.addDeepboxButton = view;
    addDeepboxButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddDeepboxClicked();
      }
    });
    target.testModePreferences = Utils.findRequiredView(source, R.id.test_mode_preferences, "field 'testModePreferences'");
    target.godModePreferences = Utils.findRequiredView(source, R.id.god_mode_preferences, "field 'godModePreferences'");
    target.otherPreferencesList = Utils.findRequiredViewAsType(source, R.id.other_preferences_list, "field 'otherPreferencesList'", ExpandableListView.class);
    target.appLockSwitch = Utils.findRequiredView(source, R.id.app_lock_switch, "field 'appLockSwitch'");
    view = Utils.findRequiredView(source, R.id.beta_testing_layout, "method 'onClickBetaTesting'");
    betaTestingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBetaTesting();
      }
    });
    // This view gets both a click listener and a long-click listener, and both are removed in
    // unbind.
    view = Utils.findRequiredView(source, R.id.force_crash_button, "method 'onClickForceCrash' and method 'onLongPressForceCrashLong'");
    forceCrashButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForceCrash();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongPressForceCrashLong();
      }
    });
    view = Utils.findRequiredView(source, R.id.generate_test_data_button, "method 'onClickGenerateTestData'");
    generateTestDataButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the handler can disable that same button.
        target.onClickGenerateTestData(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_log_button, "method 'onClickShowLog'");
    showLogButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowLog();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before any other work, so a second
    // call fails the null check.
    PreferenceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's bound fields are set to null, so they no longer point at views after
    // unbinding.
    target.accountList = null;
    target.addAccountButton = null;
    target.deepboxList = null;
    target.addDeepboxButton = null;
    target.testModePreferences = null;
    target.godModePreferences = null;
    target.otherPreferencesList = null;
    target.appLockSwitch = null;

    addAccountButtonView.setOnClickListener(null);
    addAccountButtonView = null;
    addDeepboxButtonView.setOnClickListener(null);
    addDeepboxButtonView = null;
    betaTestingLayoutView.setOnClickListener(null);
    betaTestingLayoutView = null;
    forceCrashButtonView.setOnClickListener(null);
    forceCrashButtonView.setOnLongClickListener(null);
    forceCrashButtonView = null;
    generateTestDataButtonView.setOnClickListener(null);
    generateTestDataButtonView = null;
    showLogButtonView.setOnClickListener(null);
    showLogButtonView = null;

    // The superclass is unbound last, mirroring the constructor, which binds it first.
    super.unbind();
  }
}
