package ch.abacus.abaclik3.databinding;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * Inflates every layout through its generated binding class: bind() must find each view with the
 * type it casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    private static final String[] PACKAGES = {
            "ch.abacus.abaclik3.databinding", "ch.abacus.android.abaclik2.databinding"};

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Inside an activity, as the app inflates them: a FragmentContainerView adds its fragment there.
        Context context = new ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                ch.abacus.android.abaclik3.R.style.activityTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String pkg : PACKAGES) {
            for (Class<?> binding : bindingClasses(pkg)) {
                count++;
                try {
                    inflate(binding, inflater, new FrameLayout(context));
                } catch (InvocationTargetException e) {
                    failures.add(binding.getSimpleName() + ": " + e.getCause());
                }
            }
        }
        assertTrue("no binding classes found", count > 0);
        assertTrue(failures.size() + " of " + count + " failed:\n" + String.join("\n", failures),
                failures.isEmpty());
    }

    private static void inflate(Class<?> binding, LayoutInflater inflater, ViewGroup parent)
            throws Exception {
        try {
            binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class).invoke(null, inflater, parent, false);
        } catch (NoSuchMethodException merge) {
            // A <merge> layout is inflated into its parent and bound there.
            binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
        }
    }

    private static List<Class<?>> bindingClasses(String pkg) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        Enumeration<URL> dirs = LayoutBindingTest.class.getClassLoader().getResources(pkg.replace('.', '/'));
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            String[] names = new File(url.toURI()).list();
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith("Binding.class") && !name.contains("$")) {
                    classes.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6)));
                }
            }
        }
        return classes;
    }
}
