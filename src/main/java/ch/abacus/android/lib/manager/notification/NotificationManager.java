/*
 * Routes user-facing messages. Builders from newMessage end in show, which posts to the task
 * manager's handler. There it picks the given or current activity for a snackbar, or shows a toast
 * when no usable activity exists. Snackbars are tracked per activity so dismissSnackbars can close
 * them, and the latest error toast is kept so a new one replaces it. Throwables become
 * ErrorDescriptors through the registered factories, newest first, with a generic fallback. System
 * notifications and channels go through NotificationManagerCompat on the application context.
 */
package ch.abacus.android.lib.manager.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ch.abacus.android.lib.manager.task.TaskManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.message.ErrorDescriptorFactory;
import ch.abacus.android.lib.message.ErrorDescriptorFactoryContext;
import ch.abacus.android.lib.message.Status;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.ActivityUtils;
import ch.abacus.android.lib.util.message.MessageCallback;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.message.Message;

/**
 * Shows messages to the user (as a snackbar in an activity, else as a toast), posts system
 * notifications and turns throwables into {@link ErrorDescriptor}s through the registered factories.
 */
public class NotificationManager {

	/**
	 * A {@link MessageCallback} offering one {@link Action}.
	 */
	public static class ActionMessageCallback extends MessageCallback {
		/**
		 * The single action; its label resource id doubles as the action id, so getActionLabel and
		 * onActionClicked ignore the id they receive.
		 */
		private final Action action;

		public ActionMessageCallback(Action action) {
			this.action = action;
		}

		@Override
		public int[] getActions() {
			return new int[]{action.getLabelId()};
		}

		@Override
		public CharSequence getActionLabel(Context context, @StringRes int actionId) {
			return action.getLabel(context);
		}

		@Override
		public boolean onActionClicked(Activity activity, @StringRes int actionId) {
			Action.invoke(activity, action);
			return true;
		}
	}

	/**
	 * The cached manager is rebuilt whenever a different Application is passed, so it always
	 * belongs to the last one given.
	 */
	private static NotificationManager instance;
	private static Application instanceApplication;

	private final Context context;
	private final TaskManager taskManager;
	/**
	 * A copy-on-write list lets getErrorDescriptor iterate while factories are added from another
	 * thread.
	 */
	private final List<ErrorDescriptorFactory> errorDescriptorFactories = new CopyOnWriteArrayList<>();
	/**
	 * Weak keys let an activity's entry go once nothing else references the activity. Every access
	 * locks the map because WeakHashMap is not thread-safe.
	 */
	private final Map<Activity, List<Snackbar>> snackbars = new WeakHashMap<>();
	private Toast errorToast;

	public NotificationManager(Context context, TaskManager taskManager) {
		// Only the application context is kept, so the manager holds no activity.
		this.context = context.getApplicationContext();
		this.taskManager = taskManager;
	}

	public static synchronized NotificationManager instance(Application application) {
		if (instance == null || instanceApplication != application) {
			instance = new NotificationManager(application, TaskManager.instance(application));
			instanceApplication = application;
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return taskManager.getHandler();
	}

	public NotificationMessageBuilder newMessage() {
		return new NotificationMessageBuilder(this);
	}

	/**
	 * @return a builder holding the message's level, title and text
	 */
	public NotificationMessageBuilder newMessage(Message message) {
		final NotificationMessageBuilder builder = newMessage();
		if (message.level != null) {
			builder.withLevel(message.level);
		}
		return builder.withTitle(message.title).withMessage(message.message);
	}

	public void showNotification(int id, Notification notification) {
		NotificationManagerCompat.from(context).notify(id, notification);
	}

	public void cancelNotification(int id) {
		NotificationManagerCompat.from(context).cancel(id);
	}

	@RequiresApi(Build.VERSION_CODES.O)
	public void createNotificationChannel(NotificationChannel channel) {
		NotificationManagerCompat.from(context).createNotificationChannel(channel);
	}

	/**
	 * Factories added later are asked first.
	 */
	public void addErrorMessageFactory(ErrorDescriptorFactory factory) {
		// Inserting at index 0 reverses registration order: after adding A and then B the list is
		// [B, A], and B is asked first.
		errorDescriptorFactories.add(0, factory);
	}

	/**
	 * @return the descriptor of the first factory that knows t, else a plain one (IO_ERROR for I/O
	 * failures, ERROR otherwise) with t as its cause
	 */
	@NonNull
	public ErrorDescriptor getErrorDescriptor(Throwable t) {
		final ErrorDescriptorFactoryContext factoryContext = new ErrorDescriptorFactoryContext(context);
		for (ErrorDescriptorFactory factory : errorDescriptorFactories) {
			final ErrorDescriptor descriptor = factory.forThrowable(factoryContext, t);
			if (descriptor != null) {
				return descriptor;
			}
		}
		return new ErrorDescriptor(t instanceof IOException ? Status.Type.IO_ERROR : Status.Type.ERROR, 0, t);
	}

	/**
	 * Cancels the stored error toast, if any, and clears it so later calls do nothing.
	 */
	public void dismissErrorToast(Activity activity) {
		if (errorToast != null) {
			errorToast.cancel();
			errorToast = null;
		}
	}

	public void dismissSnackbars(Activity activity) {
		final List<Snackbar> shown;
		synchronized (snackbars) {
			// The entry is removed under the lock before dismissing, so the onDismissed callbacks
			// find no list left to edit.
			shown = snackbars.remove(activity);
		}
		if (shown != null) {
			for (Snackbar snackbar : shown) {
				snackbar.dismiss();
			}
		}
	}

	void show(@Nullable Activity activity, LogMessage.Level level, CharSequence text, @Nullable MessageCallback callback) {
		final Runnable show = () -> {
			// The target is resolved when the runnable runs on the handler, so without a given
			// activity the one current at that moment is used.
			final Activity target = activity != null ? activity : taskManager.getCurrentActivity();
			// A snackbar needs a content view; a finishing activity or a missing view falls back
			// to a toast.
			if (target != null && !target.isFinishing() && ActivityUtils.getContentView(target) != null) {
				showSnackbar(target, level, text, callback);
			} else {
				final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				// Only ERROR and above replace the stored toast, and the previous one is cancelled
				// first, so at most one error toast is held; lower-level toasts are not tracked.
				if (level != null && level.getLevel() >= LogMessage.Level.ERROR.getLevel()) {
					dismissErrorToast(null);
					errorToast = toast;
				}
				toast.show();
				// A toast gives no dismissal event, so only onShown reaches the callback.
				if (callback != null) {
					callback.onShown();
				}
			}
		};
		getHandler().post(show);
	}

	private void showSnackbar(Activity activity, LogMessage.Level level, CharSequence text, @Nullable MessageCallback callback) {
		// For snackbars, error means WARN or above, a lower bar than the ERROR used for toasts.
		final boolean error = level != null && level.getLevel() >= LogMessage.Level.WARN.getLevel();
		final int[] actions = callback != null ? callback.getActions() : null;
		// INFO without actions stays for LENGTH_LONG; WARN without actions stays until dismissed
		// and gets an OK button; any action also keeps it until dismissed.
		final Snackbar snackbar = Snackbar.make(ActivityUtils.getContentView(activity), text,
				error || (actions != null && actions.length > 0) ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
		if (actions != null && actions.length > 0) {
			// Only the first action id offered by the callback gets a button.
			final int actionId = actions[0];
			snackbar.setAction(callback.getActionLabel(activity, actionId), v -> callback.onActionClicked(activity, actionId));
		} else if (error) {
			snackbar.setAction(android.R.string.ok, v -> snackbar.dismiss());
		}
		snackbar.addCallback(new Snackbar.Callback() {
			@Override
			public void onShown(Snackbar sb) {
				if (callback != null) {
					callback.onShown();
				}
			}

			@Override
			public void onDismissed(Snackbar sb, int event) {
				// The dismissed snackbar leaves its activity's list, but the list stays in the map
				// even when empty.
				synchronized (snackbars) {
					final List<Snackbar> shown = snackbars.get(activity);
					if (shown != null) {
						shown.remove(sb);
					}
				}
				if (callback != null) {
					callback.onDismissed();
				}
			}
		});
		// Registered before show so dismissSnackbars can reach it as soon as it appears.
		synchronized (snackbars) {
			List<Snackbar> shown = snackbars.get(activity);
			if (shown == null) {
				shown = new ArrayList<>();
				snackbars.put(activity, shown);
			}
			shown.add(snackbar);
		}
		snackbar.show();
	}
}
