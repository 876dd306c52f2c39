/*
 * Boots the app as a launcher would and dumps what appears: the MAIN/LAUNCHER activity resolved
 * from the manifest, or the class named by the start.activity property, is built and brought to
 * the resumed state, its visible view tree is printed with ids and texts, and the decor view is
 * drawn into target/start/screen.png. Native graphics mode and the fixed screen qualifiers make
 * the drawing produce real pixels.
 */
package ch.abacus.android.abaclik3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app as its host does: Robolectric creates the manifest's Application, then the MAIN/LAUNCHER
 * activity (or the one named by -Dstart.activity) is started. Prints the view tree and writes
 * target/start/screen.png. Not a test of its own (outside surefire's default includes): run it with
 * {@code mvn test -Dtest=AppStart -Dredirect.output=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        String name = System.getProperty("start.activity");
        // The same intent is used to look the activity up and to start it, so the activity
        // receives what a launcher would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (name == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // When several activities match, the first one the package manager returns is taken.
            if (found.isEmpty()) throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
            name = found.get(0).activityInfo.name;
        }
        // The cast is unchecked, so a start.activity class that is not an Activity fails only
        // later, when Robolectric builds it.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        intent.setClassName(app, name);
        // setup() runs create, start, post-create, resume and visible; idling the main looper
        // afterwards runs work the activity posted while starting, so the printed tree is the
        // settled one.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + name);
        print(root, "");
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id report NO_ID (-1), so only positive ids get a name.
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            // Ids created at run time have no resource entry; the lookup then throws
            // Resources.NotFoundException, a RuntimeException, and the id is printed in hex
            // instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
