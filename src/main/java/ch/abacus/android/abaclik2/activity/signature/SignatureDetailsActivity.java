/*
 * Lets the user enter a name and draw a signature, then returns both to the caller as a Data
 * parcel. A caller builds the start intent with createIntent and reads the outcome with getResult.
 * onCreate prefills the name and drawing from the incoming Data, or takes the drawing from a
 * temporary image written in onSaveInstanceState, which wins and is deleted once loaded. The
 * accept action checks that the name is not blank and the drawing not empty, writes the drawing to
 * a new attachment file and finishes with RESULT_OK.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.widget.DrawView;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.util.StringUtils;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * Selection and/or capturing of a signature.
 */
public class SignatureDetailsActivity extends AbaCliKActivity {

  /**
   * The class name prefixes every key below so they do not clash with other activities' keys.
   */
  private static final String TAG = SignatureDetailsActivity.class.getName();
  public static final String STATE_TEMP_BITMAP_FILE = TAG + ":tempBitmapFile";
  private static final String FILE_SUFFIX = "_Signature.jpg";

  public static final String EXTRA_DATA = TAG + ":data";
  /**
   * Same key string as EXTRA_DATA; the two are told apart only by which intent carries them.
   */
  public static final String RESULT_DATA = TAG + ":data";

  @BindView(R.id.signature_name)
  TextView signatureName;

  @BindView(R.id.signature_draw_view)
  DrawView signatureDrawView;

  FileStore fileStore = KoinJavaComponent.get(FileStore.class);

  /**
   * Creates an {@link Intent} for starting this activity.
   */
  public static Intent createIntent(Context context, Data data) {
    Intent intent = new Intent(context, SignatureDetailsActivity.class);
    intent.putExtra(EXTRA_DATA, data);
    return intent;
  }

  /**
   * Extracts the result of this activity from the specified result intent.
   */
  public static Data getResult(Intent intent) {
    return intent.getParcelableExtra(RESULT_DATA);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A path in the saved state means the activity is being recreated and the user's in-progress
    // drawing was written to disk.
    File tempBitmapFile = null;
    if (savedInstanceState != null) {
      String tempBitmapFileName = savedInstanceState.getString(STATE_TEMP_BITMAP_FILE);
      if (tempBitmapFileName != null) {
        tempBitmapFile = new File(tempBitmapFileName);
      }
    }

    Data data = getIntent().getParcelableExtra(EXTRA_DATA);
    File bitmapFile = null;
    if (data != null) {
      signatureName.setText(data.getName());
      bitmapFile = data.tmpBitmapFile;
    } else {
      signatureName.setText("");
    }

    // The restored temporary drawing overrides the caller's file, so unsaved edits survive
    // recreation.
    if (tempBitmapFile != null) {
      bitmapFile = tempBitmapFile;
    }

    if (bitmapFile != null) {
      try {
        // A failed load is only logged; the activity carries on with the name already set.
        signatureDrawView.loadBitmap(bitmapFile);
      } catch (Exception e) {
        AbaLog.Companion.e(TAG, "Could not load signature bitmap: " + bitmapFile.getPath());
      }
    }

    // Deleted after loading so recreations do not leave temporary images behind; a failed delete
    // is only logged. A file passed in by the caller is never deleted here.
    if (tempBitmapFile != null) {
      if (!tempBitmapFile.delete()) {
        AbaLog.Companion.e(TAG, "Failed to delete: " + tempBitmapFile.getPath());
      }
    }

    getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
      @Override
      public void run() {
        // Starts from a fresh Data, so the result has no id even if the incoming data had one.
        Data resultData = new Data();
        resultData.setName(signatureName.getText().toString());
        if (validate(resultData)) {
          // A new attachment file is created on every accept, and the drawing is written to it
          // before the result intent refers to it.
          File bitmapFile = fileStore.newAttachmentFile(FILE_SUFFIX);
          resultData.setTmpBitmapFile(bitmapFile);
          signatureDrawView.saveBitmap(bitmapFile);
          Intent intent = new Intent();
          intent.putExtra(RESULT_DATA, resultData);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // An empty drawing stores no path, so on recreation onCreate falls back to the caller's file,
    // if any.
    if (!signatureDrawView.isEmpty()) {
      File tempBitmapFile = fileStore.getTempFile("signature.png");
      signatureDrawView.saveBitmap(tempBitmapFile);
      outState.putString(STATE_TEMP_BITMAP_FILE, tempBitmapFile.getPath());
    }
  }

  /**
   * Collects one violation per failed check so all problems show together; a blank name and an
   * empty drawing yield two violations in one message call.
   */
  private boolean validate(Data data) {
    final List<SchemaViolation> violations = new ArrayList<>();
    if (StringUtils.isNullOrBlank(data.getName())) {
      SchemaViolation violation = new SchemaViolation();
      violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_signature_name));
      violations.add(violation);
    }
    if (signatureDrawView.isEmpty()) {
      SchemaViolation violation = new SchemaViolation();
      violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_signature));
      violations.add(violation);
    }
    if (!violations.isEmpty()) {
      showValidationMessage(this, null, violations);
    }
    // True only when neither check failed.
    return violations.isEmpty();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_signature_details;
  }

  /**
   * Data transfer object of this activity.
   */
  public static class Data implements Parcelable {

    /**
     * id, name and tmpBitmapFile may each be null; the parcel code below keeps nulls intact.
     */
    private Long id;
    private String name;
    private File tmpBitmapFile;

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Data> CREATOR = new Creator<Data>() {
      @Override
      public Data createFromParcel(Parcel source) {
        Data data = new Data();
        // Reading id as a Serializable lets a null id round-trip; the read order must match
        // writeToParcel.
        data.setId((Long) source.readSerializable());
        data.setName(source.readString());
        String path = source.readString();
        // A null path written for a missing file comes back as a null file.
        data.setTmpBitmapFile(path != null ? new File(path) : null);
        return data;
      }

      @Override
      public Data[] newArray(int size) {
        return new Data[size];
      }
    };

    public Long getId() {
      return id;
    }

    public void setId(Long id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public File getTmpBitmapFile() {
      return tmpBitmapFile;
    }

    public void setTmpBitmapFile(File file) {
      this.tmpBitmapFile = file;
    }

    /**
     * Decodes the stored file scaled for the given size; failures surface as exceptions that
     * callers such as the spinner row catch.
     */
    public Bitmap loadBitmap(int width, int height) throws IOException {
      return ImageUtils.createBitmap(tmpBitmapFile, width, height, false, null);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeSerializable(id);
      dest.writeString(name);
      if (tmpBitmapFile != null) {
        // The absolute path keeps the file resolvable after unparceling regardless of the working
        // directory.
        dest.writeString(tmpBitmapFile.getAbsolutePath());
      } else {
        dest.writeString(null);
      }
    }
  }
}
