package ch.abacus.android.abainbox.activities.showerror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;

import com.google.common.base.Throwables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The error screen with the stack of an exception, given as the notification manager's error intent gives it.
 * (Nothing in the app starts it: the deprecated AbaClikNotificationManager.showErrorAsNotification, which builds
 * that intent, has no caller and shows its error as a message.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShowErrorActivityTest {
    @Test
    public void showsTheStackOfTheError() {
        String stack = Throwables.getStackTraceAsString(new IllegalStateException("disk full"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowErrorActivity.class).putExtra("ExceptionStack", stack);
        ShowErrorActivity screen = Robolectric.buildActivity(ShowErrorActivity.class, intent).setup().get();

        assertEquals(stack, ((TextView) screen.findViewById(R.id.show_error_text)).getText().toString());
        assertTrue(screen.getTitle().length() > 0);
    }
}
