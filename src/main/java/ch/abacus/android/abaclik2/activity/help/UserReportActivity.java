/*
 * Builds a problem report and hands it to an email app. The send action from the options menu
 * calls sendReport. That method can snapshot the database, then writes a uniquely named zip
 * holding any attachments, metadata.json, the user's message and, on request, the logcat dump. It
 * then builds a send intent around the zip's content URI. Every failure in reading the log or
 * writing the archive is counted. The mail app is opened, and the activity finishes with
 * RESULT_OK, only when that count is zero.
 */
package ch.abacus.android.abaclik2.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import butterknife.BindView;

import ch.abacus.android.abaclik2.BuildConfig;
import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.DaoMaster;
import ch.abacus.android.abaclik2.export.ExtensibleFileProvider;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.android.MailUtils;
import ch.abacus.android.message.LogMessage;
import ch.abacus.android.persistence.SQLiteUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;
import org.springframework.util.FileCopyUtils;

public class UserReportActivity extends AbaCliKActivity {

    private static final String TAG = UserReportActivity.class.getName();

    AbaClikApplicationProperties applicationProperties = KoinJavaComponent.get(AbaClikApplicationProperties.class);
    FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    SupportSQLiteDatabase db = KoinJavaComponent.get(SupportSQLiteDatabase.class);

    @BindView(R.id.message_text)
    TextView messageText;
    @BindView(R.id.attach_database_checkbox)
    CheckBox attachDatabaseCheckbox;
    @BindView(R.id.attach_log_checkbox)
    CheckBox attachLogCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers a send action with the activity's option actions, and running it starts
        // sendReport.
        getOptionsActionMap().appendAction(R.drawable.ic_action_send_now, R.string.action_send, new Runnable() {
            @Override
            public void run() {
                sendReport();
            }
        });
    }

    private void sendReport() {
        final List<File> attachments = new ArrayList<>();
        final ArrayList<Uri> content = new ArrayList<>();

        if (attachDatabaseCheckbox.isChecked()) {
            File snapshotDir = fileStore.getPrivateCacheDir(".db-snapshots");
            File snapshotFile = null;
            // The name joins the database file name, a nanoTime value and ".sqlite". For example,
            // "app.db" gives "app.db_123456789.sqlite". The loop repeats only if that file already
            // exists.
            while (true) {
                File file = new File(snapshotDir, new File(db.getPath()).getName() + "_" + System.nanoTime() + ".sqlite");
                if (!file.exists()) {
                    snapshotFile = file;
                    break;
                }
            }

            // If the snapshot fails, the error is logged and the file is left out, but the report
            // still goes ahead and this failure is not counted.
            try {
                SQLiteUtils.createSnapshot(db, snapshotFile, true);
            } catch (IOException e) {
                snapshotFile = null;
                AbaLog.Companion.e(TAG, "Failed to create database snapshot", e);
            }

            if (snapshotFile != null) {
                attachments.add(snapshotFile);
            }
        }

        final File reportDir = fileStore.getPrivateSubDir("problem_reports");
        final File reportFile;
        long createdDatetime;
        // The name uses the current milliseconds. If report_<ms>.zip already exists, the loop
        // sleeps 1 ms so the next try gets a new value. The chosen timestamp is kept for the
        // metadata and the mail subject.
        while (true) {
            createdDatetime = System.currentTimeMillis();
            File file = new File(reportDir, "report_" + createdDatetime + ".zip");
            if (!file.exists()) {
                reportFile = file;
                break;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                // ignored, the next timestamp is tried anyway
            }
        }

        final int errorCount;

        {
            // Counts the failures that block sending: a failed logcat read and a failed archive
            // write. Its final copy is needed after the block.
            int _errorCount = 0;
            try {
                final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(reportFile)));
                try {
                    // Each attachment is read fully into memory and stored under its own file
                    // name. The entry is closed in finally even if the write fails.
                    for (final File file : attachments) {
                        final String name = file.getName();
                        final byte[] data = FileCopyUtils.copyToByteArray(file);
                        final ZipEntry zipEntry = new ZipEntry(name);
                        zipOutputStream.putNextEntry(zipEntry);
                        try {
                            zipOutputStream.write(data);
                        } finally {
                            zipOutputStream.closeEntry();
                        }
                    }

                    // A JSONException is only logged here. The entry is still closed, possibly
                    // empty, and the failure does not add to the error count.
                    final ZipEntry zipEntry = new ZipEntry("metadata.json");
                    zipOutputStream.putNextEntry(zipEntry);

                    try {
                        final JSONObject jsonObject = new JSONObject();

                        final JSONObject app = new JSONObject();
                        jsonObject.put("app", app);
                        app.put("versionName", BuildConfig.VERSION_NAME);
                        app.put("versionCode", BuildConfig.VERSION_CODE);

                        final JSONObject database = new JSONObject();
                        jsonObject.put("database", database);
                        // The schema version comes from the DaoMaster constant, not from the open
                        // database.
                        database.put("schemaVersion", DaoMaster.SCHEMA_VERSION);

                        final JSONObject device = new JSONObject();
                        jsonObject.put("device", device);

                        final JSONObject modes = new JSONObject();
                        jsonObject.put("modes", modes);
                        modes.put("debug", applicationProperties.DEBUG);
                        modes.put("production", applicationProperties.PRODUCTION_MODE);
                        modes.put("test", applicationProperties.TEST_MODE);

                        final JSONObject report = new JSONObject();
                        jsonObject.put("report", report);
                        report.put("timestamp", createdDatetime);

                        // The JSON is written with four-space indentation and encoded as UTF-8.
                        zipOutputStream.write(jsonObject.toString(4).getBytes(StandardCharsets.UTF_8));
                    } catch (JSONException e2) {
                        AbaLog.Companion.e(TAG, "Failed to create " + zipEntry.getName(), e2);
                    } finally {
                        zipOutputStream.closeEntry();
                    }

                    // The message entry is always written, even when the text is empty.
                    zipOutputStream.putNextEntry(new ZipEntry("message.txt"));
                    zipOutputStream.write(messageText.getText().toString().getBytes(StandardCharsets.UTF_8));
                    zipOutputStream.closeEntry();

                    if (attachLogCheckBox.isChecked()) {
                        try {
                            // With "-d", logcat dumps the current log buffer and exits, so the
                            // read loop ends at end of stream. "-v time" adds a timestamp to each
                            // line.
                            final Process process = new ProcessBuilder().command("logcat", "-d", "-v", "time").start();
                            try {
                                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                try {
                                    zipOutputStream.putNextEntry(new ZipEntry("logcat.log"));
                                    try {
                                        final byte[] newLinePattern = "\n".getBytes(StandardCharsets.UTF_8);
                                        // Lines are read one at a time and written back with a
                                        // "\n" appended, because readLine removes the line breaks.
                                        while (true) {
                                            final String line = bufferedReader.readLine();
                                            if (line != null) {
                                                zipOutputStream.write(line.getBytes(StandardCharsets.UTF_8));
                                                zipOutputStream.write(newLinePattern);
                                            } else {
                                                break;
                                            }
                                        }
                                    } finally {
                                        zipOutputStream.closeEntry();
                                    }
                                } finally {
                                    // The reader is closed before the process is destroyed, and
                                    // both steps run even if writing the entry fails.
                                    bufferedReader.close();
                                }
                            } finally {
                                process.destroy();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ++_errorCount;
                            newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to read logcat contents").forThrowable(e).show();
                        }
                    }
                } finally {
                    // Closing writes the zip's final directory, so it must happen before the file
                    // is shared.
                    zipOutputStream.close();
                }

                // The private file is exposed through a content URI under this provider authority
                // so the receiving app can read it. The URI is added only if the archive was
                // written without an IOException.
                content.add(ExtensibleFileProvider.getUriForFile(this, "ch.abacus.android.abaclik3.provider.files", reportFile));
            } catch (final IOException e) {
                e.printStackTrace();
                ++_errorCount;
                newMessage().withLevel(LogMessage.Level.ERROR).withTitle("Failed to create report data archive").forThrowable(e).show();
            }
            errorCount = _errorCount;
        }

        // Formats the report time in UTC to the minute, and the Z pattern appends the +0000
        // offset.
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        final Bundle extras = new Bundle();
        extras.putStringArray(Intent.EXTRA_EMAIL, new String[]{"reports@vendor.example"});
        // The subject combines a fixed tag, the version name and code in brackets, and the
        // formatted timestamp.
        extras.putString(Intent.EXTRA_SUBJECT, "[abaclik_error_report]" + " [" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")]" + " " + dateFormat.format(new Date(createdDatetime)));
        {
            final ArrayList<String> text = new ArrayList<>();
            text.add(messageText.getText().toString());
            // The user's message goes into the mail body as a one-element string list.
            extras.putStringArrayList(Intent.EXTRA_TEXT, text);
        }

        final Intent intent;
        // With an archive, a multi-send intent carries the zip as a stream with the zip mail type.
        // Without one, a mailto: SENDTO intent limits the choice to email apps and has no
        // attachment.
        if (!content.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(MailUtils.MessageType.ZIP_MAIL.getMimeType());
            extras.putParcelableArrayList(Intent.EXTRA_STREAM, content);
        } else {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
        }
        intent.putExtras(extras);
        // If any failure was counted, the activity stays open with the error messages shown and no
        // intent is started.
        if (errorCount == 0) {
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_report;
    }
}
