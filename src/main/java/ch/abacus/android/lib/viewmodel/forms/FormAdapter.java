/*
 * Binds the annotated public fields of a data class to views by id and moves values between them
 * through converters. The constructor turns each annotated field into a Binding; bind then finds
 * each view and creates its component adapter, converter and list adapter. A field whose view is
 * missing keeps its value inside its Binding. Each component adapter reports user changes to
 * componentListener, which tracks the start value and passes events on to the EventListeners.
 * Whole forms can be saved as Bundles, with objects that fit no Bundle held in a static memory
 * map.
 */
package ch.abacus.android.lib.viewmodel.forms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindList;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.annotation.BindProperty;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.forms.text.EditTextAdapter;
import ch.abacus.android.lib.viewmodel.forms.text.PasswordConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.serialization.EntitySerializer;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;
import ch.abacus.android.lib.widget.InputLayout;
import ch.abacus.android.lib.widget.ItemView;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.textfield.TextInputLayout;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds the public fields of a form data class to the views of a screen. Fields marked BindInput,
 * BindListInput or BindList are shown in the view with the given id through their converter;
 * BindProperty fields are kept by the form alone. getData reads the views into a new data object,
 * converting each value and showing conversion errors at its view; setCurrentData shows a data
 * object. The form tells its EventListeners about the user's changes, and can save and restore
 * its whole state.
 *
 * @param <D> the form data class; it needs a public no-argument constructor
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FormAdapter<D> {
    private static final String TAG = FormAdapter.class.getName();
    // Suffix of the key under which putValue stores a MEMORY token in place of the value;
    // bundleToDto checks for it first.
    private static final String REF_SUFFIX = "$ref";
    // How a field is bound: an input view, a list with a selectable value, a list alone, or a
    // property the form keeps with no view.
    private static final int KIND_INPUT = 0, KIND_LIST_INPUT = 1, KIND_LIST = 2, KIND_PROPERTY = 3;
    /** Values that fit no Bundle, kept for this process under the token saved in their place. */
    private static final Map<String, Object> MEMORY = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            // Access order, from the true passed above, means that once more than 256 entries are
            // held, the one least recently put or read is dropped. A Bundle whose token was
            // dropped then restores null for that field.
            return size() > 256;
        }
    };

    /**
     * Hears of the form's components and of the user's changes.
     */
    public interface EventListener {
        /** A component was bound. */
        void onInit(int id, Object data);

        /** The user changed a value; returning true takes the change over from the form. */
        boolean onChange(int id, Object data);

        /**
         * Carries the value the change starts from, which is the last one the form knew, not what
         * the view shows.
         */
        void onChangesStarted(int id, Object data);

        /** The user finished changing a value; changed tells whether it differs from before. */
        void onChangesFinished(int id, Object data, boolean changed);

        /**
         * An empty ids array means the whole form.
         */
        void onEditableStateChanged(int[] ids, boolean editable);

        /**
         * Sent when a converter throws, with the field name as the title.
         */
        void onMessage(int id, LogMessage.Level level, CharSequence title, CharSequence message);
    }

    /**
     * Visits component adapters; returning true ends the visit.
     */
    public interface AdapterVisitor {
        boolean visit(ComponentAdapter adapter);
    }

    /**
     * Hears of the helpers the form creates while binding.
     */
    public interface LifeCycleCallbacks {
        void onDataAdapterCreated(Object adapter);

        void onComponentAdapterCreated(ComponentAdapter adapter);

        /**
         * Called from bind for every binding that has a serializer, even when its view is missing.
         */
        void onSerializerCreated(Serializer serializer);

        /**
         * Called once for every binding during bind, properties included, after the default
         * converter is in place.
         */
        void onConverterCreated(Converter<?, ?> converter);
    }

    /**
     * The saved state of a form: current, initial and default data, which components the user
     * changed, and whether the form is editable.
     */
    public static class State implements Parcelable {
        final Bundle current;
        final Bundle initial;
        final Bundle defaults;
        /**
         * Ids and field names of the bindings the user modified, in binding order; setState
         * restores them by name.
         */
        final int[] modifiedIds;
        final String[] modifiedNames;
        final boolean editable;

        State(Bundle current, Bundle initial, Bundle defaults, int[] modifiedIds, String[] modifiedNames, boolean editable) {
            this.current = current;
            this.initial = initial;
            this.defaults = defaults;
            this.modifiedIds = modifiedIds;
            this.modifiedNames = modifiedNames;
            this.editable = editable;
        }

        /**
         * Reads in exactly the order writeToParcel writes, so a change to either must be made to
         * both.
         */
        protected State(Parcel in) {
            // The bundles may hold values of the app's own classes, so State's class loader is
            // handed in to unparcel them.
            final ClassLoader loader = State.class.getClassLoader();
            current = in.readBundle(loader);
            initial = in.readBundle(loader);
            defaults = in.readBundle(loader);
            modifiedIds = in.createIntArray();
            modifiedNames = in.createStringArray();
            editable = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBundle(current);
            dest.writeBundle(initial);
            dest.writeBundle(defaults);
            dest.writeIntArray(modifiedIds);
            dest.writeStringArray(modifiedNames);
            dest.writeInt(editable ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    // One bound field: its annotation data, fixed at construction; the converter, serializer and
    // adapters that bind sets up; and the values the form tracks for it.
    private static final class Binding {
        final Field field;
        final int id;
        final int kind;
        final Class<?> listAdapterClass;
        final Class<? extends ComponentAdapter> adapterClass;
        /**
         * Null until bind when the annotation names no converter; bind puts a NOOPConverter there.
         */
        Converter converter;
        Serializer serializer;
        ComponentAdapter adapter;
        Object listAdapter;
        /**
         * The field's value while no view holds it, as for properties and for components missing
         * from the layout.
         */
        Object value;
        /** The value last shown by the form or left by the user's last change. */
        Object lastValue;
        /**
         * The value a user change started from. It is set when changes start and cleared when they
         * finish, and is compared with the final value to tell listeners whether anything changed.
         */
        Object startValue;
        /**
         * Set by user changes and by setCurrentValue with notify; cleared by reset, consumeChanges
         * and setState.
         */
        boolean userModified;

        Binding(Field field, int id, int kind, Class<?> listAdapterClass, Class<? extends ComponentAdapter> adapterClass) {
            this.field = field;
            this.id = id;
            this.kind = kind;
            this.listAdapterClass = listAdapterClass;
            this.adapterClass = adapterClass;
        }
    }

    private final Class<D> dataClass;
    private final List<Binding> bindings = new ArrayList<>();
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    // Receives the events of every component adapter and finds their binding by comparing adapter
    // references.
    private final ComponentAdapter.Listener componentListener = new ComponentAdapter.Listener() {
        @Override
        public void onChangesStarted(ComponentAdapter<?, ?> adapter) {
            final Binding b = find(adapter);
            // The view already shows the new value; the change starts from the last known one.
            b.startValue = b.lastValue;
            fireChangesStarted(b.id, b.startValue);
        }

        @Override
        public void onValueChanged(ComponentAdapter<?, ?> adapter) {
            final Binding b = find(adapter);
            // The field is marked as modified even when a listener takes the change over.
            b.userModified = true;
            final Set<ValidationError> errors = new LinkedHashSet<>();
            final Object value = currentValue(b, errors);
            // Conversion errors are shown only when no listener takes the change. While another
            // event is being dispatched, fireChange returns false, so the errors are shown then
            // too.
            if (!fireChange(b.id, value)) {
                b.adapter.setConversionErrors(new ArrayList<>(errors));
            }
        }

        @Override
        public void onChangesFinished(ComponentAdapter<?, ?> adapter) {
            final Binding b = find(adapter);
            // Reads the view again without collecting errors. lastValue becomes what the user
            // left, so the next change starts from it.
            final Object value = currentValue(b, null);
            b.lastValue = value;
            // Whether it changed is judged by the converter's compareB, so with
            // LongFixedPointConverter text going from "1.5" to "1.50" is 150 both times and counts
            // as unchanged.
            fireChangesFinished(b.id, value, compare(b, b.startValue, value) != 0);
            b.startValue = null;
        }
    };
    private LifeCycleCallbacks lifeCycleCallbacks;
    private D initialData;
    private D defaultData;
    private boolean editable = true;
    // Depth of change-event dispatch. Change, start and finish events raised while a listener
    // handles one, for example by calling setCurrentValue with notify, are dropped, not queued.
    // Editable and message events ignore this counter.
    private int dispatching;

    public FormAdapter(Class<D> dataClass) {
        this.dataClass = dataClass;
        // getFields yields public fields, inherited ones included. The bindings keep the order it
        // returns, and visitAdapters and the event order follow that order.
        for (Field field : dataClass.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            final BindInput input = field.getAnnotation(BindInput.class);
            final BindListInput listInput = field.getAnnotation(BindListInput.class);
            final BindList list = field.getAnnotation(BindList.class);
            final BindProperty property = field.getAnnotation(BindProperty.class);
            final Binding b;
            // When a field carries several annotations, BindInput wins, then BindListInput, then
            // BindList, then BindProperty.
            if (input != null) {
                b = new Binding(field, input.component(), KIND_INPUT, null, input.componentAdapter());
                // Converter.class in the annotation means no converter was chosen.
                b.converter = input.converter() != Converter.class ? create(input.converter()) : null;
                b.serializer = createSerializer(input.serializer());
            } else if (listInput != null) {
                // ComponentAdapter.class as the adapter class makes createComponentAdapter choose
                // an adapter from the view type.
                b = new Binding(field, listInput.component(), KIND_LIST_INPUT, listInput.listAdapter(), ComponentAdapter.class);
                b.converter = listInput.converter() != Converter.class ? create(listInput.converter()) : null;
                b.serializer = createSerializer(listInput.serializer());
            } else if (list != null) {
                // BindList fields get no serializer, so toBundle stores their value as it is.
                b = new Binding(field, list.component(), KIND_LIST, list.listAdapter(), ComponentAdapter.class);
                b.converter = list.converter() != Converter.class ? create(list.converter()) : null;
            } else if (property != null) {
                // Id 0 and no adapter class: properties are found only by name, and their value
                // lives in Binding.value.
                b = new Binding(field, 0, KIND_PROPERTY, null, null);
                b.serializer = createSerializer(property.serializer());
            } else {
                continue;
            }
            bindings.add(b);
        }
    }

    public void setLifeCycleCallbacks(LifeCycleCallbacks lifeCycleCallbacks) {
        this.lifeCycleCallbacks = lifeCycleCallbacks;
    }

    public void addOnInputChangedListener(EventListener listener) {
        // A listener is added at most once. The copy-on-write list lets a listener add or remove
        // listeners while events are being sent.
        listeners.addIfAbsent(listener);
    }

    public void removeOnInputChangedListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Binds the form to the views of the activity; the activity's ProvidesAdapter methods give
     * the list adapters.
     */
    public void bind(Activity activity) {
        // The decor view covers the whole window, so ids are looked up in all of it.
        bind(activity, activity.getWindow().getDecorView());
    }

    /**
     * Binds the form to the views under root. The owner's ProvidesAdapter methods give the list
     * adapters; components missing from the layout keep their value in the form.
     */
    public void bind(Object owner, View root) {
        // Values set before bind stay in Binding.value, which is no longer read once a view is
        // bound, so data should be shown after binding. Only listeners added before bind hear
        // onInit.
        for (Binding b : bindings) {
            if (b.converter == null) {
                b.converter = new NOOPConverter();
            }
            if (lifeCycleCallbacks != null && b.serializer != null) {
                lifeCycleCallbacks.onSerializerCreated(b.serializer);
            }
            // Properties never have a view, and findViewById gives null for a component absent
            // from this layout.
            final View view = b.kind != KIND_PROPERTY ? root.findViewById(b.id) : null;
            if (view == null) {
                if (lifeCycleCallbacks != null) lifeCycleCallbacks.onConverterCreated(b.converter);
                continue;
            }
            b.adapter = createComponentAdapter(b, view);
            // A CharSequence field shown by an EditTextAdapter with no chosen converter gets a
            // TextConverter instead of the NOOPConverter.
            if (b.kind == KIND_INPUT && b.adapter instanceof EditTextAdapter && b.converter instanceof NOOPConverter
                    && CharSequence.class.isAssignableFrom(b.field.getType())) {
                b.converter = new TextConverter();
            }
            if (lifeCycleCallbacks != null) {
                lifeCycleCallbacks.onConverterCreated(b.converter);
                lifeCycleCallbacks.onComponentAdapterCreated(b.adapter);
            }
            b.adapter.setListener(componentListener);
            // The form's current editable state carries over to each view as it is bound.
            b.adapter.setEditable(editable);
            applyConverter(b);
            if (b.kind == KIND_LIST_INPUT || b.kind == KIND_LIST) {
                // The list adapter comes from the owner's ProvidesAdapter method or from the
                // annotation's class; with neither, the view keeps the adapter it already has.
                b.listAdapter = createListAdapter(owner, b, view.getContext());
                if (b.listAdapter != null) {
                    if (lifeCycleCallbacks != null) lifeCycleCallbacks.onDataAdapterCreated(b.listAdapter);
                    b.adapter.setListAdapter(b.listAdapter);
                }
            }
        }
        // onInit is sent in a second loop so that every component is bound before any listener
        // hears of one.
        for (Binding b : bindings) {
            if (b.adapter != null) {
                for (EventListener listener : listeners) {
                    listener.onInit(b.id, currentValue(b, null));
                }
            }
        }
    }

    private ComponentAdapter createComponentAdapter(Binding b, View view) {
        // An explicit adapter class needs a public constructor with one parameter that accepts
        // this view; the first such constructor found is used.
        if (b.adapterClass != null && b.adapterClass != ComponentAdapter.class) {
            for (Constructor<?> constructor : b.adapterClass.getConstructors()) {
                if (constructor.getParameterTypes().length == 1 && constructor.getParameterTypes()[0].isInstance(view)) {
                    try {
                        return (ComponentAdapter) constructor.newInstance(view);
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot create " + b.adapterClass, e);
                    }
                }
            }
            throw new IllegalStateException(b.adapterClass + " has no constructor for " + view.getClass());
        }
        // The type checks look at the input view inside an InputLayout, but most adapters are
        // built from the outer view.
        final View input = view instanceof InputLayout && ((InputLayout) view).getInputView() != null
                ? ((InputLayout) view).getInputView() : view;
        // A BindList component may wrap its RecyclerView; the first one found depth-first is used.
        final RecyclerView list = b.kind == KIND_LIST ? findRecyclerView(view) : null;
        if (list != null) {
            return new RecyclerViewComponentAdapter(view, list);
        } else if (input instanceof RecyclerView) {
            return new RecyclerViewComponentAdapter(input, (RecyclerView) input);
        } else if (input instanceof AbstractDateTimeView) {
            return new DateTimeViewAdapter(view);
        } else if (input instanceof ItemView) {
            return new ItemViewComponentAdapter(view);
        } else if (input instanceof AdapterView) {
            return new AdapterViewComponentAdapter(view);
        } else if (input instanceof CompoundButton) {
            // Checked before the TextView case, because a CompoundButton is also a TextView.
            return new CompoundButtonAdapter(view);
        } else if (view instanceof TextInputLayout || input instanceof TextView) {
            return new EditTextAdapter(view);
        }
        // Any other view falls back to ValueComponentAdapter.
        return new ValueComponentAdapter(view);
    }

    /**
     * The view itself when it is a RecyclerView, else the first RecyclerView inside it.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final RecyclerView found = findRecyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Object createListAdapter(Object owner, Binding b, Context context) {
        if (owner != null) {
            // The owner's own class is searched before its superclasses, private methods included,
            // and Object's methods are skipped. The first method with a matching forComponent and
            // no parameters supplies the adapter.
            for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    final ProvidesAdapter provides = method.getAnnotation(ProvidesAdapter.class);
                    if (provides != null && provides.forComponent() == b.id && method.getParameterTypes().length == 0) {
                        try {
                            method.setAccessible(true);
                            return method.invoke(owner);
                        } catch (Exception e) {
                            throw new IllegalStateException("adapter provider " + method + " failed", e);
                        }
                    }
                }
            }
        }
        // Object.class in the annotation means there is no adapter class.
        if (b.listAdapterClass == null || b.listAdapterClass == Object.class) {
            return null;
        }
        try {
            for (Constructor<?> constructor : b.listAdapterClass.getConstructors()) {
                final Class<?>[] types = constructor.getParameterTypes();
                // A constructor that takes the view's context comes first; otherwise the public
                // no-argument constructor is used, and if there is none this throws.
                if (types.length == 1 && types[0].isInstance(context)) {
                    return constructor.newInstance(context);
                }
            }
            return b.listAdapterClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + b.listAdapterClass + " for " + b.field.getName(), e);
        }
    }

    private void applyConverter(final Binding b) {
        if (b.adapter == null) {
            return;
        }
        // Filters come from the converter each time, so setConverter replaces those of the old
        // converter.
        b.adapter.setInputFilters(b.converter.getInputFilters());
        if (b.adapter instanceof EditTextAdapter) {
            // LongFixedPointConverter and DurationConverter both extend FixedPointConverter, so
            // duration fields get setNumeric(true) as well.
            if (b.converter instanceof FixedPointConverter) {
                ((EditTextAdapter) b.adapter).setNumeric(true);
            } else if (b.converter instanceof PasswordConverter) {
                ((EditTextAdapter) b.adapter).setPassword();
            }
        }
        // The comparator reads b.converter each time it runs, so a converter replaced later
        // through setConverter is used without a new comparator.
        if (b.adapter instanceof AdapterViewComponentAdapter) {
            ((AdapterViewComponentAdapter) b.adapter).setComparator(new Comparator<Object>() {
                @Override
                public int compare(Object x, Object y) {
                    return b.converter.compareA(x, y);
                }
            });
        }
    }

    private static <T> T create(Class<T> type) {
        try {
            // The declared no-argument constructor is made accessible, so it need not be public.
            final Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    private Serializer createSerializer(Class<? extends Serializer> type) {
        // Serializer.class in the annotation means there is no serializer.
        return type == Serializer.class ? null : create(type);
    }

    // ---------------------------------------------------------------- lookup

    private Binding find(ComponentAdapter<?, ?> adapter) {
        // Adapters are matched by reference; an event from an adapter that belongs to no binding
        // throws.
        for (Binding b : bindings) {
            if (b.adapter == adapter) {
                return b;
            }
        }
        throw new IllegalStateException("adapter is not bound");
    }

    private Binding find(int id) {
        for (Binding b : bindings) {
            // Properties have id 0 and are skipped, so lookups by id find only components; with
            // duplicate ids the first binding wins.
            if (b.id == id && b.kind != KIND_PROPERTY) {
                return b;
            }
        }
        throw new IllegalArgumentException("no input is bound to component " + id);
    }

    private Binding find(String name) {
        for (Binding b : bindings) {
            // Lookup by field name also finds properties.
            if (b.field.getName().equals(name)) {
                return b;
            }
        }
        throw new IllegalArgumentException("no field " + name + " is bound");
    }

    private Binding findOrNull(int id) {
        for (Binding b : bindings) {
            if (b.id == id && b.kind != KIND_PROPERTY) {
                return b;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- values

    private Object currentValue(Binding b, Set<ValidationError> errors) {
        // With no view, the form's own copy is the value.
        if (b.adapter == null) {
            return b.value;
        }
        // A plain text view only shows its value (its converter may not read text back): the
        // form keeps the value.
        if (b.adapter instanceof EditTextAdapter && !(((EditTextAdapter) b.adapter).getTextView() instanceof EditText)) {
            return b.lastValue;
        }
        try {
            // errors is null when the caller does not show conversion errors.
            return b.converter.convert(b.adapter.getValue(), errors);
        } catch (RuntimeException e) {
            Log.e(TAG, "conversion of " + b.field.getName() + " failed", e);
            fireMessage(b.id, LogMessage.Level.ERROR, b.field.getName(), String.valueOf(e.getMessage()));
            return null;
        }
    }

    private void showValue(Binding b, Object value) {
        // lastValue is set first, so a following user change starts from this value.
        b.lastValue = value;
        if (b.adapter == null) {
            b.value = value;
            return;
        }
        // convertBack gets no error store.
        final Object shown = b.converter.convertBack(value, null);
        boolean same;
        try {
            // The view is rewritten only when it shows a different value by the converter's own
            // rule. So "1.5" is left alone where "1.50" would be written. If compareA throws, the
            // view is written.
            same = b.converter.compareA(b.adapter.getValue(), shown) == 0;
        } catch (RuntimeException e) {
            same = false;
        }
        if (!same) {
            b.adapter.setValue(shown);
        }
        // Showing a value clears the conversion errors; validation errors set through setErrors
        // stay.
        b.adapter.setConversionErrors(new ArrayList<ValidationError>());
    }

    private int compare(Binding b, Object x, Object y) {
        // Before bind a binding may have no converter, and a fresh NOOPConverter does the
        // comparing then.
        final Converter converter = b.converter != null ? b.converter : new NOOPConverter();
        try {
            return converter.compareB(x, y);
        } catch (RuntimeException e) {
            // If compareB throws, only the same reference counts as equal; anything else counts as
            // a difference.
            return x == y ? 0 : -1;
        }
    }

    private Object fieldValue(Binding b, Object dto) {
        try {
            // A null data object reads as null for every field.
            return dto != null ? b.field.get(dto) : null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setFieldValue(Binding b, Object dto, Object value) {
        // A primitive field cannot take null, so it keeps the value it has, such as the 0 of a
        // fresh data object.
        if (value == null && b.field.getType().isPrimitive()) {
            return;
        }
        try {
            b.field.set(dto, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private D newData() {
        try {
            // Class.newInstance needs an accessible no-argument constructor.
            return dataClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + dataClass, e);
        }
    }

    /**
     * A new data object holding the current values. Values the user entered that cannot be
     * converted are null, and their errors are shown at the components (from another thread,
     * posted to the main thread, which alone may touch the views).
     */
    public D getData() {
        final D data = newData();
        for (Binding b : bindings) {
            final Set<ValidationError> errors = new LinkedHashSet<>();
            // Every binding is read, properties and components without a view included.
            setFieldValue(b, data, currentValue(b, errors));
            if (b.adapter != null) {
                final ComponentAdapter adapter = b.adapter;
                final List<ValidationError> shown = new ArrayList<>(errors);
                // Each call replaces the component's conversion errors, so an empty set clears
                // errors shown earlier. Off the main thread, the update runs only after getData
                // has returned.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    adapter.setConversionErrors(shown);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> adapter.setConversionErrors(shown));
                }
            }
        }
        return data;
    }

    /**
     * Shows the values of the data object (all null for null). With notify set, each changed value
     * counts as the user's and the listeners hear of it.
     */
    public void setCurrentData(D data, boolean notify) {
        // Each binding goes through setCurrentValue, so with notify each changed field sends its
        // own events.
        for (Binding b : bindings) {
            setCurrentValue(b, fieldValue(b, data), notify);
        }
    }

    public <T> void setCurrentValue(int id, T value, boolean notify) {
        setCurrentValue(find(id), value, notify);
    }

    public <T> void setCurrentValue(String name, T value, boolean notify) {
        setCurrentValue(find(name), value, notify);
    }

    private void setCurrentValue(Binding b, Object value, boolean notify) {
        // The old value is read before the new one is shown, so that notify can tell whether it
        // changed.
        final Object old = currentValue(b, null);
        showValue(b, value);
        // Only a value that differs by compareB counts. It is marked as the user's, and listeners
        // get onChange and then onChangesFinished with changed true, but no onChangesStarted.
        // Whether a listener takes the change over is ignored.
        if (notify && compare(b, old, value) != 0) {
            b.userModified = true;
            if (b.adapter != null) {
                b.adapter.setState(b.adapter.getState() | ComponentAdapter.STATE_DIRTY);
            }
            fireChange(b.id, value);
            fireChangesFinished(b.id, value, true);
        }
    }

    public Object getCurrentValue(int id) {
        return currentValue(find(id), null);
    }

    public Object getCurrentValue(String name) {
        return currentValue(find(name), null);
    }

    public <T> T getDtoValue(D dto, int id) {
        return (T) fieldValue(find(id), dto);
    }

    public void setDtoValue(D dto, int id, Object value) {
        setFieldValue(find(id), dto, value);
    }

    /**
     * The initial data; before the first reset, the default data.
     */
    public D getInitialData() {
        return initialData != null ? initialData : defaultData;
    }

    public void setInitialData(D initialData) {
        this.initialData = initialData;
    }

    public D getDefaultData() {
        return defaultData;
    }

    /**
     * Data whose values reset shows where the reset data has none.
     */
    public void setDefaultData(D defaultData) {
        this.defaultData = defaultData;
    }

    /**
     * Makes the data the initial data and shows it, with defaults where it has none, as the current
     * data, and forgets all changes. The initial data keeps its own values: a value the user leaves
     * untouched is the initial one, not the default shown.
     */
    public void reset(D data) {
        this.initialData = data;
        for (Binding b : bindings) {
            final Object value = fieldValue(b, data);
            // Example: data with a null amount and defaults with 5 shows 5, yet initialData keeps
            // null. hasChanged falls back to the default the same way and reports no change.
            showValue(b, value == null && defaultData != null ? fieldValue(b, defaultData) : value);
        }
        // Runs after the values are shown, so no user mark survives the reset.
        clearModifications();
    }

    /**
     * Makes the current data the initial data and forgets the user's changes.
     */
    public void consumeChanges() {
        // getData also refreshes the conversion errors shown, and fields that did not convert
        // become null in the new initial data.
        this.initialData = getData();
        clearModifications();
    }

    private void clearModifications() {
        for (Binding b : bindings) {
            b.userModified = false;
            if (b.adapter != null) {
                b.adapter.setState(b.adapter.getState() & ~ComponentAdapter.STATE_DIRTY);
            }
        }
    }

    /**
     * Whether any current value differs from the initial data, with defaults where it has none (as
     * reset shows it).
     */
    public boolean hasChanged() {
        for (Binding b : bindings) {
            // With no initial data, every initial value is null and the defaults are compared
            // instead, as after a reset with null data.
            final Object initial = fieldValue(b, initialData);
            // Properties and components without a view compare by their stored value.
            if (compare(b, currentValue(b, null), initial == null && defaultData != null ? fieldValue(b, defaultData) : initial) != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean wasModifiedByUser() {
        for (Binding b : bindings) {
            if (b.userModified) {
                return true;
            }
        }
        return false;
    }

    public boolean wasModifiedByUser(int id) {
        final Binding b = findOrNull(id);
        // Unknown ids and properties count as unmodified.
        return b != null && b.userModified;
    }

    /**
     * Shows the current values of the components again, e.g. after their converter's formatting
     * changed.
     */
    public void refresh(int... ids) {
        for (int id : ids) {
            // Throws for an id that has no component binding; components missing from the layout
            // are skipped.
            final Binding b = find(id);
            if (b.adapter != null) {
                // Unlike showValue, this always writes the view and leaves lastValue and the
                // errors as they are.
                b.adapter.setValue(b.converter.convertBack(currentValue(b, null), null));
            }
        }
    }

    /**
     * Reloads the entities among the current values from storage and shows them again.
     */
    public void refreshCurrentData() {
        // The values are read once into a data object, so both loops work on the same values.
        final D data = getData();
        for (Binding b : bindings) {
            final Object value = fieldValue(b, data);
            // Only non-null values whose serializer is an EntitySerializer go to its refresh, and
            // all of them are refreshed before any view is written.
            if (value != null && b.serializer instanceof EntitySerializer) {
                ((EntitySerializer) b.serializer).refresh(value);
            }
        }
        for (Binding b : bindings) {
            if (b.adapter != null) {
                // Writes each view from the data read before the refresh, and lastValue is not
                // updated.
                b.adapter.setValue(b.converter.convertBack(fieldValue(b, data), null));
            }
        }
    }

    // ---------------------------------------------------------------- components

    public <A, B> Converter<A, B> getConverter(int id) {
        return find(id).converter;
    }

    /**
     * Replaces the converter of a component; the current value is shown again through it.
     */
    public void setConverter(int id, Converter<?, ?> converter) {
        final Binding b = find(id);
        // The value is read through the old converter before the new one replaces it, and then
        // shown through the new one.
        final Object value = currentValue(b, null);
        b.converter = converter;
        applyConverter(b);
        showValue(b, value);
    }

    public View getComponent(int id) {
        final Binding b = findOrNull(id);
        // null for unknown ids, for properties and for components missing from the layout.
        return b != null && b.adapter != null ? b.adapter.getComponent() : null;
    }

    public ComponentAdapter getComponentAdapterOrThrow(int id) {
        final ComponentAdapter adapter = find(id).adapter;
        if (adapter == null) {
            throw new IllegalStateException("component " + id + " is not in the layout");
        }
        return adapter;
    }

    /**
     * Whether all the components are bound and in the layout.
     */
    public boolean containsComponents(int... ids) {
        // With no ids at all, the result is true.
        for (int id : ids) {
            final Binding b = findOrNull(id);
            if (b == null || b.adapter == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Visits the component adapters in field order; returns true when the visitor ended the visit.
     */
    public boolean visitAdapters(AdapterVisitor visitor) {
        for (Binding b : bindings) {
            if (b.adapter != null && visitor.visit(b.adapter)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Makes all components editable or read-only; listeners hear of it with no ids (the whole form).
     */
    public void setEditable(boolean editable) {
        // Kept so that bind can apply it to components bound later.
        this.editable = editable;
        for (Binding b : bindings) {
            if (b.adapter != null) {
                b.adapter.setEditable(editable);
            }
        }
        fireEditableStateChanged(new int[0], editable);
    }

    // Does not change the form-wide flag. Unknown ids are skipped but still reported to the
    // listeners.
    public void setEditable(boolean editable, int... ids) {
        for (int id : ids) {
            final Binding b = findOrNull(id);
            if (b != null && b.adapter != null) {
                b.adapter.setEditable(editable);
            }
        }
        fireEditableStateChanged(ids, editable);
    }

    public void setVisibility(int visibility, int... ids) {
        for (int id : ids) {
            final Binding b = findOrNull(id);
            if (b != null && b.adapter != null) {
                b.adapter.setVisibility(visibility);
            }
        }
    }

    public int getVisibility(int id) {
        final Binding b = findOrNull(id);
        // Unbound or absent components read as GONE.
        return b != null && b.adapter != null ? b.adapter.getVisibility() : View.GONE;
    }

    public void setHint(int id, CharSequence hint) {
        final Binding b = findOrNull(id);
        if (b != null && b.adapter != null) {
            b.adapter.setHint(hint);
        }
    }

    public void setHint(int id, @StringRes int hint) {
        final Binding b = findOrNull(id);
        if (b != null && b.adapter != null) {
            // The resource is resolved with the component's context; nothing happens for an absent
            // component.
            b.adapter.setHint(b.adapter.getComponent().getContext().getText(hint));
        }
    }

    // ---------------------------------------------------------------- events

    private boolean fireChange(int id, Object value) {
        // A change raised while another event is being dispatched is dropped and counts as not
        // taken over.
        if (dispatching > 0) {
            return false;
        }
        dispatching++;
        try {
            for (EventListener listener : listeners) {
                // The first listener that takes the change over stops the rest from hearing of it.
                if (listener.onChange(id, value)) {
                    return true;
                }
            }
            return false;
        } finally {
            // Decremented in finally, so a listener that throws does not silence later events.
            dispatching--;
        }
    }

    private void fireChangesStarted(int id, Object value) {
        if (dispatching > 0) {
            return;
        }
        dispatching++;
        try {
            for (EventListener listener : listeners) {
                listener.onChangesStarted(id, value);
            }
        } finally {
            dispatching--;
        }
    }

    private void fireChangesFinished(int id, Object value, boolean changed) {
        if (dispatching > 0) {
            return;
        }
        dispatching++;
        try {
            for (EventListener listener : listeners) {
                listener.onChangesFinished(id, value, changed);
            }
        } finally {
            dispatching--;
        }
    }

    private void fireEditableStateChanged(int[] ids, boolean editable) {
        // Not guarded by dispatching, so it also reaches listeners while a change is being
        // dispatched.
        for (EventListener listener : listeners) {
            listener.onEditableStateChanged(ids, editable);
        }
    }

    private void fireMessage(int id, LogMessage.Level level, CharSequence title, CharSequence message) {
        for (EventListener listener : listeners) {
            listener.onMessage(id, level, title, message);
        }
    }

    // ---------------------------------------------------------------- state

    /**
     * The bound fields of the data object in a Bundle, each under its field name, through its
     * serializer when it has one.
     */
    public Bundle toBundle(D data) {
        final Bundle bundle = new Bundle();
        for (Binding b : bindings) {
            // Each field goes under its own name, and only non-null values pass through the
            // serializer.
            Object value = fieldValue(b, data);
            try {
                if (value != null && b.serializer != null) {
                    value = b.serializer.serialize(value);
                }
            } catch (NotSerializableException e) {
                // A serializer failure becomes an unchecked exception that names the field.
                throw new IllegalStateException("cannot serialize " + b.field.getName(), e);
            }
            putValue(bundle, b.field.getName(), value);
        }
        return bundle;
    }

    /**
     * Sets the bound fields of the data object from a Bundle made by toBundle; fields missing
     * from it are left as they are.
     */
    public D bundleToDto(Bundle bundle, D data) {
        for (Binding b : bindings) {
            final String key = b.field.getName();
            // A field with neither its plain key nor its $ref key is left as it is; a key saved
            // with null sets the field to null.
            if (!bundle.containsKey(key) && !bundle.containsKey(key + REF_SUFFIX)) {
                continue;
            }
            Object value;
            // MEMORY is static and shared by every form, so reads and writes hold its lock.
            synchronized (MEMORY) {
                // The token key wins over a plain key, and a dropped or unknown token reads as
                // null.
                value = bundle.containsKey(key + REF_SUFFIX)
                        ? MEMORY.get(bundle.getString(key + REF_SUFFIX)) : bundle.get(key);
            }
            try {
                if (value != null && b.serializer != null) {
                    value = b.serializer.deserialize(value);
                }
            } catch (NotSerializableException e) {
                throw new IllegalStateException("cannot deserialize " + key, e);
            }
            setFieldValue(b, data, value);
        }
        return data;
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value == null) {
            // null is saved as a null String, so the key exists and restores as null.
            bundle.putString(key, null);
        } else if (value instanceof Bundle) {
            // Bundle is tested before Parcelable because a Bundle is Parcelable too.
            bundle.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof CharSequence && !(value instanceof Serializable)) {
            // A String is Serializable and goes to putSerializable; only CharSequences that are
            // not Serializable use putCharSequence.
            bundle.putCharSequence(key, (CharSequence) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            // Values that fit none of these stay in MEMORY, and the Bundle holds only a random
            // token that means nothing in another process.
            final String token = UUID.randomUUID().toString();
            synchronized (MEMORY) {
                MEMORY.put(token, value);
            }
            bundle.putString(key + REF_SUFFIX, token);
        }
    }

    public State getState() {
        // ids and names are filled together, so index i of each names the same binding.
        final List<Integer> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.userModified) {
                ids.add(b.id);
                names.add(b.field.getName());
            }
        }
        final int[] modifiedIds = new int[ids.size()];
        for (int i = 0; i < modifiedIds.length; i++) {
            modifiedIds[i] = ids.get(i);
        }
        // The current data comes from getData, which also refreshes the conversion errors; initial
        // and default data are saved only when present.
        return new State(toBundle(getData()),
                initialData != null ? toBundle(initialData) : null,
                defaultData != null ? toBundle(defaultData) : null,
                modifiedIds, names.toArray(new String[0]), editable);
    }

    public void setState(State state) {
        // Initial and default data are restored first, then the current data is shown without
        // events.
        initialData = state.initial != null ? bundleToDto(state.initial, newData()) : null;
        defaultData = state.defaults != null ? bundleToDto(state.defaults, newData()) : null;
        setCurrentData(bundleToDto(state.current, newData()), false);
        // All marks are cleared and then set again from the saved field names; a name that matches
        // no bound field throws.
        clearModifications();
        for (String name : state.modifiedNames) {
            final Binding b = find(name);
            b.userModified = true;
            if (b.adapter != null) {
                b.adapter.setState(b.adapter.getState() | ComponentAdapter.STATE_DIRTY);
            }
        }
        // Ends with the form-wide setEditable, which tells the listeners.
        setEditable(state.editable);
    }

    public void printDebugInfo() {
        for (Binding b : bindings) {
            // current is read through the views, and initial from initialData alone, with no
            // fallback to the defaults.
            Log.d(TAG, b.field.getName() + " (" + b.id + "): current=" + currentValue(b, null)
                    + ", initial=" + fieldValue(b, initialData)
                    + ", modifiedByUser=" + b.userModified
                    + (b.adapter != null ? ", state=" + b.adapter.getState() + ", errors=" + b.adapter.getErrors() : ""));
        }
    }
}
