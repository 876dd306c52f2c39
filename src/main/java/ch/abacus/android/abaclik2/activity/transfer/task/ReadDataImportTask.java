/*
 * Reads only the first entry of the zip archive at the given URI and parses it as JSON with Gson
 * into a DataImport, which it returns in a Result. When the content resolver yields no stream, it
 * returns null.
 */
package ch.abacus.android.abaclik2.activity.transfer.task;

import android.content.Context;
import android.net.Uri;

import ch.abacus.android.abaclik2.activity.transfer.DataImport;
import ch.abacus.android.abaclik3.base.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

import org.koin.java.KoinJavaComponent;

public class ReadDataImportTask extends BaseTask<ReadDataImportTask.Result> {
    private final Parameters parameters;
    public Gson gson = KoinJavaComponent.get(Gson.class);

    public ReadDataImportTask(Context context, Parameters parameters) {
        super(context);

        this.parameters = parameters;
    }

    @Override
    public Result execute(TaskCallbacks callbacks) throws Exception {
        // Fixed one-second pause before reading, as in ApplyDataImportTask.
        Thread.sleep(1000L);

        try (InputStream inputStream = getContext().getContentResolver().openInputStream(parameters.dataImportUri)) {
            if (inputStream == null) {
                return null;
            }

            try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                // Read data import (first entry in archive)
                zipInputStream.getNextEntry();

                DataImport dataImport;
                try (InputStreamReader reader = new InputStreamReader(zipInputStream)) {
                    // The zip stream reports end of input at the end of the current entry, so Gson
                    // sees only the first entry and never reaches the attachments.
                    dataImport = gson.fromJson(reader, DataImport.class);
                }

                Result result = new Result();

                result.dataImport = dataImport;

               return result;
            }
        }
    }

    public static class Result {
        // output

        public DataImport dataImport;

        public Result() {
        }
    }

    /**
     * Holds only the URI of the archive; ApplyDataImportTask later reopens the same kind of
     * archive to extract the attachments.
     */
    public static class Parameters {
        // input

        public Uri dataImportUri;
    }
}
