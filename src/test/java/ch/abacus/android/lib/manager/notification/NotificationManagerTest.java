/*
 * Checks NotificationManager in two uses. getErrorDescriptor asks the registered factories first
 * and otherwise falls back to a default type, here IO_ERROR for an IOException.
 * ErrorDescriptor.print renders a descriptor, with or without its cause. A warning built with
 * newMessage() appears as a Snackbar in the activity, and its action starts the given intent.
 */
package ch.abacus.android.lib.manager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.message.LogMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationManagerTest {

	private NotificationManager manager;

	@Before
	public void setUp() {
		manager = NotificationManager.instance(ApplicationProvider.getApplicationContext());
	}

	@Test
	public void errorDescriptorComesFromTheFactoryThatKnowsTheThrowable() {
		// The factory answers only for IllegalStateException and returns null for anything else,
		// leaving that throwable to the default handling.
		manager.addErrorMessageFactory((context, t) -> t instanceof IllegalStateException
				? new ErrorDescriptor(Status.Type.CONFIGURATION_ERROR, android.R.string.cancel, t) : null);

		final ErrorDescriptor known = manager.getErrorDescriptor(new IllegalStateException("bad"));
		assertEquals(Status.Type.CONFIGURATION_ERROR, known.getType());
		final StringBuilder text = new StringBuilder();
		// FORMAT_WITH_CAUSE appends the throwable's message after the title: "Cancel" + ": " +
		// "bad".
		ErrorDescriptor.print(ApplicationProvider.getApplicationContext(), text, known, ErrorDescriptor.FORMAT_WITH_CAUSE);
		assertEquals("Cancel: bad", text.toString());

		final ErrorDescriptor other = manager.getErrorDescriptor(new IOException());
		assertEquals(Status.Type.IO_ERROR, other.getType());
		text.setLength(0);
		// Format 0 with the default descriptor prints the throwable's class name,
		// "java.io.IOException".
		ErrorDescriptor.print(ApplicationProvider.getApplicationContext(), text, other, 0);
		assertEquals("java.io.IOException", text.toString());
	}

	@Test
	public void messageIsShownInTheActivityWithItsAction() {
		final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// The Snackbar layout needs a Material Components theme on the activity.
		activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents);
		final Intent target = new Intent(Intent.ACTION_VIEW);
		manager.newMessage().fromActivity(activity).withLevel(LogMessage.Level.WARN)
				.withTitle("Title").withMessage("Text")
				.withCallback(new NotificationManager.ActionMessageCallback(new Action(0, android.R.string.ok, target)))
				.show();
		// Runs what show() posted to the main looper, so the Snackbar exists before the lookup
		// below.
		shadowOf(Looper.getMainLooper()).idle();

		final TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		assertNotNull(text);
		// The title and the message are joined by a newline in a single text view.
		assertEquals("Title\nText", text.getText().toString());
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		// Clicking the action starts exactly the intent held by the Action.
		assertEquals(target, shadowOf((Activity) activity).getNextStartedActivity());
		manager.dismissSnackbars(activity);
	}
}
