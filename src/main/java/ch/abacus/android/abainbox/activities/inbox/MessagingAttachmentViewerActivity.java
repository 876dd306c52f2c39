/*
 * Shows a message stored as JSON in the file passed as the "File" extra: sender, recipients,
 * received date, subject, body and a horizontal strip of attachments. Each visible attachment's
 * map is written to its own temp JSON file. Tapping it reads that file back, decodes its Base64
 * content for file types, and opens a native app, the PDF viewer or the type's viewer activity.
 * Every temp file is tracked in one list, which survives recreation through the saved state and is
 * deleted in finish. Values under "Properties" are lists of ID/Type/Value maps read with
 * readTypedMap; plain and dotted keys are read with read.
 */
package ch.abacus.android.abainbox.activities.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.abaclik3.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.activity.pdf.PdfViewActivity;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.FileUtil;
import ch.abacus.android.abainbox.util.ServerFormatXML;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.ViewUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.message.LogMessage;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.koin.java.KoinJavaComponent;

public class MessagingAttachmentViewerActivity extends AbaCliKActivity {

	private static final String TAG = MessagingAttachmentViewerActivity.class.getSimpleName();
	/**
	 * Bundle key under which the temp file list is saved and restored.
	 */
	private static final String SAVED_TEMP_FILES = TAG + ".TempFiles";

	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_layout_attachments)
	ViewGroup m_LayoutAttachments;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_scrollview_attachments)
	HorizontalScrollView m_ScrollViewAttachments;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_from)
	TextView m_TextViewFrom;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_to)
	TextView m_TextViewTo;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_received)
	TextView m_TextViewReceived;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_due_date)
	TextView m_TextViewDueDate;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_start_date)
	TextView m_TextViewStartDate;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_subject)
	TextView m_TextViewSubject;
	@BindView(ch.abacus.android.abaclik2.R.id.activity_inbox_item_body)
	TextView m_TextViewBody;

	Gson m_Gson = KoinJavaComponent.get(Gson.class);
	AbaClikNotificationManager notificationManager = KoinJavaComponent.get(AbaClikNotificationManager.class);
	/**
	 * Holds both the per-attachment JSON files and the decoded Base64 files, so finish can delete
	 * all of them.
	 */
	private final ArrayList<File> m_AttachmentTempFiles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring the list lets files created before recreation still be deleted in finish.
			List<File> savedTempFiles = (List<File>) savedInstanceState.getSerializable(SAVED_TEMP_FILES);
			if (savedTempFiles != null) {
				m_AttachmentTempFiles.addAll(savedTempFiles);
			}
		}

		File file = (File) getIntent().getSerializableExtra("File");
		if (file != null && file.exists()) {
			try {

				Map<String, Object> stringObjectMap;
				// try-with-resources closes the stream once Gson has parsed the whole map.
				try (InputStream is = new FileInputStream(file)) {
					Reader reader = new InputStreamReader(new BufferedInputStream(is));
					stringObjectMap = m_Gson.fromJson(reader, CommunicationUtil.PROPERTY_MAP_TYPE_TOKEN.getType());
				}

				String objectType = (String) stringObjectMap.get("objectType");

				// A missing or blank objectType shows an error and leaves the screen empty.
				if (StringUtil.isBlank(objectType)) {
					WidgetUtil.showError(this, "Unknown objectType " + objectType);
					return;
				}

				// Only "Message" objects are rendered; any other type only shows an error.
				switch (objectType) {
					case "Message":
						showMessage(stringObjectMap);
						break;

					default:
						WidgetUtil.showError(this, "Cannot show " + objectType);

						break;
				}
			} catch (Exception e) {
				// Any failure while parsing or filling the views is shown to the user instead of
				// ending the activity.
				WidgetUtil.showException(this, e);
			}
		} else {
			WidgetUtil.showError(this, "File not found");
		}


	}

	@Override
	protected int getLayoutId() {
		return ch.abacus.android.abaclik2.R.layout.activity_inbox_item;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only when non-empty; onCreate treats a missing key as an empty list.
		if (!m_AttachmentTempFiles.isEmpty()) {
			outState.putSerializable(SAVED_TEMP_FILES, m_AttachmentTempFiles);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {

		// Cleanup runs in finish, so it happens whenever the activity is closed through finish,
		// including from the home button. A failed delete is only logged.
		for (File file : m_AttachmentTempFiles) {
			if (file.exists()) {
				if (!file.delete()) {
					AbaLog.Companion.w(TAG, "Could not delete tempfile " + file);
				}
			}
		}

		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null date gives empty text; otherwise the device's short date format is used.
	 */
	private String formatDate(Date date) {
		if (date == null) {
			return "";
		}

		return DateFormat.getDateFormat(getApplicationContext()).format(date);
	}

	private <T> T readTypedMap(List propertyList, String id) throws Exception {

		// Returns the value of the first map whose "ID" equals id; non-map entries are skipped and
		// no match gives null. Type "null" or a blank type also gives null. "Date" and "DateTime"
		// values are parsed from their string form; any other value is returned as is, unchecked.
		// Example: {"ID":"Subject","Type":"String","Value":"Hi"} yields "Hi" for id "Subject".
		for (Object o : propertyList) {

			if (o instanceof Map) {
				Map map = (Map) o;

				if (id.equals(map.get("ID"))) {

					String type = (String) map.get("Type");
					Object value = map.get("Value");


					if ("null".equals(type)) {
						return null;
					}

					if (StringUtil.isBlank(type)) {
						return null;
					}

					switch (type) {
						case "DateTime":
						case "Date":
							return (T) ServerFormatXML.parseDate((String) value);
						default:
							return (T) value;
					}
				}
			}
		}

		return null;
	}

	/**
	 * reads a value or sub-map of maps using 'key.subkey'
	 */
	private <T> T read(Map<String, Object> dto, String id) {
		// Keys without a dot are looked up directly. A dotted key such as "FromAddress.FullName"
		// splits into "FromAddress" and "FullName", and the rest is read recursively from the
		// nested map.
		if (!id.contains(".")) {
			return (T) dto.get(id);
		}

		String key = StringUtil.leftOf(id, ".");
		String subkey = StringUtil.rightOf(id, ".");

		Object subvalue = dto.get(key);

		// A value that is not a map ends the lookup with a logged warning and a null result.
		if (subvalue instanceof Map) {
			Map<String, Object> submap = (Map<String, Object>) subvalue;
			return read(submap, subkey);

		} else {
			AbaLog.Companion.w(TAG, "Cannot read class " + subvalue.getClass());
		}
		return null;
	}

	private void showMessage(Map<String, Object> dto) throws Exception {
		List<Object> properties = read(dto, "Properties");


		String subject = readTypedMap(properties, "Subject");
		m_TextViewSubject.setText(subject);

		// The received line is always shown; a missing date shows as empty text.
		m_TextViewReceived.setVisibility(View.VISIBLE);
		Date received = readTypedMap(properties, "Received");
		m_TextViewReceived.setText(formatDate(received));

		// The sender line is hidden when the message has no "FromAddress" map.
		Map from = read(dto, "FromAddress");
		if (from != null) {
			m_TextViewFrom.setVisibility(View.VISIBLE);
			Object fromName = read(from, "FullName");
			m_TextViewFrom.setText(String.format(getString(R.string.two_placeholders_formatted), getString(ch.abacus.android.abaclik2.R.string.message_property_from), fromName));
		} else {
			m_TextViewFrom.setVisibility(View.GONE);
		}

		List<Map> to = read(dto, "Recipients");
		String toNames = toString(to);
		m_TextViewTo.setText(String.format(getString(R.string.two_placeholders_formatted), getString(ch.abacus.android.abaclik2.R.string.message_property_to), toNames));

		// This layout also has due and start date lines, which stay hidden for messages.
		m_TextViewDueDate.setVisibility(View.GONE);
		m_TextViewStartDate.setVisibility(View.GONE);


		String body = readTypedMap(properties, "Text");
		m_TextViewBody.setText(body);


		List<Map<String, Object>> attachments = read(dto, "Attachments");
		createAttachmentViews(attachments);
	}

	private void createAttachmentViews(List<Map<String, Object>> attachments) {
		// Old attachment views are cleared before the list is rebuilt.
		m_LayoutAttachments.removeAllViewsInLayout();

		if (attachments != null) {
			for (Map<String, Object> attachment : attachments) {
				String objectType = read(attachment, "objectType");

				AttachmentType attachmentType = AttachmentType.fromObjectType(objectType);

				// Types that AttachmentType does not know, and types it marks as hidden, get no
				// view.
				if (attachmentType == null) {
					continue;
				}

				if (attachmentType.isHidden()) {
					continue;
				}

				// A failure on one attachment is logged and the remaining attachments are still
				// shown.
				try {
					createAttachmentView(attachmentType, attachment);
				} catch (Exception e) {
					AbaLog.Companion.w(TAG, e);
				}
			}
		}
		// The strip is hidden when no view was added, for example when the only attachments are
		// program links.
		if (m_LayoutAttachments.getChildCount() == 0) {
			m_ScrollViewAttachments.setVisibility(View.GONE);
		} else {
			m_ScrollViewAttachments.setVisibility(View.VISIBLE);
		}
	}


	private File writeToTempFile(Map<String, Object> dto) throws IOException {
		// A random UUID file name gives each attachment its own file; the cache folder is created
		// if it is missing.
		String uuid = UUID.randomUUID().toString();
		File localFolder = getExternalCacheDir();
		if (!localFolder.exists()) {
			if (!localFolder.mkdirs()) {
				throw new IOException("Could not create " + localFolder);
			}
		}
		File file = new File(localFolder, uuid);
		// The whole attachment map, including any Base64 content, is stored on disk, and the click
		// handler keeps only the file. The size given to the view is this JSON file's length.
		Files.write(m_Gson.toJson(dto), file, StandardCharsets.UTF_8);
		return file;
	}

	private void createAttachmentView(AttachmentType type, Map<String, Object> dto) throws Exception {
		List<Object> properties = read(dto, "Properties");
		String text;


		switch (type) {
			case Message:
			case Task:
				text = readTypedMap(properties, "Subject");
				break;

			case PDF: {
				// adding a ".pdf"
				text = readTypedMap(properties, "FileName");
				// ".pdf" is appended unless the name already ends with it in any letter case, e.g.
				// "Invoice" becomes "Invoice.pdf" and "Scan.PDF" stays the same.
				if (text == null || !text.toLowerCase().endsWith(".pdf")) {
					text = text + ".pdf";
				}
				break;
			}
			// Program links get neither a view nor a temp file.
			case ProgramLink: {
				return;
			}
			case DocumentsLink: {
				text = getString(ch.abacus.android.abaclik2.R.string.tile_deepbox);
				break;
			}

			default:
				// hopefully this is a file
				text = readTypedMap(properties, "FileName");
				if (StringUtil.isBlank(text)) {
					text = readTypedMap(properties, "Filename");
				}
		}

		// The file is registered before the view is created, so finish deletes it even if the view
		// is never tapped.
		File tmpFile = writeToTempFile(dto);
		m_AttachmentTempFiles.add(tmpFile);

		// text is reassigned above, so the lambda needs this separate copy to capture.
		String title = text;
		// The current child count is passed as the index of the new view, which goes at the end of
		// the strip.
		View attachmentView = ViewUtil.newAttachmentView(this, m_LayoutAttachments, text, tmpFile.length(), m_LayoutAttachments.getChildCount(), type.getIcon());
		attachmentView.setOnClickListener(v -> {
			try {
				displayAttachment(type, title, tmpFile);
			} catch (Exception e) {
				WidgetUtil.showError(this, e.getMessage());
				AbaLog.Companion.w(TAG, e);
			}
		});
	}


	private File extractBase64fromJson(File jsonFile, String filename) throws Exception {

		InputStream fis = new FileInputStream(jsonFile);
		Reader reader = new InputStreamReader(new BufferedInputStream(fis));
		try {
			Map<String, Object> dto = m_Gson.fromJson(reader, CommunicationUtil.PROPERTY_MAP_TYPE_TOKEN.getType());
			// The content is expected as a Base64 string under the top-level key "Base64"; without
			// it an IllegalStateException reaches the click handler's error message.
			String b64 = read(dto, "Base64");

			if (StringUtil.isBlank(b64)) {
				throw new IllegalStateException("No Base64 in file");
			}

			// A blank name is replaced by a random UUID, so the decoded file always gets a name.
			if (StringUtil.isBlank(filename)) {
				filename = UUID.randomUUID().toString();
			}

			File cacheFolder = new File(getExternalCacheDir(), "base64");
			if (!cacheFolder.exists()) {
				if (!cacheFolder.mkdirs()) {
					throw new IOException("Could not create " + cacheFolder);
				}
			}

			File decodedFile = resolveInFolder(cacheFolder, filename);

			// Invalid Base64 makes Guava throw IllegalArgumentException, which the click handler
			// shows as an error.
			byte[] bytes = BaseEncoding.base64().decode(b64);

			Files.write(bytes, decodedFile);
			// Decoded files join the temp list, so they are deleted in finish along with the JSON
			// files.
			m_AttachmentTempFiles.add(decodedFile);
			return decodedFile;

		} finally {
			// Closing the reader also closes the wrapped file stream.
			reader.close();
		}

	}


	private static File resolveInFolder(File folder, String name) throws IOException {
		// Both paths are made canonical and the target must lie strictly under the folder. A name
		// such as "../x.pdf", which resolves outside it, makes this throw IOException instead of
		// returning a file.
		File base = folder.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name " + name);
		}
		return target;
	}


	private void displayAttachment(AttachmentType type, String filename, File tmpFile) throws Exception {

		// Messages and tasks are opened with the JSON temp file itself; the listed file types are
		// first decoded to a real file; any other type only shows an error.
		switch (type) {
			case Task:
			case Message:
				break;

			case PDF:
			case File:
			case JPEG:
			case TIF:
			case PNG:
				tmpFile = extractBase64fromJson(tmpFile, filename);
				break;
			default:
				WidgetUtil.showError(this, "Cannot display " + filename);
				return;
		}

		// Generic files are opened in whatever app the platform finds for them, not in a viewer
		// activity.
		if (type == AttachmentType.File) {
			FileUtil.displayNative(this, tmpFile, Constants.REQUEST_VIEW_ATTACHMENT);
			return;
		}

		Class viewerActivity = type.getViewerActivity();
		if (viewerActivity == null) {
			WidgetUtil.showError(this, getString(ch.abacus.android.abaclik2.R.string.error_unsupported_attachment));
			return;
		}


		// PDFs open through openPdfViewer with the messaging theme; other viewers get the file as
		// the "File" extra and a drill-down transition.
		if (viewerActivity == PdfViewActivity.class) {
			PdfViewActivity.openPdfViewer(this, filename, tmpFile, ch.abacus.android.abaclik2.R.style.activityTheme_section_messaging, Constants.REQUEST_VIEW_ATTACHMENT, 0);
		} else {

			Intent viewerIntent = new Intent(this, viewerActivity);
			viewerIntent.putExtra("File", tmpFile);
			startActivityForResult(viewerIntent, Constants.REQUEST_VIEW_ATTACHMENT);
			ViewUtil.applyTransitionsDrillDown(this);
		}
	}

	@OnActivityResult(Constants.REQUEST_VIEW_ATTACHMENT)
	public void onPdfViewer(int resultCode, Intent data) {
		// Every viewer uses the same request code, so this handler sees every result. Only the PDF
		// viewer's unexpected-error code raises an error notification; other codes are ignored.
		if (resultCode == PdfViewActivity.RESULT_CODE_UNEXPECTED_ERROR) {
			notificationManager.newMessage()
					.withLevel(LogMessage.Level.ERROR)
					.withTitle(ch.abacus.android.abaclik2.R.string.error_title_cannot_open_attachment)
					.withMessage(R.string.error_unexpected)
					.show();
		}
	}


	/**
	 * Joins the recipients' "FullName" values with a bare comma, e.g. "A,B". A missing name
	 * appears as "null" through Objects.toString, and a null list gives empty text.
	 */
	private String toString(List<Map> list) {
		if (list == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Map map : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			Object fullName = read(map, "FullName");
			sb.append(Objects.toString(fullName));
		}

		return sb.toString();
	}

}
