/*
 * Tests the form adapter, which copies the fields of a Data object into views found by the ids in
 * its BindInput annotations and reads the user's edits back through converters. setUp builds an
 * activity with EditTexts for name and amount and a CheckBox, registers a listener that logs init,
 * change and finished events as strings, and binds the form to the activity. Tests then reset the
 * form with data, edit the views and check getData, change tracking, conversion errors, changes
 * made by code, reading from a worker thread, and saving and restoring state through a Parcel.
 */
package ch.abacus.android.lib.viewmodel.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TrimmedTextConverter;
import ch.abacus.android.message.LogMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class FormAdapterTest {
    /**
     * Set on the views in setUp; they only need to match the component values in the annotations
     * on Data.
     */
    static final int NAME = 0x10001, AMOUNT = 0x10002, ACTIVE = 0x10003;

    /** Not parcelable: kept for the process when the state is saved. */
    public static class Account {
    }

    /**
     * Each BindInput field maps to the view with that id, through the named converter where one is
     * given; the BindProperty field has no view and is carried over from the data given to reset.
     */
    public static class Data {
        @BindInput(component = NAME, converter = TrimmedTextConverter.class)
        public String name;
        @BindInput(component = AMOUNT, converter = LongFixedPointConverter.class)
        public Long amount;
        @BindInput(component = ACTIVE)
        public boolean active;
        @BindProperty
        public Account account;
    }

    private final List<String> events = new ArrayList<>();
    private EditText name;
    private EditText amount;
    private CheckBox active;
    private FormAdapter<Data> form;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        name = new EditText(activity);
        name.setId(NAME);
        amount = new EditText(activity);
        amount.setId(AMOUNT);
        active = new CheckBox(activity);
        active.setId(ACTIVE);
        root.addView(name);
        root.addView(amount);
        root.addView(active);
        activity.setContentView(root);

        form = new FormAdapter<>(Data.class);
        // Events are logged as text with the component id and, for changes, the converted value,
        // e.g. "change 65538 725" for the amount.
        form.addOnInputChangedListener(new FormAdapter.EventListener() {
            public void onInit(int id, Object data) {
                events.add("init " + id);
            }

            public boolean onChange(int id, Object data) {
                events.add("change " + id + " " + data);
                return false;
            }

            public void onChangesStarted(int id, Object data) {
            }

            public void onChangesFinished(int id, Object data, boolean changed) {
                events.add("finished " + id + " " + changed);
            }

            public void onEditableStateChanged(int[] ids, boolean editable) {
            }

            public void onMessage(int id, LogMessage.Level level, CharSequence title, CharSequence message) {
            }
        });
        // Binding finds the views by id in the activity and reports init for bound components, as
        // the first test checks.
        form.bind(activity);
    }

    private Data data(String name, Long amount, boolean active) {
        Data data = new Data();
        data.name = name;
        data.amount = amount;
        data.active = active;
        data.account = new Account();
        return data;
    }

    @Test
    public void showsDataInViewsAndReadsTheUsersInputBack() {
        // The init event came from bind in setUp, before any data was set.
        assertTrue(events.contains("init " + AMOUNT));
        Data initial = data("Trip", 1250L, true);
        form.reset(initial);

        assertEquals("Trip", name.getText().toString());
        // 1250 is stored in hundredths and shown as 12.50.
        assertEquals("12.50", amount.getText().toString());
        assertTrue(active.isChecked());
        assertFalse(form.hasChanged());

        // The trimming converter drops the surrounding spaces, and "7,25" written with a comma is
        // read as 725 hundredths.
        name.setText("  Journey ");
        amount.setText("7,25");
        active.setChecked(false);

        Data input = form.getData();
        assertEquals("Journey", input.name);
        assertEquals(Long.valueOf(725), input.amount);
        assertFalse(input.active);
        // The unbound account is the same object that reset was given, not a copy.
        assertSame(initial.account, input.account);
        assertTrue(form.hasChanged());
        assertTrue(form.wasModifiedByUser(AMOUNT));
        assertTrue(events.contains("change " + AMOUNT + " 725"));
        assertTrue(events.contains("finished " + ACTIVE + " true"));

        form.consumeChanges();
        assertFalse(form.hasChanged());
        assertFalse(form.wasModifiedByUser());
    }

    /** A form reset to data without an amount shows the default amount, and untouched it has not changed. */
    @Test
    public void aDefaultShownByResetIsNoChange() {
        form.setDefaultData(data(null, 1250L, false));
        form.reset(data("Trip", null, false));

        // The default 1250 fills the amount missing from the reset data.
        assertEquals("12.50", amount.getText().toString());
        assertFalse(form.hasChanged());

        amount.setText("3");
        assertTrue(form.hasChanged());
    }

    @Test
    public void inputThatCannotBeConvertedShowsAMessageAndGivesNull() {
        form.reset(data("Trip", 1250L, false));
        // "12.345" has three decimals, more than the amount accepts, so getData yields null for
        // it, the view shows the error text and the adapter's state has the dirty bit set.
        amount.setText("12.345");

        assertNull(form.getData().amount);
        assertEquals("At most 2 decimal places are allowed", String.valueOf(amount.getError()));
        // getState is a bit set; masking with STATE_DIRTY checks that one flag whatever the others
        // are.
        assertEquals(ComponentAdapter.STATE_DIRTY, form.getComponentAdapterOrThrow(AMOUNT).getState() & ComponentAdapter.STATE_DIRTY);

        // A valid value clears the error on the next read.
        amount.setText("12.3");
        assertEquals(Long.valueOf(1230), form.getData().amount);
        assertNull(amount.getError());

        form.setHint(NAME, "Name");
        // A non-nullable component gets " *" appended to its hint; making it nullable again
        // restores the plain hint.
        form.getComponentAdapterOrThrow(NAME).setNullable(false);
        assertEquals("Name *", name.getHint().toString());
        form.getComponentAdapterOrThrow(NAME).setNullable(true);
        assertEquals("Name", name.getHint().toString());
    }

    @Test
    public void codeChangesCountAsTheUsersOnlyWhenNotified() {
        form.reset(data("Trip", 1250L, false));
        // With false the value is set as if by code: the view shows 3.00 but the user flag stays
        // off; with true, used next and by field name instead of id, it counts as the user's
        // change and fires finished.
        form.setCurrentValue(AMOUNT, 300L, false);
        assertEquals("3.00", amount.getText().toString());
        assertFalse(form.wasModifiedByUser());

        form.setCurrentValue("name", "Visit", true);
        assertTrue(form.wasModifiedByUser(NAME));
        assertTrue(events.contains("finished " + NAME + " true"));
    }

    /** Read on a worker thread (the account screen's sign-in in the browser), the form leaves its views to the main thread. */
    @Test
    public void dataReadOffTheMainThreadLeavesTheViewsToIt() throws Exception {
        form.reset(data("Trip", 1250L, false));
        amount.setText("12.345");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out: a view changed now asks its window
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // getData runs on a single worker thread and its future is awaited; the conversion fails
        // there, but the error reaches the view only once the main looper is idled below.
        Data read = worker.submit(form::getData).get();
        worker.shutdown();
        assertNull(read.amount);
        // Runs what the form posted to the main thread; only after this is the error expected on
        // the view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("At most 2 decimal places are allowed", String.valueOf(amount.getError()));
    }

    @Test
    public void stateSurvivesAParcel() {
        Data initial = data("Trip", 1250L, false);
        form.reset(initial);
        amount.setText("99");
        // The editable flag is part of the state too: after restoring, the amount view is
        // disabled.
        form.setEditable(false);

        Parcel parcel = Parcel.obtain();
        // Written to and read back from a real Parcel, so the state must be parcelable; the
        // non-parcelable account is still expected back as the same instance.
        parcel.writeParcelable(form.getState(), 0);
        parcel.setDataPosition(0);
        FormAdapter.State state = parcel.readParcelable(FormAdapter.State.class.getClassLoader());
        parcel.recycle();

        // Reset with other data first, so the checks show values coming from the state: the
        // entered 99 becomes 9900, Trip and the initial amount 1250 return, and AMOUNT still
        // counts as modified.
        form.reset(data(null, null, true));
        form.setState(state);

        Data restored = form.getData();
        assertEquals(Long.valueOf(9900), restored.amount);
        assertEquals("Trip", restored.name);
        assertSame(initial.account, restored.account);
        assertNotNull(form.getInitialData());
        assertEquals(Long.valueOf(1250), form.getInitialData().amount);
        assertTrue(form.wasModifiedByUser(AMOUNT));
        assertFalse(form.isEditable());
        assertFalse(amount.isEnabled());
    }
}
