/*
 * Builds a chooser intent for sending mail. The message type sets the MIME type. Recipients,
 * subject, body and attachments become standard extras, each added only when it is not null. The
 * attachment count decides between a single and a multiple send.
 */
package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;

/**
 * Builds intents that send mail.
 */
public final class MailUtils {

	public enum MessageType {
		TEXT_MAIL("text/plain"), HTML_MAIL("text/html"), ZIP_MAIL("application/zip");

		private final String mimeType;

		MessageType(String mimeType) {
			this.mimeType = mimeType;
		}

		public String getMimeType() {
			return mimeType;
		}
	}

	private MailUtils() {
	}

	/**
	 * @param mailAppsOnly whether only apps that handle mailto: links are offered
	 * @return a chooser for sending a mail with the given recipients, subject, body and attachments
	 */
	public static Intent createCustomChooserIntent(Context context, @StringRes int title, MessageType type,
												   @Nullable String[] to, @Nullable String[] cc, @Nullable String[] bcc,
												   @Nullable String subject, @Nullable CharSequence body,
												   @Nullable ArrayList<Uri> attachments, boolean mailAppsOnly) {
		// More than one attachment needs ACTION_SEND_MULTIPLE with a list extra; one attachment or
		// none uses ACTION_SEND.
		final boolean multiple = attachments != null && attachments.size() > 1;
		final Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType(type.getMimeType());
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, cc);
		}
		if (bcc != null) {
			intent.putExtra(Intent.EXTRA_BCC, bcc);
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			// For HTML mail the body is parsed into styled text, so receivers get formatting
			// instead of raw tags.
			intent.putExtra(Intent.EXTRA_TEXT, type == MessageType.HTML_MAIL ? Html.fromHtml(body.toString()) : body);
		}
		if (attachments != null && !attachments.isEmpty()) {
			if (multiple) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
			}
			// Receivers need read permission on the attachment URIs to open them.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		if (mailAppsOnly) {
			// The selector limits the offered apps to those handling a mailto: SENDTO intent,
			// while the SEND intent still carries the content.
			intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		}
		return Intent.createChooser(intent, context.getText(title));
	}
}
