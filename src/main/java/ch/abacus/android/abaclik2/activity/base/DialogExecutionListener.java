/*
 * Drives a cancelable progress dialog from a task's execution callbacks. onPreExecute builds and
 * shows the dialog, finds its views and binds the message list to an adapter over the shared
 * messages list. Progress callbacks then update the bar, and a failure replaces the messages with
 * a single error entry. onPreExecute must run before clearMessages, addMessage, setMessage or the
 * progress callbacks, since they use the views and adapter it creates.
 */
package ch.abacus.android.abaclik2.activity.base;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.log.MessageAdapter;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.message.ErrorDescriptor;
import ch.abacus.android.lib.util.concurrent.ExecutionListener;
import ch.abacus.android.message.LogMessage;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An base execution listener showing Dialogs to inform the user about progress.
 *
 * @param <T>   result type
 */
public class DialogExecutionListener<T> implements ExecutionListener<T> {
	/**
	 * Handed to the adapter by reference, so changes made here appear once notifyDataSetChanged is
	 * called.
	 */
	private final List<LogMessage> messages = new ArrayList<>();
	private final Context context;
	private final View parentView;
	private final int title;
	private AlertDialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;
	private RecyclerView messageList;
	private MessageAdapter messageAdapter;
	/**
	 * Volatile so that a write from the dialog's cancel listener is seen by any thread polling
	 * isCancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * @param context       a {@link Context}
	 * @param parentView    a view that is re-enabled after execution, may be {@code null}
	 * @param title         the string resource for the title
	 */
	public DialogExecutionListener(Context context, View parentView, int title) {
		this.context = context;
		this.parentView = parentView;
		this.title = title;
		this.cancelled = false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onPreExecute() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
		builder.setTitle(title);
		builder.setView(R.layout.dialog_progress);
		builder.setCancelable(true);
		// Cancelling only sets the flag; the running task has to check isCancelled to actually
		// stop.
		builder.setOnCancelListener(di -> {
			cancelled = true;
		});
		progressDialog = builder.create();
		progressDialog.show();

		// Views are looked up after show() because the dialog content is inflated then; the
		// message list may be absent, hence the null check below.
		progressBar = progressDialog.findViewById(R.id.progress_bar);
		progressText = progressDialog.findViewById(R.id.progress_text);
		messageList = progressDialog.findViewById(R.id.message_list);

		messageAdapter = new MessageAdapter(context, R.layout.message_row, R.id.type_icon, R.id.tag_text, R.id.message_text);
		messageAdapter.setDataByRef(messages);
		if (messageList != null)
			messageList.setAdapter(messageAdapter);
	}

	/**
	 * Highest level among the current messages, e.g. adding WARN then ERROR leaves ERROR; reset to
	 * null whenever the messages are cleared.
	 */
	private LogMessage.Level maxLevel;

	public void clearMessages() {
		maxLevel = null;
		messages.clear();
		messageAdapter.notifyDataSetChanged();
		messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void addMessage(LogMessage message) {
		if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel())
			maxLevel = message.getLevel();
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	public void setMessage(LogMessage message) {
		maxLevel = null;
		messages.clear();
		// maxLevel was just reset, so this always takes the new message's level.
		if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel())
			maxLevel = message.getLevel();
		messages.add(message);
		messageAdapter.notifyDataSetChanged();
		messageList.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onProgressChanged(int progress, int max) {
		// Negative progress means unknown progress, e.g. (-1, 10) shows an indeterminate bar with
		// progress 0 and max 10; for (5, 3) max is raised to 5 so progress never exceeds it.
		boolean indeterminate = progress < 0;
		progressBar.setIndeterminate(indeterminate);
		if (indeterminate) {
			progressBar.setProgress(0);
			progressBar.setMax(Math.max(0, max));
		} else {
			progressBar.setProgress(progress);
			progressBar.setMax(Math.max(progress, max));
		}
	}

	@Override
	public void onMetaInfoChanged(String metaInfo, String status) {}

	@Override
	public void onExecutionFinished(T result) {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onExecutionCancelled() {
		progressDialog.dismiss();
	}

	@Override
	public void onExecutionFailed(final Throwable e) {
		final ErrorDescriptor errorDescriptor = NotificationManager
				.instance((Application) context.getApplicationContext())
				.getErrorDescriptor(e);

		final StringBuilder msg = new StringBuilder();
		// The dialog stays open with the error shown as its only message, and the bar stops
		// spinning so the user can read it.
		ErrorDescriptor.print(progressDialog.getContext(), msg, errorDescriptor,  0 );
		setMessage(new LogMessage(System.currentTimeMillis(), LogMessage.Level.ERROR, null, msg));
		progressBar.setIndeterminate(false);
	}

	@Override
	public void onPostExecute() {
		// parentView is optional and is only re-enabled when one was given.
		if (parentView != null)
			parentView.setEnabled(true);
	}
}
